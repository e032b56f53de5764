/*
 * Activity that binds to the recording service and, once connected, shows an error dialog with a
 * fixed message followed by the service's current log. Binding and unbinding are paired in onStart
 * and onStop through elementUtils tokens. The connection callback asks for dialog id 2 through the
 * managed-dialog API, whose onCreateDialog builds it from R.layout.dialog. Managed dialogs are
 * built once and then reused by later showDialog calls, so the log text reflects the moment of
 * first creation.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class errordialog extends Activity{
	
	private IservicerecorderLollipop service = null;
	private elementUtils.ServiceToken serviceToken;
	
	
	@Override 
	protected void onStart() {		
		super.onStart();
		serviceToken = elementUtils.bindToService(this, connection);
		
	    // Without a binding there is no log to show, so the activity closes.
	    if (serviceToken == null) {
	    	finish();
	    }
	}
	
	@Override 
	protected void onStop() {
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
	        try {
				
	
	        	// Any exception from showing the dialog is swallowed, leaving the activity open
	        	// with no dialog.
	        	showDialog(2);

	        
			} catch (Exception e) {
			}
	    }
	    
	    public void onServiceDisconnected(ComponentName className) {
	        service = null;
	    }
	    
	    
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    View textEntryView ;
	    TextView txtDescription ;
	    // Only id 2 is built; any other id yields null, so no dialog appears for it.
	    switch(id) {
	    	
	    	case 2 :
	    		LayoutInflater inflater = LayoutInflater.from(this);
	    		// Inflated without a parent; setView on the builder attaches it to the dialog.
	    		textEntryView = inflater.inflate(R.layout.dialog, null);
	    		 txtDescription = (TextView)textEntryView.findViewById(R.id.txtDescription);
	    		
	    		 try {
			    		// Normally runs after connection; a dialog restored after a rotation comes
			    		// before it, with no log yet. A remote failure leaves the static text
			    		// without the log.
			    		txtDescription.setText("Your phone is rooted but screencast can't record screen. "
								+ "Try another CPU mode in the menu. Tegra devices are badly supported at this time (we are working on it), "
			    				+ "so maybe at this time your device is not supported. Here is the log, "
			    				+ "please send us the file /sdcard/screencastLog.txt to be able to improve our application\n\n" + (service != null ? service.getCurrentLog() : ""));
	    		 } catch (RemoteException e) {
	    			e.printStackTrace();
	    		 }

	    		// The layout's description view carries the message, and the builder adds only the
	    		// icon, title and a single button around it.
	    		dialog = new AlertDialog.Builder(this)
	    			.setIcon(R.drawable.info)
	    			.setTitle("RECORDER ERROR")
	    			   .setView(textEntryView).setPositiveButton("Accept", 
	    			new DialogInterface.OnClickListener() {
	    			// The Accept handler does nothing itself; AlertDialog buttons dismiss the
	    			// dialog on their own.
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				
	    				
	    		}
	    	})
	    	.create();
	    	break;
	    	
	    	default :
	            dialog = null;
	    	
	    }
	    return dialog;
	  
	}
	
	
	
	
}
