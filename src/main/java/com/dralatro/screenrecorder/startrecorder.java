/*
 * Activity that starts a screen recording. It binds to the recording service in onStart and, once
 * connected, asks the system for screen-capture permission. When the result reaches
 * onActivityResult, it reads the recording settings from default shared preferences, maps stored
 * indexes to values from string-array resources, copies them into both the static fields of
 * functions and the service, stores the permission Intent and code in functions, calls startRecord
 * and closes. A denial shows a toast and closes; onStop releases the binding made in onStart.
 */
package com.dralatro.screenrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class startrecorder extends Activity {

	SharedPreferences prefs;
	/**
	 * This and the next indexes are positions in string-array resources or lists, not the values
	 * themselves.
	 */
	private int frameRateIndex;
	private int sizeIndex;
	private int bitrateIndex;
	private int soundBitrateIndex;
	private int samplingRateIndex;
	private int channelIndex;
	/**
	 * Sent to the service as the stored number, unconverted.
	 */
	private int delay;

	private IservicerecorderLollipop service = null;
	private elementUtils.ServiceToken serviceToken;

	@Override 
	protected void onStart() {		
		super.onStart();
		serviceToken = elementUtils.bindToService(this, connection);
		
	    if (serviceToken == null) {
	    	finish();
	    }
	}
	

	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("Screencast main", "onActivityResult. resultCode=" + resultCode + " - data=" + data);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the screen-capture request is handled; other request codes fall through and nothing
		// is done.
		if (REQUEST_CODE == requestCode) {
	        // Any result other than RESULT_OK, including the user dismissing the system prompt,
	        // counts as denial.
	        if (resultCode != RESULT_OK) {           
	            Toast.makeText(this, "Permission to record screen denied", Toast.LENGTH_LONG).show();
	            finish();
	        } else {
	 

	        	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        		// Defaults are array positions: with nothing stored, bitrate uses element 5 of
        		// bitrate_array, frame rate element 4 of framerate_array, and sampling rate
        		// element 3 of SamplingRate_array.
        		frameRateIndex = prefs.getInt("prefFrameRate", 4);
        		sizeIndex = prefs.getInt("prefSize", 1);
        		bitrateIndex = prefs.getInt("prefBitRate", 5);
        		samplingRateIndex = prefs.getInt("prefSamplingRate", 3);
        		channelIndex = prefs.getInt("prefChannel", 0);	        
        		delay = prefs.getInt("prefDelay", 4);
        		soundBitrateIndex = prefs.getInt("prefBitRateSound", 4);
        		boolean checkSound = prefs.getBoolean("checkSound", true);
        		boolean checkNotif = prefs.getBoolean("checkNotif", false);
        		boolean checkTouches = prefs.getBoolean("checkTouches", false);
        		prefs.getBoolean("checkMinimal", false);
        		boolean checkFrontCamera = prefs.getBoolean("checkFront", false);
        		String PrefIniX = prefs.getString("edX", "100");
        		String PrefIniY = prefs.getString("edY", "125");
        		
        		// The array order in resources defines what each saved index means, so reordering
        		// an array changes the settings of existing users.
        		String sBitrateVideo =  getResources().getStringArray(R.array.bitrate_array)[bitrateIndex];
        		String sBitrateSound = getResources().getStringArray(R.array.bitrate_sound_array)[soundBitrateIndex];
        		String sSamplingRateSound = getResources().getStringArray(R.array.SamplingRate_array)[samplingRateIndex];
        		String sFrameRateVideo = getResources().getStringArray(R.array.framerate_array)[frameRateIndex];
        		
        		
        		
        		try {
	        		functions.parameter_AUDIO = checkSound;
	        		functions.parameter_BITRATE = sBitrateVideo;
	        		functions.parameter_BITRATESOUND = sBitrateSound;
	        		// The sampling-rate entry must be a decimal integer string; functions keeps it
	        		// as an int while the service receives the string.
	        		functions.parameter_SAMPLINGRATE = Integer.valueOf(sSamplingRateSound);
	        		// The stored channel index counts from 0; functions holds it plus one (index 0
	        		// becomes 1), while the service gets the raw index.
	        		functions.parameter_CHANNEL = channelIndex + 1;
	        		functions.parameter_FRAMERATE = sFrameRateVideo;
	        		functions.parameter_SIZE = sizeIndex;
	        		
	        		
	        		
	        		// Each setter is a remote call; a RemoteException from any of them skips the
	        		// rest, including startRecord and finish, and leaves the activity open.
	        		service.setBitrate(sBitrateVideo);
	        		service.setSamplingRate(sSamplingRateSound);
	        		service.setChannel(channelIndex);
	        		
	        		service.setBitrateSound(sBitrateSound);
	        		service.setFrameRate(sFrameRateVideo);
	        		service.setDelay(delay);
	        		service.setSize(sizeIndex);
	        		service.setRecordMic(checkSound);
	        		service.setNotif(checkNotif);
	        		service.setTouches(checkTouches);
	        		service.setFrontCamera(checkFrontCamera);
	        		// Non-numeric coordinates keep the service's current size.
	        		try {
	        			service.setFrontCameraSize(Integer.valueOf(PrefIniX), Integer.valueOf(PrefIniY));
	        		} catch (NumberFormatException e) {
	        		}
	        		
	        		
	        		
					// The permission result is stored before startRecord so it is already in place
					// when that call is made.
					functions.mIntentRecord = data;
					functions.mIntentRecordCode = resultCode;
					    
	        		service.startRecord();

	        		
	        		// Closing after a successful start leaves recording to the service.
	        		this.finish();
        		
        		} catch (RemoteException e) {
					e.printStackTrace();
	        		
	        	}
	        }
		}
	}

	@Override 
	protected void onStop() {
		elementUtils.unbindFromService(serviceToken);
		service = null;		
		super.onStop();
		
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		
	}
	
	/**
	 * Ties the capture prompt launched from the connection callback to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;
	
	private ServiceConnection connection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className,  IBinder binder) {
	    	service = IservicerecorderLollipop.Stub.asInterface(binder);
	    	Log.v("ServiceConnection", "StopRecorder - On Service connected !!");
	    	
	        try {
	        	// The capture prompt is requested from the connection callback, so it appears only
	        	// after binding succeeds, and each new connection requests it again; any failure
	        	// launching it is ignored, leaving the activity open.
	        	MediaProjectionManager projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
		        Intent permissionIntent = projectionManager.createScreenCaptureIntent();
		        startActivityForResult(permissionIntent, REQUEST_CODE);
				
	
	        	
			} catch (Exception e) {
			}
	    }
	    
	    public void onServiceDisconnected(ComponentName className) {
	        service = null;
	    }

	};
}
