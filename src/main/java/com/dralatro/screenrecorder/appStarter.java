/*
 * Activity that binds to the recording service on start and, once connected, stops any running
 * recording, then either shows the service's bar (minimal mode) or opens MainActivity. The
 * minimal-mode flag is read from default shared preferences in onCreate, which runs before
 * onStart, so the connection callback always sees it. Binding in onStart and unbinding in onStop
 * are paired through the token that elementUtils returns.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class appStarter extends Activity{
	
	private IservicerecorderLollipop service = null;
	private elementUtils.ServiceToken serviceToken;
	SharedPreferences prefs ;
	private boolean minimalMode = false;
	private boolean activityCreated = false;
	
	@Override 
	protected void onStart() {		
		super.onStart();
		serviceToken = elementUtils.bindToService(this, connection);
		
	    // A null token means the bind failed, so there is no service to act on and the activity
	    // closes at once.
	    if (serviceToken == null) {
	    	finish();
	    }
	    
	}
	
	@Override 
	protected void onStop() {
		// Releases the binding made in onStart; the token is null when that bind failed, which
		// unbindFromService logs and ignores.
		elementUtils.unbindFromService(serviceToken);
		service = null;
		
		super.onStop();
		
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		minimalMode = prefs.getBoolean("checkMinimal", false);
	
		
		activityCreated = true;
	}
	
	private ServiceConnection connection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,  IBinder binder) {
	    	service = IservicerecorderLollipop.Stub.asInterface(binder);
	    	Log.v("ServiceConnection", "StopRecorder - On Service connected !!");
	    	
	    	
	        try {

	        	 if (service.isRecording()) service.stopRecord();
	        	 
	        	 
	        	 // In minimal mode the bar is shown only when it is hidden; if it is already
	        	 // visible, nothing is opened before the closing finish.
	        	 if (minimalMode) {
	        		 
	        		 if (!service.isActionBarVisible()){
	        			 
	
		        		 service.showBar(true);
		        		 finish();
	        		 }
	        	 }
	        	 else {
	        		 
					// Outside minimal mode the main screen is opened first, and the finish below
					// then closes this activity behind it.
					Intent intent = new Intent(getBaseContext(), MainActivity.class);
					startActivity(intent);
	        	 }
	        	
        		// Reached on every successful path, so finish may be called twice in minimal mode;
        		// a remote failure is printed and closes the activity too.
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
