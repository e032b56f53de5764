/*
 * Lets the user pick an audio file, set a volume for it and for the video's own sound, and mix
 * that audio into the video on a background thread. Picking a file (onActivityResult) fills
 * audioFile, videoHasAudio and durationSeconds; clickApply then shows the progress dialog, starts
 * ProgressHandler polling and runs trimmer.mixAudio on a new thread. The trimmer and those fields
 * are shared with ProgressHandler, which reads them on the main thread while the mixing thread
 * writes them. While visible, the activity binds to the recorder service to hide its action bar,
 * and it closes itself on a local "activities.close" broadcast.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class activity_add_audio_track extends Activity {
	
	private int state=0;
	private String label="";
	
	private String inputFile;
	private String outputDirectory;
	String outputName;
	private String audioFile;
	/**
	 * Both volumes are SeekBar progress divided by 100, so progress 30 gives 0.3; they are passed
	 * to mixAudio as read at the moment Apply is pressed.
	 */
	private float videoVolume=1.0f;
	private float audioVolume=0.3f;
	/**
	 * ProgressHandler reads cutFinished, mTimeCutted and mStrTimeCutted from this object while
	 * mixAudio runs on another thread.
	 */
	videoTrimmer trimmer;
	/**
	 * Set from the input video's audio codec when an audio file is picked, and passed to mixAudio.
	 */
	private boolean videoHasAudio=false;
	
	private SharedPreferences preferences;
	private SharedPreferences defaultPreferences;
	boolean useLollipop=false;
	
	
	/**
	 * Created by onCreateDialog; clickApply and ProgressHandler dereference it, so showDialog
	 * must run before either touches it.
	 */
	ProgressDialog progressDialog;
	private Activity activity;
	/**
	 * Whole seconds of the input video; ProgressHandler divides mTimeCutted by it to get a
	 * percentage. It stays 0 if no file was picked or reading the video info threw.
	 */
	int durationSeconds;
	int pendingAction;
	
	//handler
	Handler handler;
	
	//dialogs
	final private static int DIALOG_MIX_PROGRESS = 4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_audio_track_layout);
		
		// Registered here and unregistered in onDestroy, so the close broadcast finishes this
		// activity for its whole lifetime.
		localBroadcastManager=LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.dralatro.screenrecorder.activities.close");
        localBroadcastManager.registerReceiver(closeReceiver, intentFilter);
		
		//recuperation du nom de la video
		Intent intent = getIntent();
        inputFile = intent.getStringExtra("FILE");
        outputDirectory = intent.getStringExtra("DIRECTORY");
        
        //cut lib
        trimmer=new videoTrimmer();
        // Static path to an "ffmpeg" file in the app's private files directory, set before any
        // trimmer call runs.
        videoTrimmer.ffmpegPath=getFileStreamPath("ffmpeg").getPath();
        
        activity=this;
        
        //progress handler
		handler=new ProgressHandler(this);
		
	    //get user preferences
	  	preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

	  	//controller Lollipop
	  	defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		useLollipop=defaultPreferences.getBoolean("LollipopExe", false);
		
		final SeekBar simpleSeekBarMusic=(SeekBar)findViewById(R.id.volume_bar_music);
		
		simpleSeekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		     // When Progress value changed.
		     public void onProgressChanged(SeekBar seekBar, int progressValue,boolean fromUser) {
		    	// Updates only the field; nothing is applied until clickApply.
		    	audioVolume=progressValue/100f;
		     }
		 
		     // Notification that the user has started a touch gesture.
		     public void onStartTrackingTouch(SeekBar seekBar) {
		     }
		 
		     // Notification that the user has finished a touch gesture.
		     public void onStopTrackingTouch(SeekBar seekBar) {
		    	
		     }
		});
		
		
		final SeekBar simpleSeekBarVideo=(SeekBar)findViewById(R.id.volume_bar_video);
		
		simpleSeekBarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		     // When Progress value changed.
		     public void onProgressChanged(SeekBar seekBar, int progressValue,boolean fromUser) {
		    	videoVolume=progressValue/100f;
		     }
		 
		     // Notification that the user has started a touch gesture.
		     public void onStartTrackingTouch(SeekBar seekBar) {
		     }
		 
		     // Notification that the user has finished a touch gesture.
		     public void onStopTrackingTouch(SeekBar seekBar) {
		    	
		     }
		});		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Bound in onStart and unbound in onStop; a null token means binding failed, and the
		// activity closes.
		serviceToken=elementUtils.bindToService(this, serviceConnection);
		if (serviceToken==null){
			finish();
		}
	}
	

	@Override
	protected void onStop() {
		elementUtils.unbindFromService(serviceToken);
		// Cleared so onResume and onPause skip the remote call until the service reconnects.
		service=null;
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (service!=null){ 
				// The action bar is hidden while this activity is in front and shown again in
				// onPause; remote failures are only logged.
				service.toggleActionBar(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (service!=null){
				service.toggleActionBar(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(closeReceiver);
	}



	private IservicerecorderLollipop service=null;
	
	private elementUtils.ServiceToken serviceToken;
	
	   
    private ServiceConnection serviceConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName classname, IBinder obj) {
			// Also hides the action bar here, because onResume may already have run before the
			// connection arrived.
			service = IservicerecorderLollipop.Stub.asInterface(obj);
			Log.v("ServiceConnection", "StopRecorder - On Service connected !!");
			try {
				service.toggleActionBar(false);
			} catch (Exception e) {}
		}
		public void onServiceDisconnected(ComponentName classname) {
			service = null;
		}
    };   
    
  //local broadcast   
  	LocalBroadcastManager localBroadcastManager;
  	
      
      
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action=intent.getAction();
              if (action.equals("com.dralatro.screenrecorder.activities.close")){
            	  finish();
              }            
          }
      };


	
	//annulation de la selection
	public void clickCancel(View view){
		finish();
	}
	

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
 		switch (requestCode) {
	 		// Request code 1 is the one clickSelect uses for the file chooser.
	 		case 1:
	        if (resultCode == Activity.RESULT_OK) {
				
	        	data.getSerializableExtra(FileChooserActivity._FilterMode);
			    data.getBooleanExtra(FileChooserActivity._SaveDialog, false);
			    // Multi-selection is off, so only the first result is taken; an empty list leaves
			    // fileSelected empty and nothing changes.
			    Iterator<File> files = ((List<File>) (data.getSerializableExtra(FileChooserActivity._Results))).iterator();
			    String fileSelected="";
			    if (files.hasNext()) {
			        fileSelected=files.next().getAbsolutePath();
			    }
			    
			    if (fileSelected.length()>0){
			    	EditText tv=(EditText)findViewById(R.id.editAudioFile);
			    	
			    	audioFile=fileSelected;
			    	tv.setText(fileSelected);
			    	
			    	
					try {
						videoGetInfo file=new videoGetInfo();
						file.retrieveVideoInfo(inputFile);
						// An empty audio codec string is taken to mean the video has no audio
						// track.
						if (file.mCodecAudio.length()==0 ){
							videoHasAudio=false;
						}
						else{
							videoHasAudio=true;
						}
						
						// The value is divided by 1000 with integer division, so 90500 becomes 90.
						durationSeconds=(int) utils.stringToDuration(file.getVideoDuration());
		        		durationSeconds=durationSeconds/1000;
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		 	break;
			
 		}
	}

	
	
	/**
	 * (?i) makes the match case-insensitive and $ anchors it at the end, so "song.Mp3" matches but
	 * "song.mp3.txt" does not.
	 */
	private static final String PAL_REGEX_FILE =
	        "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE)$";
	
	
	//selection du fichier audio
	public void clickSelect(View view){
		

	    pendingAction=2;
	    
		Intent intent = new Intent(activity_add_audio_track.this, FileChooserActivity.class);

		// Do not allow multiple file selection
		intent.putExtra(FileChooserActivity._MultiSelection, false);

		// Do not toggle multiple file selection when single-tapping the files
		intent.putExtra(FileChooserActivity._DoubleTapToChooseFiles, false);
		
		// Set the audio files filter
		intent.putExtra(FileChooserActivity._RegexFilenameFilter, PAL_REGEX_FILE);

		// The result arrives in onActivityResult under request code 1.
		startActivityForResult(intent,  1);
	}

	
	
	//lancement du mixage
	public void clickApply(View view){
		
		// A null or empty audioFile means no file was chosen yet; only a toast is shown.
		if (audioFile==null){
			Toast.makeText(getApplicationContext(), R.string.addtrackmustselect, Toast.LENGTH_LONG).show(); 
		}
		else if (audioFile.length()==0){
			Toast.makeText(getApplicationContext(), R.string.addtrackmustselect, Toast.LENGTH_LONG).show(); 
		}
		else{
			// showDialog creates progressDialog through onCreateDialog the first time and reuses
			// it later, so it is non-null on the next line.
			showDialog(DIALOG_MIX_PROGRESS);
			//start muxer
			progressDialog.setProgress(0);
			
			// The first poll runs at once; ProgressHandler then reposts every second until
			// cutFinished.
			handler.sendEmptyMessage(0);
			
			Thread thread = new Thread(){
	            public void run() {
	                try {  
			            	   
	                	File f=new File(inputFile);
	                	String name=f.getName();
	                	// Removes the extension, so "clip.mp4" becomes "clip". A name with no dot
	                	// makes lastIndexOf return -1 and substring throw, so no mixing runs and
	                	// the polling ends.
	                	name=name.substring(0,name.lastIndexOf("."));
	                	
	                	// outputName is written on this thread and shown by ProgressHandler in the
	                	// dialog message.
	                	outputName=utils.GenerateOutNameMixer(outputDirectory, name, ".mp4");
	                	
	                	//mixage
		            	trimmer.mixAudio(inputFile, audioFile, outputName, videoVolume, audioVolume,durationSeconds,videoHasAudio);
	                } 
	                catch (Exception e) {
	                	e.printStackTrace();
	                	// Setting both flags makes the next poll dismiss the dialog and finish the
	                	// activity instead of polling forever.
	                	videoTrimmer.cutFinishedWithError = true;
	                	videoTrimmer.cutFinished = true;
	                }  
	            }
	       };
	       thread.start(); 
		}	
	}

	
	
	//**********************************************************************************************
	//* Progress dialog for audio mixing
	//**********************************************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DIALOG_MIX_PROGRESS:
	        // Stored in the field that clickApply and ProgressHandler use.
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setIcon(R.drawable.mixer);
	        progressDialog.setTitle(getString(R.string.mixerTitle));
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMessage("");
	        // The dialog cannot be dismissed with Back, so its button is the only way to stop
	        // mixing from the dialog.
	        progressDialog.setCancelable(false);
	        progressDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only asks the trimmer to stop; the dialog stays until ProgressHandler sees
					// cutFinished.
					trimmer.cancel();
				}
			});
	        return progressDialog;
	    // Any other id makes showDialog show nothing.
	    default:
	        return null;
	    }
	}
}
