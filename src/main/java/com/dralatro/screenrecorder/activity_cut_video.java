/*
 * Lets the user pick a start and an end second of a video file and cut that range into a new MP4
 * file. onCreate reads the source path and output directory from the launching intent and loads
 * the video into a VideoView. Once the video is prepared, it builds a RangeSeekBar over the
 * duration; the seekbar, the plus/minus buttons and setPosElement all move the shared
 * minSeconds/maxSeconds bounds and keep the millisecond copies and labels in step. clickCut calls
 * cut, which runs videoTrimmer.cutVideo on a background thread while progressHandler polls the
 * trimmer's static flags once a second until it reports finished. While started, the activity is
 * bound to the recorder service, calling toggleActionBar(false) when resumed and
 * toggleActionBar(true) when paused.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

// cut a video
public class activity_cut_video extends Activity {

	//progress dialog shown while cutting
	ProgressDialog progressDialog;

	/**
	 * Selected bounds in milliseconds; the last* copies hold the values already applied, so the
	 * seekbar listener can tell which thumb moved.
	 */
	Double startMillis, lastStartMillis, endMillis, lastEndMillis;
	/**
	 * Selected bounds in seconds as shown by the RangeSeekBar; cut truncates these to whole
	 * seconds.
	 */
	Double maxSeconds, minSeconds;

	/**
	 * Duration reported by VideoView in onPrepared; 0 until then.
	 */
	long durationMillis;
	/**
	 * Duration split into parts, e.g. 3725480 ms gives durationMillisPart 480,
	 * durationTotalSeconds 3725, durationSeconds 5, durationMinutes 2 and durationHours 1.
	 */
	int durationHours, durationMinutes, durationSeconds, durationTotalSeconds, durationMillisPart;
	/**
	 * End bound split into hours, minutes and seconds by computeEndParts.
	 */
	private int endHours, endMinutes, endSeconds;
	String filePath;
	String directory;
	/**
	 * Start bound split the same way by computeStartParts.
	 */
	private int startHours, startMinutes, startSeconds;
	private Uri videoUri;

	VideoView videoView;
    RelativeLayout plusMinusLayout;// let show-hide plus and minus buttons
	private TextView positionText;
	private TextView startText, endText;
    private SharedPreferences settingsPrefs;// pref->settings
    SharedPreferences defaultPrefs;
    private ImageButton plusButton, minusButton;
    ImageButton playButton;
	/**
	 * Built once in onPrepared and null before that, which is why the plus/minus layout stays
	 * hidden until it exists.
	 */
	RangeSeekBar<Double> seekBar;
	LinearLayout seekBarLayout;

	/**
	 * Main-thread handlers: pauseHandler delays the pause after a seekbar change, stopHandler
	 * polls for the end bound and timeHandler refreshes the position text.
	 */
	Handler pauseHandler = new Handler();
	Handler stopHandler = new Handler();
	Handler timeHandler = new Handler();
	/**
	 * Created in onCreate; during a cut it re-posts a message to itself every second.
	 */
	Handler progressHandler;
	private boolean flag = false;
	/**
	 * Length of the cut in whole seconds, set by the cut thread and used as the denominator of the
	 * progress percentage.
	 */
	int cutLength = 0;
    private boolean pausedByUser = false; // to prevent playing if user last action was a pause
	boolean isSeeking = false;


	private Activity hostActivity;
	/**
	 * Returned by bindToService in onStart and handed back in onStop.
	 */
	private elementUtils.ServiceToken serviceToken;

	LocalBroadcastManager broadcastManager;
	/**
	 * Copied from cut's arguments; addToMediaStore reads setAsRingtone after the cut finishes.
	 */
	boolean setAsRingtone = false;
	boolean useCopyMode = false;
	private String tempName = "";
	private String tempDirectory = "";
	/**
	 * Written by the cut thread and read by progressHandler on the main thread for the messages
	 * and the MediaStore insert.
	 */
	String outputPath;
	boolean lollipopExe = false;

	//service
	private IservicerecorderLollipop service = null;

	/**
	 * Stores the AIDL proxy on connect and calls toggleActionBar(false) right away; exceptions
	 * from that remote call are swallowed.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder lservice) {
			service = IservicerecorderLollipop.Stub.asInterface(lservice);
			Log.v("ServiceConnection", "StopRecorder - On Service connected !!");
			try {
				service.toggleActionBar(false);
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared so the lifecycle callbacks skip remote calls while disconnected.
			service = null;
		}
	};


	/**
	 * Finishes the activity when the local close broadcast arrives; it is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.dralatro.screenrecorder.activities.close")) {
                finish();
            }
		}
	};

	// plus button: move the selected bound one second forward
	private View.OnClickListener plusListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(40);
			// The static RangeSeekBar.isSelecetedBondMax flag decides which thumb the button
			// moves.
			if (RangeSeekBar.isSelecetedBondMax) {
				int maxPos = maxSeconds.intValue();
				// The end can reach durationTotalSeconds, the duration in whole seconds, e.g. a
				// 10.5 s video lets the end go up to 10.
				if (maxPos + 1 <= durationTotalSeconds) {
					maxPos++;
					maxSeconds = (double) maxPos;
					computeEndParts();
					seekBar.setSelectedMaxValue(maxSeconds);
					updateEndLabel();
					endMillis = maxSeconds * 1000;
					lastEndMillis = endMillis;
					// Seeks the preview so the user sees the frame at the new bound.
					videoView.seekTo(endMillis.intValue());
				}
			} else {
				int maxPos = maxSeconds.intValue();
				int minPos = minSeconds.intValue();
				// Start must stay strictly below end: with min 4 and max 5, plus on the start
				// thumb does nothing.
				if (minPos + 1 < maxPos) {
					minSeconds = (double) (minPos + 1);
					computeStartParts();
					seekBar.setSelectedMinValue(minSeconds);
					updateStartLabel();
					startMillis = minSeconds * 1000;
					lastStartMillis = startMillis;
					videoView.seekTo(startMillis.intValue());
				}
			}
		}
	};

	// minus button: move the selected bound one second backward
	private View.OnClickListener minusListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(40);
			if (RangeSeekBar.isSelecetedBondMax) {
				int minPos = minSeconds.intValue();
				int maxPos = maxSeconds.intValue();
				// End must stay strictly above start, so with min 4 and max 5 minus on the end
				// thumb does nothing.
				if (maxPos - 1 > minPos) {
					maxSeconds = (double) (maxPos - 1);
					computeEndParts();
					seekBar.setSelectedMaxValue(maxSeconds);
					updateEndLabel();
					endMillis = maxSeconds * 1000;
					lastEndMillis = endMillis;
					videoView.seekTo(endMillis.intValue());
				}
			} else {
				int minPos = minSeconds.intValue();
				// Start cannot go below 0.
				if (minPos - 1 >= 0) {
					minPos--;
					minSeconds = (double) minPos;
					computeStartParts();
					seekBar.setSelectedMinValue(minSeconds);
					updateStartLabel();
					startMillis = minSeconds * 1000;
					lastStartMillis = startMillis;
					videoView.seekTo(startMillis.intValue());
				}
			}
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
		// Binds on every start; a null token means binding failed and the activity closes.
		serviceToken = elementUtils.bindToService(this, serviceConnection);
		if (serviceToken == null)
			finish();
	}

	@Override
	protected void onStop() {
		// Pairs with the bind in onStart; service is cleared so onResume does not call an unbound
		// proxy.
		elementUtils.unbindFromService(serviceToken);
		service = null;
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (service != null) {
				// service may still be null on resume because binding completes asynchronously;
				// onServiceConnected makes the same call once connected.
				service.toggleActionBar(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Reverses the toggleActionBar(false) made in onResume or on connect.
            if(service != null)
                service.toggleActionBar(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_video_layout);

		// close this activity on request
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// Same action string the receiver checks before calling finish.
		intentFilter.addAction("com.dralatro.screenrecorder.activities.close");
		broadcastManager.registerReceiver(closeReceiver, intentFilter);

		//get intents
		Intent intent = getIntent();
		// FILE is the source video path; DIRECTORY is passed to GenerateOutNameCutter to build the
		// output path.
		filePath = intent.getStringExtra("FILE");
		directory = intent.getStringExtra("DIRECTORY");

		hostActivity = this;


		// ----init----
		//get elements from activity
		trimmer = new videoTrimmer();
		// Static path to a file named ffmpeg in the app's private files directory, set before any
		// cut starts.
		videoTrimmer.ffmpegPath = getFileStreamPath("ffmpeg").getPath();
		videoView = (VideoView) findViewById(R.id.surface_view);
		positionText = (TextView) findViewById(R.id.currentPos);
		startText = (TextView) findViewById(R.id.startPos);
		endText = (TextView) findViewById(R.id.endPos);

		//handler updating the cut progress
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// update progress dialog running in a thread when cutting.
				if (videoTrimmer.cutFinished) {
					// The flag is reset first so the next cut starts polling from a clean state;
					// these flags are static on videoTrimmer.
					videoTrimmer.cutFinished = false;
					progressDialog.setMessage(getString(R.string.finished));
					progressDialog.dismiss();
					setProgressBarIndeterminateVisibility(false);
					// On success the output is added to the MediaStore, a toast shows its path and
					// the activity finishes; on error the activity stays open.
					if (!videoTrimmer.cutFinishedWithError) {
						//add to medias
						addToMediaStore(outputPath);
						Toast.makeText(activity_cut_video.this, getString(R.string.successCutter) + "\n" + outputPath, Toast.LENGTH_LONG).show();
						finish();
					} else
						Toast.makeText(activity_cut_video.this, R.string.errorCutter, Toast.LENGTH_LONG).show();
				} else {
					// get the current message from videotrimmer, or set the message for progress dialog
					progressDialog.setMessage(outputPath + "\n" + getString(R.string.donecutter) + videoTrimmer.mStrTimeCutted);
					// Percent of mTimeCutted over cutLength, e.g. 15 over 60 gives 25.
					int percent = (int) (((float) videoTrimmer.mTimeCutted / (float) cutLength) * 100);
					progressDialog.setProgress(percent);
					// Polls again one second later; the loop ends only once cutFinished is seen.
					progressHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};

		//the plus and minus buttons
		plusMinusLayout = (RelativeLayout) findViewById(R.id.layoutPlusMoins);
		plusButton = (ImageButton) findViewById(R.id.btnPlus);
		plusButton.setOnClickListener(plusListener);
		minusButton = (ImageButton) findViewById(R.id.btnMoins);
		minusButton.setOnClickListener(minusListener);

		playButton = (ImageButton) findViewById(R.id.play);
        // hidden until the video is prepared
        plusMinusLayout.setVisibility(View.GONE);

		//instate pref
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Both fields read the same default preferences.
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        lollipopExe =  settingsPrefs.getBoolean("LollipopExe", false);//reading the PREF Lollipop exe key

        // init variables.
		maxSeconds = 0.0;
		minSeconds = 0.0;
		durationMillis = 0;
		startMillis = 0.0;
		endMillis = 0.0;
		maxSeconds = 0.0;
		minSeconds = 0.0;
		positionText.setText("00:00:00:000");
		durationMinutes = durationSeconds = durationTotalSeconds = durationMillisPart = 0;
		// The last* values start at 0, so the first seekbar callback compares against zero.
		lastStartMillis = lastEndMillis = 0.0;
		endHours = endMinutes = endSeconds = 0;


		//load the video
		if(filePath != null && !filePath.equals("")){
			videoUri = Uri.fromFile(new File(filePath));
          	seekBarLayout = (LinearLayout) findViewById(R.id.layoutSeekBar);
            // Removes any previous seekbar and nulls the field so onPrepared builds a fresh one.
            seekBarLayout.removeAllViews();
            seekBar = null;
			positionText.setText("00:00:00:000");

			try {
				videoView.setVideoURI(videoUri);
				videoView.setMediaController(null);
				videoView.requestFocus();
				// Returning true marks the error as handled, so the toast is the only error
				// feedback.
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						Toast.makeText(activity_cut_video.this, R.string.errornotplayablevideo, Toast.LENGTH_LONG).show();
						return true;
					}
				});

				// Runs once the player is ready; it computes duration parts and bounds, and builds
				// the seekbar only while seekBar is null.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						/* -------get the total duration of the movie------- */
						durationMillis = videoView.getDuration();

						//compute durations
						int durationMillisInt = (int) durationMillis;
						// Duration parts from integer division, e.g. 3725480 ms gives 3725 whole
						// seconds plus 480 ms.
						durationMillisPart = durationMillisInt % 1000;
						durationTotalSeconds = durationMillisInt/1000;
						durationSeconds = durationTotalSeconds % 60;
						durationMinutes = (durationTotalSeconds / 60);
						durationMinutes = durationMinutes % 60;
                        durationHours = durationTotalSeconds / 3600;
						// convert to seconds with milliseconds
						Double seconds = Double.valueOf(durationTotalSeconds + durationMillisPart / 1000.0);

						// Millisecond start bound, floored from minSeconds.
						startMillis = Math.floor(minSeconds * 1000);
						lastStartMillis = minSeconds;
						// A positive maxSeconds set earlier is kept; only an unset end defaults to
						// the whole video, e.g. 3725.48 seconds.
						if (maxSeconds <= 0) {
							maxSeconds = seconds;
						}
						lastEndMillis = maxSeconds;
						endMillis = Math.floor(maxSeconds * 1000);

                        /* Let's go */
						updateStartLabel();
						updateEndLabel();
						videoView.seekTo(startMillis.intValue());

						// reset seeking state
						isSeeking = false;

						// create the seekbar only once
						if (seekBar == null) {
							// add the seekbar elem
							seekBar = new RangeSeekBar<Double>(0d, seconds, activity_cut_video.this);
							// A generated unique id for the dynamically added view.
							int newid = ViewId.getInstance().getUniqueId();
							seekBar.setId(newid);
							seekBar.setSelectedMinValue(minSeconds);
							seekBar.setSelectedMaxValue(maxSeconds);
							// Add listener to seekbar
							seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
								@Override
								public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
									// start : minValue; end : maxValue;
									Double minV = (Double) minValue;
									Double maxV = (Double) maxValue;
									try {
										//set local var by seek bar values
										startMillis = minV;
										endMillis = maxV;
										maxSeconds = maxV;
										minSeconds = minV;

										// convert to millis
										startMillis = Math.floor(minV * 1000);
										endMillis = Math.floor(maxV * 1000);

										//manage start
										if (startMillis.compareTo(lastStartMillis) != 0) {
											videoView.seekTo(startMillis.intValue());
											lastStartMillis = startMillis;
											updateStartLabel();
										} else if (endMillis.compareTo(lastEndMillis) != 0) {
											videoView.seekTo(endMillis.intValue());
											lastEndMillis = endMillis;
											updateEndLabel();
										}
										//compute
										computeStartParts();
										computeEndParts();
										//pause video
										playButton.setImageResource(R.drawable.play);
										// Pauses 300 ms after the seek and shows the play icon, so
										// dragging a thumb leaves a still frame rather than
										// running playback.
										pauseHandler.postDelayed(pauseRunnable, 300);
										Log.i("MainSeekBar", "User selected new range values: MIN=" + minV + ", MAX=" + maxV);
									}
									catch (Exception e){
										e.printStackTrace();
									}
								}
							});

							seekBarLayout.addView(seekBar);
							//show the plus and minus layout
							plusMinusLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}//...onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		broadcastManager.unregisterReceiver(closeReceiver);
	}


	//click listeners
	public void clickCancel(View button){
		try {
			// Stops playback before leaving; exceptions here are ignored.
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayback();
			}
		} catch (Exception e) {
		}
		finish();
	}

	public void clickCut(View button){
		//stop playback
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayback();
			}
		} catch (Exception e) {
		}
		//cut without setting as ringtone
		cut(false, true);
	}

	// button listener: mark the current pos as max or min elem.
	public void setPosElement(View button){
		if(videoUri != null) {
			//vibrate
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(40);
			// Acts only while playing, because the bound is taken from the current playback
			// position.
			if (videoView.isPlaying()) {
				// get the current time
				int currentTime = videoView.getCurrentPosition();

				if (RangeSeekBar.isSelecetedBondMax) {
					// max set
					maxSeconds = (double) (currentTime / 1000);
					computeEndParts();
					seekBar.setSelectedMaxValue(maxSeconds);
					updateEndLabel();
					//convert to millis = max*1000
					endMillis = maxSeconds * 1000;
					//update latest millis with this
					lastEndMillis = endMillis;
					videoView.seekTo(endMillis.intValue());
				} else {
					// set min
					minSeconds = (double) (currentTime / 1000);
					computeStartParts();
					seekBar.setSelectedMinValue(minSeconds);
					updateStartLabel();
					// convert to millis
					startMillis = minSeconds * 1000;
					// update latest millis
					lastStartMillis = startMillis;
				}
				//compute
				computeStartParts();
				computeEndParts();
			}
		}
	}

	// button listener
	public void play(View button) {
		if(videoUri != null) {
			//vibrate
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(40);

			if (!videoView.isPlaying()) {
				//resume from the paused position, else restart at the start bound
				if (!pausedByUser)
					videoView.seekTo(startMillis.intValue());
				pausedByUser = false;
				videoView.start();
				// Starts two polling loops: the end check begins after 100 ms and repeats every 10
				// ms, and the position text refreshes every 100 ms.
				stopHandler.postDelayed(stopAtEndRunnable, 100);
				//start the updater of current position
				timeHandler.postDelayed(timeUpdater, 100);
				playButton.setImageResource(R.drawable.pause);
			} else {
				videoView.pause();
				pausedByUser = true; /* the pause is done by user */
				playButton.setImageResource(R.drawable.play);
			}
		}
	}

	// button listener
	public void stopVideo(View button){
		//vibrate
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(40);
		//stop
		if (videoView.isPlaying()) {
			// Stop is pause plus rewind to the start bound; pausedByUser is set, so the next play
			// resumes from that rewound position.
			positionText.setText("00:00:00:000");
			videoView.pause();
			pausedByUser = true;
			videoView.seekTo(startMillis.intValue());
			playButton.setImageResource(R.drawable.play);
		}
	}

	//--------------------------------------
	//pause the video once the end bound is reached
	final Runnable stopAtEndRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Re-posts every 10 ms until playback reaches the end bound, then pauses and
				// restores the play icon; an exception also ends the loop.
				if (videoView.getCurrentPosition() >= endMillis.intValue()) {
					videoView.pause();
					playButton.setImageResource(R.drawable.play);
				} else {
					stopHandler.postDelayed(stopAtEndRunnable, 10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	final Runnable pauseRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Posted 300 ms after each seekbar change.
				videoView.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	final Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			try {
				// Stops re-posting once playback stops; play starts the loop again.
				if (videoView.isPlaying()) {
                    int t = videoView.getCurrentPosition();
                    positionText.setText(utils.getDurationFormatWithMs(t));
					// restart the runner
					timeHandler.postDelayed(timeUpdater, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// add the cut file in media database, optionally set it as default ringtone
	final int addToMediaStore(String fileName) {
		// Returns 1 unless the file is empty or missing, or an exception occurs, in which case it
		// returns 0.
		int r = 1; //no error
		File cutFile = null;
		try {
			cutFile = new File(fileName);

			if (cutFile.length() > 0) {
				// create the selected file resources
				ContentValues values = new ContentValues(6);
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, cutFile.getName());
				values.put(MediaStore.MediaColumns.TITLE, cutFile.getName());
				values.put(MediaStore.MediaColumns.DATA, fileName);
				values.put(MediaStore.MediaColumns.SIZE, cutFile.length());
				// MIME type from the file extension, e.g. clip.mp4 gives video/mp4.
				values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()));
				values.put(MediaStore.Audio.Media.DURATION, 0L);
				Uri newUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // set the ringtone
				if (setAsRingtone)
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

			} else {
				r = 0;
			}
		} catch (Exception evt) {
			evt.printStackTrace();
			r = 0;
		}
		return r;
	}//...addToMediaStore



	//--- RANGE
	final void updateStartLabel() {
		// Formats minSeconds as HH:MM:SS and drops the fraction, e.g. 3725.9 gives 01:02:05.
		int pos = minSeconds.intValue();
		// compute
		int hours = pos / 3600;
		int minutes = (pos % 3600) / 60;
		int seconds = (pos % 3600) % 60;
		// to str
		String Sh = String.valueOf(hours);
		String Sm = String.valueOf(minutes);
		String Ss = String.valueOf(seconds);
		//add '0' if only one digit
		if (Sh.length() == 1)
			Sh = "0" + Sh;
		if (Sm.length() == 1)
			Sm = "0" + Sm;
		if (Ss.length() == 1)
			Ss = "0" + Ss;
		//show
		String Ser = Sh + ":" + Sm + ":" + Ss;
		startText.setText(Ser);
	}

	final void updateEndLabel() {
		// Same formatting for the end bound, written to endText.
		int pos = maxSeconds.intValue();
		// compute
		int hours = pos / 3600;
		int minutes = (pos % 3600) / 60;
		int seconds = (pos % 3600) % 60;
		//to str
		String Sh = String.valueOf(hours);
		String Sm = String.valueOf(minutes);
		String Ss = String.valueOf(seconds);
		//add '0' if only one digit
		if (Sh.length() == 1)
			Sh = "0" + Sh;
		if (Sm.length() == 1)
			Sm = "0" + Sm;
		if (Ss.length() == 1)
			Ss = "0" + Ss;
		//show
		String Ser = Sh + ":" + Sm + ":" + Ss;
		endText.setText(Ser);
	}


	//--START
	final void computeStartParts() {
		// E.g. 3725 seconds gives startHours 1, startMinutes 2 and startSeconds 5.
		int pos = minSeconds.intValue();
		startHours = pos / 3600;
		startMinutes = (pos % 3600) / 60;
		startSeconds = (pos % 3600) % 60;
	}

	//--- END
	final void computeEndParts() {
		// E.g. 3725 seconds gives endHours 1, endMinutes 2 and endSeconds 5.
		int pos = maxSeconds.intValue();
		endHours = pos / 3600;
		endMinutes = (pos % 3600) / 60;
		endSeconds = (pos % 3600) % 60;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Consumes every item selection without acting on it.
		return true;
	}

	
	//progress dialog creation
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
			// Id 4 is the one cut passes to showDialog; any other id returns null.
			case 4: // progress dialog
				progressDialog = new ProgressDialog(this);
				progressDialog.setIcon(R.drawable.cut48);
				progressDialog.setTitle(getString(R.string.cuttinTitle));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("");
				// Back cannot dismiss the dialog; the Cancel button is the way out, and it calls
				// trimmer.cancel().
				progressDialog.setCancelable(false);
				progressDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						trimmer.cancel();
					}
				});
				dialog = progressDialog;
				break;
			default:
				break;
		}
		return dialog;
	}

	//perform the cut of file
	public void cut(boolean setRingtone, final boolean copyFlag) {
		// Nothing happens until a video has been loaded.
		if(videoUri != null) {
			//stop playback
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}

			//ringtone
			setAsRingtone = setRingtone;
			useCopyMode = copyFlag;

			//start the cut here, run in a separated thread
			showDialog(4); // show the progress. result managed from within this progress object
			// showDialog creates progressDialog through onCreateDialog on the first call, so it is
			// non-null here.
			progressDialog.setProgress(0);
			// Starts the one-second polling loop in progressHandler.
			progressHandler.sendEmptyMessage(0); // start task
			new Thread() {
				@Override
				public void run() {
					try {
						String filename = new File(filePath).getName();
						// get the times
						int start = minSeconds.intValue();
						int end = maxSeconds.intValue();
						cutLength = end - start;

						//set the result file name
						String strTitle = filename.substring(0, filename.lastIndexOf("."));
						outputPath = utils.GenerateOutNameCutter(directory, strTitle, ".mp4");
						//start cut
						trimmer.cutVideo(start, cutLength, filePath, outputPath, copyFlag);
					} catch (Exception e) {
						e.printStackTrace();
						// ends the polling with the error
						videoTrimmer.cutFinishedWithError = true;
						videoTrimmer.cutFinished = true;
					}
				}
			}.start();
		}
	}

	/**
	 * Created in onCreate; the dialog's Cancel button and the cut thread both use this instance.
	 */
	videoTrimmer trimmer;     //used cutter algorithm

	//get  name of file on uri (use MediaStore)
	public static String getFileNameByUri(Context context, Uri uri)
	{
		// Stays unknown when a content query returns no row.
		String filepath = "unknown";//default fileName


		// A content URI takes the last segment of the DATA column; a file URI takes its own last
		// segment; any other scheme gets an unknown_ prefix.
		if( uri.getScheme().compareTo("content")==0)
		{
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				Uri filePathUri = Uri.parse(cursor.getString(column_index));
				filepath = filePathUri.getLastPathSegment().toString();
			}
			cursor.close();
		}
		else if(uri.getScheme().compareTo("file")==0)
		{
			filepath = uri.getLastPathSegment().toString();
		}
		else
		{
			filepath = "unknown_" + uri.getLastPathSegment();
		}
		return filepath;
	}


}
