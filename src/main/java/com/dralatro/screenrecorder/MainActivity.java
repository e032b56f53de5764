/*
 * Shows the screen-recording settings screen, keeps its controls in sync with default shared
 * preferences, and starts or stops recording through a bound recorder service. onCreate restores
 * every checkbox, text field and spinner from saved keys, and saveSettings writes all of them back
 * after each change and on back or stop. The service is bound in onStart and unbound in onStop, so
 * recorderService is usable only in between. Tapping record while idle asks the system for
 * screen-capture permission. onActivityResult then pushes the chosen settings to the service and
 * to static fields of functions, starts recording and closes the screen.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One activity holds the settings controls, the service connection, a 500 ms polling loop for the
 * record button and a receiver that closes the screen on request.
 */
public class MainActivity extends Activity {
	
	/**
	 * Set to this in onCreate and used as the Context for the private files that hold the bundled
	 * binary.
	 */
	private Activity hostActivity;

	/**
	 * Assigned in onCreate before any control listener exists, so saveSettings only runs once it
	 * is set.
	 */
	SharedPreferences prefs;
	/**
	 * These seven index fields mirror spinner positions: they are loaded from preferences with
	 * defaults in onCreate and refreshed from the spinners by saveSettings.
	 */
	private int frameRateIndex;
	private int sizeIndex;
	private int bitrateIndex;
	private int bitrateSoundIndex;
	private int samplingRateIndex;
	private int delayIndex;
	private int channelIndex;

	private Spinner frameRateSpinner;
	private Spinner sizeSpinner;
	private Spinner bitrateSpinner;
	private Spinner samplingRateSpinner;
	private Spinner delaySpinner;
	private Spinner bitrateSoundSpinner;
	private Spinner channelSpinner;

	/**
	 * Created with the activity on the main thread, so pollRecordingState runs there and may touch
	 * views directly.
	 */
	Handler pollHandler = new Handler();

	float ratio = 0;

	boolean firstLaunch = false;
	
	/**
	 * Non-null only between onServiceConnected and either onServiceDisconnected or onStop; callers
	 * check for null or catch the exception.
	 */
	IservicerecorderLollipop recorderService = null;

	Handler handler = new Handler();

	private boolean created = false;

	private int procValue = 0;

	private int pending = 0;
	
	private boolean serviceReady = false;
	
	/**
	 * Holds the result of bindToService, which is null when binding failed; onStop hands it back
	 * to unbindFromService.
	 */
	private elementUtils.ServiceToken serviceToken;
	
	LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Settings are saved and the floating bar is hidden before leaving. Any service error is
	 * swallowed so that back navigation always proceeds.
	 */
	@Override
	public void onBackPressed() {
	    saveSettings();
	    
	    try{
	    	if(recorderService!=null)
				recorderService.toggleActionBar(false);
	    }catch(Exception e){}
	    
	    super.onBackPressed();
	}

