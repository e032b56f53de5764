/*
 * Activity that binds to the recording service only to stop recording: once connected it calls
 * stopRecord and closes, whether the call succeeds or fails. Binding and unbinding are paired in
 * onStart and onStop through elementUtils tokens.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class stoprecorder extends Activity{
	
	private IservicerecorderLollipop service = null;
	private elementUtils.ServiceToken serviceToken;
	
	
	@Override 
	protected void onStart() {		
		super.onStart();
		serviceToken = elementUtils.bindToService(this, connection);
		
	    // With no binding there is nothing to stop, so the activity closes at once.
	    if (serviceToken == null) {
	    	finish();
	    }
	    
	}
	
	@Override 
	protected void onStop() {
		// Releases the binding made in onStart; a null token from a failed bind is logged and
		// ignored.
		elementUtils.unbindFromService(serviceToken);
		service = null;
		
		super.onStop();
		
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	private ServiceConnection connection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,  IBinder binder) {
	    	service = IservicerecorderLollipop.Stub.asInterface(binder);
	    	Log.v("ServiceConnection", "StopRecorder - On Service connected !!");
	    	
	    	
	        try {

	        	 // Stops without checking isRecording first; a remote failure is printed and
	        	 // the activity closes too.
	        	 service.stopRecord();
		            finish();
	        	
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
	    	
	    	
	    	
	    }
	    
	    public void onServiceDisconnected(ComponentName className) {
	        service = null;
	    }

	};
}