	/**
	 * Binds each time the screen becomes visible, paired with the unbind in onStop. If binding
	 * fails the screen closes, because the record button needs the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		serviceToken = elementUtils.bindToService(this, serviceConnection);
		
		if (serviceToken == null) {
			// Binding failed
			finish();
		}
		
	}

	/**
	 * Writes every control's current state under the same keys onCreate reads. It runs from each
	 * listener, so one change rewrites all settings.
	 */
	private void saveSettings()
	{
		try{

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("chkFirstLaunch", firstLaunch);

			// The index fields are refreshed here so that they match the values being written.
			frameRateIndex = frameRateSpinner.getSelectedItemPosition();
			sizeIndex = sizeSpinner.getSelectedItemPosition();
			bitrateIndex = bitrateSpinner.getSelectedItemPosition();
			samplingRateIndex = samplingRateSpinner.getSelectedItemPosition();
			delayIndex = delaySpinner.getSelectedItemPosition();
			bitrateSoundIndex = bitrateSoundSpinner.getSelectedItemPosition();
			channelIndex = channelSpinner.getSelectedItemPosition();

			CheckBox chkSound = (CheckBox)findViewById(R.id.checkSound);
			editor.putBoolean("checkSound",chkSound.isChecked());
			
			CheckBox chkNotif = (CheckBox)findViewById(R.id.checkNotif);
			editor.putBoolean("checkNotif",chkNotif.isChecked());
			
			CheckBox chkTouches = (CheckBox)findViewById(R.id.checkTouches);
			editor.putBoolean("checkTouches",chkTouches.isChecked());
			
			CheckBox chkMinimal = (CheckBox)findViewById(R.id.checkMinimal);
			editor.putBoolean("checkMinimal",chkMinimal.isChecked());

			CheckBox checkFront = (CheckBox)findViewById(R.id.checkFrontCamera);
			editor.putBoolean("checkFront", checkFront.isChecked());
			
			EditText editX = (EditText) findViewById(R.id.editFrontSizeX);
			EditText editY = (EditText) findViewById(R.id.editFrontSizeY);
			
			editor.putString("edX", editX.getText().toString());
			editor.putString("edY", editY.getText().toString());
			
			editor.putInt("prefFrameRate", frameRateIndex);
			editor.putInt("prefSize", sizeIndex);
			editor.putInt("prefBitRate", bitrateIndex);
			editor.putInt("prefSamplingRate", samplingRateIndex);
			editor.putInt("prefDelay", delayIndex);
			editor.putInt("prefChannel", channelIndex);
			editor.putInt("prefBitRateSound", bitrateSoundIndex);

			// commit is the last step, so an exception in any earlier lookup skips the whole write
			// and leaves the stored settings unchanged.
			editor.commit();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Saves first, while the views still exist, then unbinds. Nulling recorderService makes the
	 * poll loop and other callers skip the service until onStart binds again.
	 */
	@Override
	protected void onStop() {
		saveSettings();
		elementUtils.unbindFromService(serviceToken);
		recorderService = null;
		super.onStop();
	}

	/**
	 * Returns -1 when the directory had to be created and mkdirs failed, 0 when it was created,
	 * and 1 when it already existed. The calls in onCreate ignore the result.
	 */
	private static int ensureDirectory(String path) {
		File f = new File(path);

		if (!f.exists()) {
			if (!f.mkdirs())
				return -1;
			else
				return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Mounted storage, including read-only, and any state not listed here count as usable. Only
	 * the five states below return false.
	 */
	public static Boolean testerSDCard()
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			return true;
		} else if (Environment.MEDIA_NOFS.equals(state)) {
			return false;
		} else if (Environment.MEDIA_REMOVED.equals(state)) {
			return false;
		} else if (Environment.MEDIA_SHARED.equals(state)) {
			return false;
		} else if (Environment.MEDIA_UNMOUNTABLE.equals(state)) {
			return false;
		} else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
			return false;
		} else {
			return true;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides the service's floating bar while this screen is in front; onPause shows it again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try{
			if(recorderService!=null)
				recorderService.toggleActionBar(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This call is not guarded by a null check; if the service is not bound, the resulting
	 * exception is caught and printed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try{
			recorderService.toggleActionBar(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Finishes the activity when a local broadcast with the close action arrives. It is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if(action.equals("com.dralatro.screenrecorder.activities.close"))
            {
            	finish();
            }
		}
	};
	
	/**
	 * Work runs in this order: register the close receiver, create directories, check storage,
	 * install the bundled binary, load preferences, wire the controls, then start polling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Log.v("TAG","ONCREATE !!!!");


		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dralatro.screenrecorder.activities.close");
		localBroadcastManager.registerReceiver(closeReceiver, intentFilter);
		
		hostActivity = this;
		
		serviceReady = true;

		ensureDirectory(utils.directoryApp);
		ensureDirectory(utils.directoryThumbs);


		// finish only schedules the close, so the rest of onCreate still runs after the error
		// toast.
		if (!MainActivity.testerSDCard()) {
			Toast.makeText(this, getString(R.string.sdcarderror),
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Copies the raw ffmpeg resource into the app's private files the first time only. An
		// existing file is kept as it is, even from an earlier copy.
		try {
	        File fexec = hostActivity.getFileStreamPath("ffmpeg");
	        String cmd = fexec.getPath();
	        if (!fexec.exists()) {
	             InputStream cp = getResources().openRawResource(R.raw.ffmpeg);
	             // Copied in chunks until the end of the stream, since one read may return less.
	             byte[] prog = new byte[8192];
	             FileOutputStream fo = hostActivity.openFileOutput("ffmpeg", Context.MODE_WORLD_READABLE);
	             for (int n; (n = cp.read(prog)) > 0; )
	                  fo.write(prog, 0, n);
	             cp.close();
	             fo.close();
	             // File.setExecutable exists from API level 9; older devices fall back to a shell
	             // chmod on the same path.
	             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	                  fexec.setExecutable(true);
	             } else {
	                  Runtime.getRuntime().exec("chmod 777 "+cmd);
	             }
	        }
   } catch (Exception e) {
        e.printStackTrace();
   }

	
		
		created = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Stays false only until the first run below stores true.
		firstLaunch = prefs.getBoolean("chkFirstLaunch", false);
		procValue = prefs.getInt("procValue", 0);

		lollipopMode = prefs.getBoolean("LollipopExe", false);
			
		// On the first run a stats task is started, and the flag is committed right away so that
		// the request is not repeated on later launches.
		if (!firstLaunch) {
			// call stats
			stats st = new stats();
			st.setURL("http://stats.example/setup.php?soft=screenrecorder");
			st.execute();

			firstLaunch = true;
			try {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("chkFirstLaunch", firstLaunch);
				editor.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The defaults are spinner positions used when nothing is saved yet. Each one must be a
		// valid position in its matching array resource.
		frameRateIndex = prefs.getInt("prefFrameRate", 4);
		sizeIndex = prefs.getInt("prefSize", 1);
		bitrateIndex = prefs.getInt("prefBitRate", 5);
		samplingRateIndex = prefs.getInt("prefSamplingRate", 3);
		channelIndex = prefs.getInt("prefChannel", 0);
		delayIndex = prefs.getInt("prefDelay", 4);
		bitrateSoundIndex = prefs.getInt("prefBitRateSound", 4);

		// Each checkbox is restored from its key, and most of them save all settings on click.
		boolean checkSound = prefs.getBoolean("checkSound", true);
		CheckBox chkSound = (CheckBox)findViewById(R.id.checkSound);
		chkSound.setChecked(checkSound);
		chkSound.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveSettings();
			}
		});
		
		boolean checkNotif = prefs.getBoolean("checkNotif", false);
		CheckBox chkNotif = (CheckBox)findViewById(R.id.checkNotif);
		chkNotif.setChecked(checkNotif);
		chkNotif.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveSettings();
			}
		});
		
		boolean checkTouches = prefs.getBoolean("checkTouches", false);
		CheckBox chkTouches = (CheckBox)findViewById(R.id.checkTouches);
		chkTouches.setChecked(checkTouches);
		chkTouches.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveSettings();
			}
		});
		
		boolean checkMinimal = prefs.getBoolean("checkMinimal", false);
		final CheckBox chkMinimal = (CheckBox)findViewById(R.id.checkMinimal);
		chkMinimal.setChecked(checkMinimal);
		chkMinimal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning on minimal mode shows the floating bar and closes this screen. Turning
				// it off hides the bar again. Before the service is bound the box goes back. This
				// setting is saved only by saveSettings from the other controls.
				if(chkMinimal.isChecked())
				{	
					try{
						if(!recorderService.isActionBarVisible()){
							recorderService.showBar(true);
							finish();
						}
					}catch(Exception e){chkMinimal.setChecked(false);}
				}else{
					try{
						if(recorderService.isActionBarVisible()){
							recorderService.showBar(false);
						}
					}catch(Exception e){chkMinimal.setChecked(true);}
				}
			}
		});

		boolean checkFront = prefs.getBoolean("checkFront", false);
		final CheckBox chkCamera = (CheckBox)findViewById(R.id.checkFrontCamera);
		chkCamera.setChecked(checkFront);
		chkCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveSettings();
			}
		});
		
		
		// The front camera size is kept as text and parsed with Integer.valueOf when recording
		// starts; text that is not a whole number keeps the service's size.
		String edx = prefs.getString("edX", "100");
		String edy = prefs.getString("edY", "125");
		
		EditText editx = (EditText)findViewById(R.id.editFrontSizeX);
		EditText edity = (EditText)findViewById(R.id.editFrontSizeY);
		
		editx.setText(edx);
		edity.setText(edy);


		// Every spinner is set up the same way: an adapter over a string-array resource, the saved
		// position restored, and a listener that saves all settings.
		frameRateSpinner = (Spinner) findViewById(R.id.spinnerFrameRate);
		ArrayAdapter<CharSequence> frameRateAdapter = ArrayAdapter.createFromResource(
				this, R.array.framerate_array,
				android.R.layout.simple_spinner_item);
		frameRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frameRateSpinner.setAdapter(frameRateAdapter);
		frameRateSpinner.setSelection(frameRateIndex);
		frameRateSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						// Saves every control, not only this spinner, so the stored indexes always
						// reflect the visible state.
						saveSettings();


					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

			
		delaySpinner = (Spinner) findViewById(R.id.spinnerDelay);
		ArrayAdapter<CharSequence> delayAdapter = ArrayAdapter.createFromResource(
				this, R.array.string_delay,
				android.R.layout.simple_spinner_item);
		delayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		delaySpinner.setAdapter(delayAdapter);
		delaySpinner.setSelection(delayIndex);
		delaySpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						saveSettings();

						
						
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});


		// Sizes
		sizeSpinner = (Spinner) findViewById(R.id.spinnerSize);
		ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(
				this, R.array.size_array,
				android.R.layout.simple_spinner_item);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(sizeAdapter);
		sizeSpinner.setSelection(sizeIndex);
		sizeSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						saveSettings();

					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		// Bitrate
		bitrateSpinner = (Spinner) findViewById(R.id.spinnerBitrate);
		ArrayAdapter<CharSequence> bitrateAdapter = ArrayAdapter.createFromResource(
				this, R.array.bitrate_array,
				android.R.layout.simple_spinner_item);
		bitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bitrateSpinner.setAdapter(bitrateAdapter);
		bitrateSpinner.setSelection(bitrateIndex);
		bitrateSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						saveSettings();

					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		// Sampling rate
		samplingRateSpinner = (Spinner) findViewById(R.id.spinnerSamplingRate);
		ArrayAdapter<CharSequence> samplingRateAdapter = ArrayAdapter.createFromResource(
				this, R.array.SamplingRate_array,
				android.R.layout.simple_spinner_item);
		samplingRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		samplingRateSpinner.setAdapter(samplingRateAdapter);
		samplingRateSpinner.setSelection(samplingRateIndex);
		samplingRateSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						saveSettings();

						
						
					
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		// Channel
		channelSpinner = (Spinner) findViewById(R.id.spinnerChannel);
		ArrayAdapter<CharSequence> channelAdapter = ArrayAdapter.createFromResource(
				this, R.array.Channel_array,
				android.R.layout.simple_spinner_item);
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(channelAdapter);
		channelSpinner.setSelection(channelIndex);
		channelSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						saveSettings();
						
						
					
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		bitrateSoundSpinner = (Spinner) findViewById(R.id.spinnerBitrateSound);
		ArrayAdapter<CharSequence> bitrateSoundAdapter = ArrayAdapter.createFromResource(
				this, R.array.bitrate_sound_array,
				android.R.layout.simple_spinner_item);
		bitrateSoundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bitrateSoundSpinner.setAdapter(bitrateSoundAdapter);
		bitrateSoundSpinner.setSelection(bitrateSoundIndex);
		bitrateSoundSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						saveSettings();
						
						
					
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});


		// The button's tag, not its text, holds the recording state. Tag equal to the stop text
		// means a recording is running.
		TextView recordButton = (TextView) findViewById(R.id.recordButton);
		
		
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Make small vibration
				Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				// A 40 ms vibration confirms each tap, whichever branch follows.
				vibrator.vibrate(40);

				TextView t = (TextView) findViewById(R.id.recordButton);
				// Stop branch: the button is reset to Record right away, without waiting for the
				// service to confirm.
				if (t.getTag().toString()
						.compareTo(getString(R.string.stopRecordText)) == 0) {
					t.setTag(getString(R.string.Record));
					t.setText(getString(R.string.Record));


					// The stop request runs on a separate thread so that the binder call does not
					// block the UI. It is skipped if the service is gone or not recording.
					Thread thread = new Thread() {
						@Override
						public void run() {
							if(recorderService!=null) {
								try{
								if(recorderService.isRecording())
									recorderService.stopRecord();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					};

					thread.start();

				} else {
					// Start branch: nothing happens without a bound service. Otherwise the system
					// permission dialog opens, and request code 1 is what onActivityResult checks
					// for.
					if(recorderService!=null) {
						MediaProjectionManager mpManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
						startActivityForResult(mpManager.createScreenCaptureIntent(), 1);
					}
					
				}

			}
		});


		
		// The poll loop starts here and keeps running until onDestroy removes it.
		pollHandler.post(pollRecordingState);
		
		AppRater.app_launched(this);

	}

	/**
	 * Every 500 ms, if bound and the service reports no recording, resets a stale stop tag to
	 * Record so the next tap starts a new recording. Only the tag changes, not the shown text. It
	 * reschedules itself even while unbound.
	 */
	Runnable pollRecordingState = new Runnable() {

		public void run() {

			
			if(recorderService!=null)
			{
				try {
					if (!recorderService.isRecording()) {
						TextView t = (TextView) findViewById(R.id.recordButton);
						if (t.getTag().toString()
								.compareTo(getString(R.string.stopRecordText)) == 0) {
							t.setTag(getString(R.string.Record));
						}
					}

				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}

			pollHandler.postDelayed(pollRecordingState, 500);
		}
	};
	
	/**
	 * Removing pending poll callbacks stops the self-rescheduling loop, which would otherwise keep
	 * running and keep a reference to this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		pollHandler.removeCallbacks(pollRecordingState);
		localBroadcastManager.unregisterReceiver(closeReceiver);

	}
	
	/**
	 * Takes a View so its signature matches the form used for click handlers declared in layouts.
	 */
	public void clickQuit(View v)
	{
		finish();
	}
	
	/**
	 * Opens a store listing through a market: URI. If no installed app handles that scheme,
	 * startActivity throws ActivityNotFoundException.
	 */
	public void clickMyFull(View v)
	{
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.dralatro.screencastpro"));

		startActivity(viewIntent);
		
	}
	
	/**
	 * Opens the Records activity.
	 */
	public void clickLibrary(View v)
	{
		Intent intent = new Intent(getBaseContext(), Records.class);

		startActivity(intent);
	}
	
	/**
	 * Read from preferences in onCreate.
	 */
	private boolean lollipopMode = false;

	
	/**
	 * Converts the binder into the AIDL interface, then syncs the UI with the service. The
	 * floating bar is hidden, and the button's tag and text are set from isRecording, so a
	 * recording started earlier shows Stop.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			recorderService = IservicerecorderLollipop.Stub
					.asInterface(service);

			Log.v("ServiceConnection","On Service connected !!");
			try {

				serviceReady = true;
				
				recorderService.toggleActionBar(false);
					
				if (!recorderService.isRecording()) {

					TextView tv = (TextView) findViewById(R.id.recordButton);
					tv.setTag(getString(R.string.Record));
					tv.setText(getString(R.string.Record));
				}else{
					TextView tv = (TextView) findViewById(R.id.recordButton);
					tv.setTag(getString(R.string.stopRecordText));
					tv.setText(getString(R.string.stopRecordText));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		// Called when the service's process goes away; the null check in other methods then skips
		// service calls.
		public void onServiceDisconnected(ComponentName className) {
			recorderService = null;
		}
	};

	/**
	 * Returning null means no managed dialog is created for any id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}


	/**
	 * Only request code 1 from the record button is handled. A denied permission shows a toast and
	 * leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("Screencast main","onActivityResult. resultCode="+resultCode+" - data="+data);
		super.onActivityResult(requestCode, resultCode, data);

		if (1 == requestCode) {
			if (Activity.RESULT_OK != resultCode) {
				Toast.makeText(this, R.string.permdenied, Toast.LENGTH_LONG).show();
			} else {

				// The spinner item strings are passed to the service as they are. Sampling rate
				// must parse as an integer.
				String bitrate = (String) bitrateSpinner.getItemAtPosition(bitrateSpinner.getSelectedItemPosition());
				// Example: a sampling-rate item of 44100 becomes the integer 44100 for functions,
				// while the service receives the original string.
				String samplingrate = (String) samplingRateSpinner.getItemAtPosition(samplingRateSpinner.getSelectedItemPosition());
				String bitrate_sound = (String) bitrateSoundSpinner.getItemAtPosition(bitrateSoundSpinner.getSelectedItemPosition());
				String framerate = (String) frameRateSpinner.getItemAtPosition(frameRateSpinner.getSelectedItemPosition());

				final CheckBox checkSound = (CheckBox)findViewById(R.id.checkSound);

				try {
					functions.parameter_AUDIO = checkSound.isChecked();
					functions.parameter_BITRATE = bitrate;
					functions.parameter_BITRATESOUND = bitrate_sound;
					functions.parameter_SAMPLINGRATE =  Integer.valueOf(samplingrate);
					// Channel count is position plus one, so the first item gives 1 and the second
					// gives 2.
					functions.parameter_CHANNEL = channelSpinner.getSelectedItemPosition() + 1;
					functions.parameter_FRAMERATE = framerate;
					functions.parameter_SIZE = sizeSpinner.getSelectedItemPosition();

					recorderService.setBitrate(bitrate);
					recorderService.setSamplingRate(samplingrate);
					recorderService.setChannel(channelSpinner.getSelectedItemPosition() + 1);
					recorderService.setBitrateSound(bitrate_sound);
					recorderService.setFrameRate(framerate);
					// Delay and size are sent as spinner positions, not as item strings like
					// bitrate and frame rate.
					recorderService.setDelay(delaySpinner.getSelectedItemPosition());
					recorderService.setSize(sizeSpinner.getSelectedItemPosition());
					recorderService.setRecordMic(checkSound.isChecked());
					
					final CheckBox checkNotif = (CheckBox)findViewById(R.id.checkNotif);
					recorderService.setNotif(checkNotif.isChecked());
						
					final CheckBox checkTouches = (CheckBox)findViewById(R.id.checkTouches);
					recorderService.setTouches(checkTouches.isChecked());

					final CheckBox checkFront = (CheckBox)findViewById(R.id.checkFrontCamera);
					recorderService.setFrontCamera(checkFront.isChecked());

					EditText editX = (EditText) findViewById(R.id.editFrontSizeX);
					EditText editY = (EditText) findViewById(R.id.editFrontSizeY);
					
					// An empty or non-numeric size field keeps the service's current size.
					try {
						recorderService.setFrontCameraSize(Integer.valueOf(editX.getText().toString()), Integer.valueOf(editY.getText().toString()));
					} catch (NumberFormatException e) {
					}

					// The permission result Intent and its code are stored in functions' static
					// fields before startRecord is called.
					functions.mIntentRecord = data;
					functions.mIntentRecordCode = resultCode;

					recorderService.startRecord();

					// The screen closes once recording has been requested, leaving the service to
					// record.
					finish();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

			}
		}

	}



}
