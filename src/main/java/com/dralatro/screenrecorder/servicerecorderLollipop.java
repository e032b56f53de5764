/*
 * Records the device screen to an MP4 file as a bound Android service whose binder stub forwards
 * each call to the service through a weak reference. Clients first set options such as countdown
 * delay, microphone, camera overlay, shown touches and notification priority, then call
 * startRecord. That call shows the foreground notification and any countdown or camera overlay,
 * then starts a worker thread. The worker waits out the countdown, builds a MediaMuxerWrapper with
 * a screen encoder and an optional audio encoder, and polls once a second until stopRecord clears
 * the shared static muxer under muxerLock. It then removes the overlays, checks the file and
 * either reports an error or adds the video to MediaStore. A floating action bar window and an
 * orientation receiver that rebuilds the camera overlay are handled separately.
 */
package com.dralatro.screenrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dralatro.screenrecorder.media.MediaAudioEncoder;
import com.dralatro.screenrecorder.media.MediaEncoder;
import com.dralatro.screenrecorder.media.MediaMuxerWrapper;
import com.dralatro.screenrecorder.media.MediaScreenEncoder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Screen recording service based on MediaProjection, with optional camera
 * overlay, countdown and floating action bar.
 */
public class servicerecorderLollipop extends Service {

	public static final int RECORDERSERVICE_STATUS = 1982;
	/**
	 * One notification ID is shared by startForeground and updateNotification, so each progress
	 * update replaces the notification the service is already showing.
	 */
	private static final int SCREENCAST_NOTIFICATION = 654254621;
	private static final String RECORDER_SERVICE = "RECORDER_SERVICE_Lollipop";
	/**
	 * Set to this service in onCreate. The receiver and notification code uses it, so those calls
	 * need onCreate to have run first.
	 */
	private static Context appContext;
	/**
	 * Assigned only when an overlay window is created. setCameraDisplayOrientation reads it, and
	 * toggleCameraOverlay assigns it before it adds the view whose surface triggers that call.
	 */
	private static WindowManager windowManager;
    
	/**
	 * The worker sets it to true on each polling tick. It is set back to false by an encoder's
	 * onStopped, by a failed muxer start and after the polling loop. startRecord checks it so that
	 * a second recording is not started over the first.
	 */
	private static boolean recording = false;
	/**
	 * Written under muxerLock by the worker, which creates it, and by stopRecord, which stops and
	 * clears it. The worker's polling loop runs while it is non-null.
	 */
	private static MediaMuxerWrapper muxer;
	private static Object muxerLock = new Object();
	private static String status="";
	
	/**
	 * One listener is shared by the screen and audio encoders. When either encoder reports that it
	 * stopped, the recording flag is dropped.
	 */
	private static final MediaEncoder.MediaEncoderListener sMediaEncoderListener
		= new MediaEncoder.MediaEncoderListener() {
		
		@Override
		public final void onPrepared(final MediaEncoder encoder) {
			Log.v(RECORDER_SERVICE, "service onPrepared:encoder=" + encoder);
		}
		
		
		@Override
		public final void onStopped(final MediaEncoder encoder) {
			Log.v(RECORDER_SERVICE, "service onStopped:encoder=" + encoder);
			recording=false;
			status="finalizing...";
		}
	};

	
	 /**
	  * Set by the worker just before it posts a message. handleMessage shows this field and
	  * ignores the Bundle placed in the message.
	  */
	 String toastMessage="";
	 /**
	  * A Handler built with no Looper argument is bound to the thread that constructs the service,
	  * which is the main thread. The worker therefore sends it a message instead of showing a
	  * Toast from its own thread.
	  */
	 Handler messageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	 Context context = getApplicationContext();
	             Toast t=Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
	             t.show();
	        }
	    };
	    
    
	private MediaProjectionManager projectionManager;

    /**
     * Each binder call dereferences this reference, which points back at this service.
     */
    private final IBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped.
    }

    
    /**
     * Filled from the muxer on each polling tick. startRecord clears it, so it stays null until
     * the first tick of a new recording.
     */
    private String outputPath;
    private String fps="0";
    /**
     * durationText and sizeText together make the notification text. getRecordingDuration also
     * parses durationText back into a duration.
     */
    private String durationText="00:00";
    private String sizeText="0 KB";
    /**
     * Set by setDelay. A value above 1 shows the countdown overlay. Otherwise the worker simply
     * sleeps this many seconds before it starts.
     */
    private int countdownSeconds=0;
    private boolean recordMic=false;
    private boolean frontCamera=false;
    private boolean statusFrameBuffer=true;
    private String logPrefix="";
    private String bitrate;
    private String bitrateSound;
    private String frameRate;
    private String samplingRate;
    private int size;
    private int detectCPU=0;
    private boolean notificationEnabled=false;
    private boolean showTouches=false;
    Notification notification;
    private String logText="";
    private int audioChannel=1;
    
    /**
     * Scales by densityDpi / 160, the baseline density. For example, 110 dp at 480 dpi gives 110 *
     * 3 = 330 px.
     */
    public static float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    
    /**
     * The inverse of convertDpToPixel. For example, 330 px at 480 dpi gives 330 / 3 = 110 dp.
     */
    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Shows the recording notification with placeholder text; tapping it opens the stoprecorder
     * activity. updateNotification later replaces its text under the same ID.
     */
    public void startserviceForeground()
	{
		Intent notificationIntent = new Intent(this, stoprecorder.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		Notification notification  = new Notification.Builder(this)
		.setContentTitle(getString(R.string.notificationText))
		.setContentText("00:00 0Kb")
		.setSmallIcon(R.drawable.notifanim)
		.build();
		notification.contentIntent = pendingIntent;
		// When notificationEnabled is set, the notification is given minimum priority. The same
		// rule is applied in showActionBar and updateNotification.
		if (notificationEnabled)
			notification.priority= Notification.PRIORITY_MIN;
		startForeground(SCREENCAST_NOTIFICATION,notification);
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
		// The receiver is registered only while the camera overlay is open. unregisterReceiver
		// throws if it is not registered, so the exception is swallowed here.
		try
		{
			appContext.unregisterReceiver(mBroadcastReceiver);
		}catch(Exception re)
		{
		}
    }

    /**
     * Opened lazily in the preview surface callback. It is released whenever the overlay is closed
     * or rebuilt.
     */
    private Camera camera;

    @Override
    public IBinder onBind(Intent intent) {
    	Log.v("TAG", "onBind-> servicerecorderLollipop");
        return binder;
    }

	
	static int displayOrientation=0;

	/**
	 * Matches the camera preview to the current screen rotation. The front camera result is
	 * mirrored. Example: a front sensor at 270 degrees with the display at 90 gives (270 + 90) %
	 * 360 = 0, then (360 - 0) % 360 = 0. A back sensor at 90 degrees with the display at 0 gives
	 * (90 - 0 + 360) % 360 = 90.
	 */
	public static void setCameraDisplayOrientation(int cameraId, Camera camera) {
		android.hardware.Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = windowManager.getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - ((degrees + info.orientation) % 360))%360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		displayOrientation=result;
		camera.setDisplayOrientation(result);
	}

	/**
	 * With true, this registers the configuration receiver, inflates the preview window, places it
	 * and adds it to the window manager. With false, it releases the camera, unregisters the
	 * receiver and removes the window. Exceptions on the closing path are only printed.
	 */
	private void toggleCameraOverlay(boolean open)
	{
		if (open)
        {


        	IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			registerReceiver(mBroadcastReceiver, filter);
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			cameraOverlay = (LinearLayout) ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.camera_overlay, null);
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			final LayoutParams camparams;
			// In landscape the dp width and height are swapped, so a 110 x 135 dp portrait window
			// becomes 145 dp wide and 120 dp high, including the 10 dp padding.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				camparams = new LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				camparams.gravity = Gravity.TOP | Gravity.LEFT;
				// A stored position of exactly 0,0 means the overlay has not been placed yet, so
				// it is put near the bottom-right corner. Example: portrait 1080 x 1920 at 480 dpi
				// gives x = 1080 - 360 - 60 = 660 and y = 1920 - 435 - 120 = 1365. A window
				// dragged back to 0,0 is placed the same way.
				if (cameraX == 0 && cameraY == 0) {

					camparams.x = displaymetrics.widthPixels
							- (int) (convertDpToPixel(cameraHeightDp + 10,
									getBaseContext()))
							- (int) (convertDpToPixel(20, getBaseContext()));
					camparams.y = displaymetrics.heightPixels
							- (int) (convertDpToPixel(cameraWidthDp + 10,
									getBaseContext()))
							- (int) (convertDpToPixel(40, getBaseContext()));

				} else {
					camparams.x = cameraX;
					camparams.y = cameraY;

				}
				// The window is the preview size plus 10 dp, converted to pixels at the current
				// density.
				camparams.width = (int) (convertDpToPixel(cameraHeightDp + 10,
						getBaseContext()));
				camparams.height = (int) (convertDpToPixel(cameraWidthDp + 10,
						getBaseContext()));
				camparams.alpha = 50;
			} else {
				camparams = new LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				camparams.gravity = Gravity.TOP | Gravity.LEFT;
				if (cameraX == 0 && cameraY == 0) {

					camparams.x = displaymetrics.widthPixels
							- (int) (convertDpToPixel(cameraWidthDp + 10,
									getBaseContext()))
							- (int) (convertDpToPixel(20, getBaseContext()));
					camparams.y = displaymetrics.heightPixels
							- (int) (convertDpToPixel(cameraHeightDp + 10,
									getBaseContext()))
							- (int) (convertDpToPixel(40, getBaseContext()));

				} else {
					camparams.x = cameraX;
					camparams.y = cameraY;

				}
				camparams.width = (int) (convertDpToPixel(cameraWidthDp + 10,
						getBaseContext()));
				camparams.height = (int) (convertDpToPixel(cameraHeightDp + 10,
						getBaseContext()));
				camparams.alpha = 50;
			}

			cameraView = (VideoView) cameraOverlay
					.findViewById(R.id.myCameraView);
			cameraView.setAlpha(150);
			ImageView closepreview = (ImageView) cameraOverlay
					.findViewById(R.id.closepreview);
			// The close button tears the overlay down directly instead of through
			// toggleCameraOverlay(false). It also stops the recording, but only once the worker
			// has started the muxer.
			closepreview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try
                	{
                		appContext.unregisterReceiver(mBroadcastReceiver);
                		if (camera != null)
    					{
    	                	camera.stopPreview();
    	                	camera.release();
    	                	camera = null;
    					}
                		
                		if (cameraOverlay != null)windowManager.removeView(cameraOverlay);
                		if (recordingStarted)stopRecord();
                	}catch(Exception ie)
                	{
                		ie.printStackTrace();
                	}
				}
			});
			// Drags the overlay with the finger. On down, it records the window position and the
			// raw touch point. On move, the position becomes the start position plus the finger's
			// offset; for example, 660,1365 moved by -100,+50 becomes 560,1415. The new position
			// is saved in cameraX and cameraY, so a rebuilt overlay keeps it.
			cameraOverlay.setOnTouchListener(new View.OnTouchListener() {
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						initialX = camparams.x;
						initialY = camparams.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						camparams.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						camparams.y = initialY
								+ (int) (event.getRawY() - initialTouchY);
						cameraX = camparams.x;
						cameraY = camparams.y;
						windowManager.updateViewLayout(cameraOverlay, camparams);
						break;
					default:
						return false;
					}
					return true;
				}
			});
			// The camera is not opened here. previewCallback opens it when the surface reports its
			// size, which happens after the view is added below.
			previewHolder = cameraView.getHolder();
			previewHolder.addCallback(previewCallback);
			// Push-buffer surfaces were required for camera preview on early platform levels. The
			// transparent format lets screen content show around the preview.
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			previewHolder.setFormat(PixelFormat.TRANSPARENT);
			windowManager.addView(cameraOverlay, camparams);


        }
		else
		{
			// Each step checks for null, so closing when no overlay or camera exists still reaches
			// unregisterReceiver. The exception that call throws is printed.
			try{
				
            	if (camera != null)
            {
            	camera.stopPreview();
            	camera.release();
            	camera = null;
            	
            }
				appContext.unregisterReceiver(mBroadcastReceiver);
            	if (cameraOverlay != null)windowManager.removeView(cameraOverlay);
            	
            }catch(Exception ie)
            {
            	ie.printStackTrace();
            }
		}
	}
    	
    
    	/**
    	 * Passed to setCameraDisplayOrientation. It becomes the front camera's index, or 0 when
    	 * the fallback open is used.
    	 */
    	int cameraId=0;
    	int openedCameraId=0;
        // Opens the front camera if found, otherwise the default camera.
        private Camera openCamera() {
            Camera cam=null;
            int cameraCount=0;
        	try {
        		cameraCount=0;
                // The camera count and per-camera info are obtained through reflection. Any lookup
                // failure is logged by the catch blocks below and leaves cam null, so the fallback
                // open still runs.
                Class<?> cameraClass = Class.forName("android.hardware.Camera");
                Method getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");

                if (getNumberOfCameras != null) {
                    cameraCount = (Integer) getNumberOfCameras.invoke(null, (Object[])null);
                }
                Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
                Object cameraInfo = null;
                Field field = null;
                // Same value as Camera.CameraInfo.CAMERA_FACING_FRONT; it is compared against the
                // reflected facing field.
                final int CAMERA_FACING_FRONT = 1;

                if (cameraInfoClass != null) {
                    cameraInfo = cameraInfoClass.newInstance();
                }

                if (cameraInfo != null) {
                    field = cameraInfo.getClass().getField("facing");
                }
                Method getCameraInfoMethod = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);

                if (getCameraInfoMethod != null
                        && cameraInfoClass != null
                        && field != null) {
                    // The loop stops at the first front camera that opens.
                    for (int camIdx = 0; cam == null && camIdx < cameraCount; ++camIdx) {
                        // getCameraInfo overwrites the single reused cameraInfo object for each
                        // index before its facing field is read.
                        getCameraInfoMethod.invoke(null, camIdx, cameraInfo);
                        int facing = field.getInt(cameraInfo);
                        if (facing == CAMERA_FACING_FRONT) {
                            try {
                                Method cameraOpenMethod = cameraClass.getMethod("open", int.class);
                                if (cameraOpenMethod != null) {
                                    cam = (Camera) cameraOpenMethod.invoke(null, camIdx);
                                    openedCameraId=camIdx;
                                    cameraId=camIdx;
                                   
                                }
                            } catch (RuntimeException e) {
                            	Log.e(RECORDER_SERVICE, "Camera failed to open: " + e.getLocalizedMessage());
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
            	Log.e(RECORDER_SERVICE, "ClassNotFoundException" + e.getLocalizedMessage());
            } catch (NoSuchMethodException e) {
            	Log.e(RECORDER_SERVICE, "NoSuchMethodException" + e.getLocalizedMessage());
            } catch (NoSuchFieldException e) {
            	Log.e(RECORDER_SERVICE, "NoSuchFieldException" + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
            	Log.e(RECORDER_SERVICE, "IllegalAccessException" + e.getLocalizedMessage());
            } catch (InvocationTargetException e) {
            	Log.e(RECORDER_SERVICE, "InvocationTargetException" + e.getLocalizedMessage());
            } catch (InstantiationException e) {
            	Log.e(RECORDER_SERVICE, "InstantiationException" + e.getLocalizedMessage());
            } catch (SecurityException e) {
            	Log.e(RECORDER_SERVICE, "SecurityException" + e.getLocalizedMessage());
            }
        	// Camera.open() with no index opens the first back-facing camera. A failure is logged
        	// and null is returned, so callers must check for null.
        	if (cam==null)
			try {
            	cameraId=0;
				cam=Camera.open();
			} catch (RuntimeException e) {

				Log.e(RECORDER_SERVICE, "Camera failed to open: "
						+ e.getLocalizedMessage());


			}	
        	
            return cam;
        }
    
        
    private boolean recordingStarted=false;
    private boolean workerRunning=false;
    /**
     * The AIDL stub given to clients in onBind. Each method forwards to the matching method or
     * field of the service.
     */
    static final class ServiceBinder extends IservicerecorderLollipop.Stub {
        WeakReference<servicerecorderLollipop> serviceRef;
        ServiceBinder(servicerecorderLollipop service) {
            serviceRef = new WeakReference<servicerecorderLollipop>(service);
        }

		@Override
		public boolean isRecording()  {
			return serviceRef.get().getIsRecording();
		}

		@Override
		public void startRecord() {
			 serviceRef.get().startRecord();
		}

		@Override
		public boolean stopRecord()  {
			return serviceRef.get().stopRecord();
		}

		@Override
		public String getRecordingFileName() {
			return serviceRef.get().getRecordingFileName();
		}

		@Override
		public long getRecordingFps() {
			return serviceRef.get().getRecordingFps();
		}

		@Override
		public long getRecordingDuration() {
			return serviceRef.get().getRecordingDuration();
		}

		@Override
		public long getRecordingSize() {
			return serviceRef.get().getRecordingSize();
		}

		@Override
		public void fake() {
			// Do nothing			
		}

		@Override
		public void setFrameRate(String framRate) {
			 serviceRef.get().setFrameRate(framRate);
			
		}

		@Override
		public void setSize(int size) {
			 serviceRef.get().setSize(size);
			
		}

		@Override
		public void setBitrate(String bit) {
			 serviceRef.get().setBitrate(bit);
			
		}

		@Override
		public void setRecordMic(boolean recordMic) {
			 serviceRef.get().setRecordMic(recordMic);
			
		}

		@Override
		public boolean getStatusFrameBuffer()
		{
			return serviceRef.get().getStatusFrameBuffer();
		}

		@Override
		public int getDetectCPU()
		{
			return serviceRef.get().getDetectCPU();
		}

		@Override
		public String getCurrentLog()
		{
			return serviceRef.get().getCurrentLog();
		}

		@Override
		public void startForegroundService()
		{
			serviceRef.get().startserviceForeground();
		}

		@Override
		public void setDelay(int delay)
		{
			serviceRef.get().setDelay(delay);
		}

		@Override
		public void setNotif(boolean notif)
		{
			serviceRef.get().setNotification(notif);
		}

		@Override
		public void setFrontCamera(boolean frontcam)
		{
			serviceRef.get().setFrontCamera(frontcam);
		}

		@Override
		public void setFrontCameraSize(int width, int height) throws RemoteException {
			 serviceRef.get().setFrontCameraSize(width, height);
		}

		@Override
		public void setBitrateSound(String bitrate) throws RemoteException {
			 serviceRef.get().setBitrateSound(bitrate);
		}

		@Override
		public void setSamplingRate(String samplingRate) throws RemoteException {
			 serviceRef.get().setSamplingRate(samplingRate);
			
		}

		@Override
		public void setChannel(int channel) throws RemoteException {
			serviceRef.get().setChannel(channel);
		}

		@Override
		public void setTouches(boolean touches) throws RemoteException {
			serviceRef.get().setTouches(touches);
		}

		@Override
		public void showBar(boolean show) throws RemoteException {
			 serviceRef.get().showActionBar(show);
		}

		@Override
		public boolean isActionBarVisible() throws RemoteException {
			// Reads the field directly; showActionBar sets it and clears it.
			return serviceRef.get().actionBarVisible;
		}

		@Override
		public void toggleActionBar(boolean toggle) throws RemoteException {
			serviceRef.get().toggleActionBar(toggle);
		}
    }

    /**
     * Registered by toggleCameraOverlay(true), so it receives configuration changes only while the
     * camera overlay exists.
     */
    public BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){
		public void onReceive(Context context,final Intent intent){
		    // Recreate the camera overlay when the orientation changes
		    if(intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)){
		    	
		    	
		        // Both branches do the same teardown and rebuild and differ only in the log line.
		        // toggleCameraOverlay picks the landscape or portrait size and position itself.
		        if (getResources().getConfiguration().orientation
		                == Configuration.ORIENTATION_LANDSCAPE) {
		            // Landscape
		        	  Log.d(RECORDER_SERVICE,"LANDSCAPE");
		        	  
		        	 try
		             {
		         		
		         		if (camera != null)
		         		{

		                 	camera.stopPreview();
		                 	camera.release();
		                 	camera = null;

		         		}
		         		if (cameraOverlay!=null)windowManager.removeView(cameraOverlay);
		         		// toggleCameraOverlay(true) registers this receiver again, so it is
		         		// unregistered first.
		         		appContext.unregisterReceiver(mBroadcastReceiver);
		         		toggleCameraOverlay(true);
		             }catch(Exception ie)
		             {
		             	ie.printStackTrace();
		             }
		        	
		        	
		          
		        } else {
		            // Portrait
		        	  Log.d(RECORDER_SERVICE,"PORTRAIT");
		        	 try
		             {
		         		
		         		if (camera != null)
		         		{

		                 	camera.stopPreview();
		                 	camera.release();
		                 	camera = null;

		         		}
		         		if (cameraOverlay!=null)windowManager.removeView(cameraOverlay);
		         		
		         		appContext.unregisterReceiver(mBroadcastReceiver);
		         		toggleCameraOverlay(true);
		             }catch(Exception ie)
		             {
		             	ie.printStackTrace();
		             }
		        }
		    }
		}
	};
    private LinearLayout cameraOverlay;
    private VideoView cameraView;
    private SurfaceHolder previewHolder;
    int previewWidth;
    int previewHeight;
    /**
     * Set once a camera has been attached to the preview surface, and never cleared afterwards.
     */
    private boolean previewReady=false;
	private boolean previewRunning=false;

	/**
	 * Remember the dragged position of the camera overlay across rebuilds; 0,0 means the default
	 * corner.
	 */
	private int cameraX=0;
	private int cameraY=0;
	/**
	 * Preview size in dp. setFrontCameraSize changes it, and it is swapped in landscape.
	 */
	private int cameraWidthDp=110;
	private int cameraHeightDp=135;
	  SurfaceHolder.Callback previewCallback=new SurfaceHolder.Callback() {
		   
		   @Override
		   public void surfaceCreated(SurfaceHolder holder) {
		   }
		   
		   @Override
		   public void surfaceChanged(SurfaceHolder holder, int format,
		                                             int width, int height) {
			   
			   
			   // The camera is opened on the first surface change and kept on later ones. A
			   // failed open leaves it null.
			   if (camera == null) camera=openCamera();
			   // The orientation is applied before setPreviewDisplay and startPreview, and again
			   // on every surface change.
			   if (camera != null) setCameraDisplayOrientation(cameraId, camera);  
			   previewWidth = width;
		       previewHeight = height;
		       if (camera != null && previewHolder.getSurface() != null)
		   		{
			   		
			   		try
				   		{
				   			camera.setPreviewDisplay(previewHolder);
			   		}catch(Throwable t)
			   		{
			   			Log.e("Preview-surfaceCallback", "Exception in setPreviewDisplay()", t);
			   			Toast.makeText(servicerecorderLollipop.this, t.getMessage(), Toast.LENGTH_LONG).show();
			   		}
			   		// The flashmode preference maps 1 to auto, 2 to on, 3 to off and 4 to red-eye.
			   		// Any other value leaves the flash mode unchanged; a missing preference reads
			   		// as 1.
			   		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(servicerecorderLollipop.this);		
						String sflash = sharedPref.getString("flashmode","1");

						// Each parameter group is applied in its own try block. If setParameters
						// rejects an unsupported flash, scene, effect or focus mode, the settings
						// that follow are still tried.
						try
			   				{
			   					Camera.Parameters p=camera.getParameters();
				 	   			if (sflash.compareTo("1")==0)p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				 	   			if (sflash.compareTo("2")==0)p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				    			if (sflash.compareTo("3")==0)p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				    			if (sflash.compareTo("4")==0)p.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
			 					p.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
			 	    			camera.setParameters(p);
			   					
			   				}		
			   				catch(Exception r)
			   				{
			   					
			   				}
			   				try
				   			{
			   					Camera.Parameters pe=camera.getParameters();
				   			pe.setColorEffect(Camera.Parameters.EFFECT_NONE);		  
				   			camera.setParameters(pe);
			   				}catch(Exception re)
			   				{
			   					
			   				}	
			   				try
			   				{
				   				// Both branches request the same extended-depth-of-field focus
				   				// mode.
				   				if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
				   				{
					   			Camera.Parameters pa=camera.getParameters();
					   			try
					   			{
					   			pa.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
					   			camera.setParameters(pa);
					   			}catch(Exception re)
					   			{
					   				
					   			}
				   				}
				   				else
				   				{
				   					Camera.Parameters pa=camera.getParameters();
				   					try
				   					{
						   			pa.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
				   					
						   			camera.setParameters(pa);
				   					}catch(Exception re)
				   					{
				   						
				   					}
				   					
				   				}
			   				}catch(Exception rr)
			   				{
			   				}
			   				
			   				
			   				
			   			previewReady=true;
		   		} 	         
		   		
		   		// The preview starts on any surface change once previewReady is set, including
		   		// changes after the first one.
		   		if(previewReady)
		   		{
		   			
		   			if (camera != null)
		   			{
		   				camera.startPreview();
		   				previewRunning = true;
		   			}
		   		}

		   }
		   
		   @Override
		   public void surfaceDestroyed(SurfaceHolder holder) {

		   }
	  };


    private LinearLayout actionBarView;
    LinearLayout countdownView;
    private int actionBarX=0;
    private int actionBarY=0;
    private boolean actionBarVisible=false;
    public int mexitVal=-1;
    
    /**
     * countdownRemaining is decremented by the Handler runnable and polled by the worker thread to
     * end its wait.
     */
    Animation countdownAnimation;
    int countdownRemaining;
    TextView countdownText;
    
    /**
     * true gives a touchable layout at alpha 50. false adds FLAG_NOT_TOUCHABLE, so touches pass
     * through to whatever is under the bar. Both keep the stored actionBarX and actionBarY.
     * Nothing happens when the bar is not shown.
     */
    public void toggleActionBar(boolean hide)
    {
    	if (hide)
    	{
    		if (actionBarView != null)
        	{
	    	WindowManager.LayoutParams actionparams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
							
	    	actionparams.x = actionBarX; 
    		actionparams.y = actionBarY; 
    		actionparams.alpha = 50;
    		actionparams.gravity = Gravity.TOP | Gravity.LEFT;
    		windowManager.updateViewLayout(actionBarView, actionparams);
        	}
    	}
    	else
    	{
    		
    		if (actionBarView != null)
        	{
	    	WindowManager.LayoutParams actionparams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
							
	    	actionparams.x = actionBarX; 
    		actionparams.y = actionBarY; 
    		actionparams.alpha = 255;
    		actionparams.gravity = Gravity.TOP | Gravity.LEFT;
    		windowManager.updateViewLayout(actionBarView, actionparams);
        	}
    	}
    }
    /**
     * true puts the service in the foreground with a general notification that opens MainActivity,
     * and inflates the bar if it does not exist yet. false removes the notification with
     * stopForeground(true) and drops the bar, so the next show inflates a new one.
     */
    public void showActionBar(boolean on)
    {
    	if (on)
    	{
    		notification  = new Notification.Builder(appContext)
			.setContentTitle(getString(R.string.notificationTextgeneral))
			.setContentText("Screen Recorder")
			.setSmallIcon(R.drawable.recordservice)
			.build();
			Intent notificationIntent = new Intent(this, MainActivity.class);
				
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
			notificationIntent, 0);
			
			notification.contentIntent = pendingIntent;
			if (notificationEnabled)
				notification.priority= Notification.PRIORITY_MIN;
			startForeground(SCREENCAST_NOTIFICATION,notification);
			actionBarVisible=true;

    	// When the bar already exists, only the notification and the visible flag are refreshed.
    	if (actionBarView == null)
    	{
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			actionBarView = (LinearLayout) ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.action_bar, null);
		    final WindowManager.LayoutParams actionparams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
						
			actionparams.gravity = Gravity.TOP | Gravity.LEFT;
    		actionparams.x = actionBarX; 
    		actionparams.y = actionBarY; 
    		actionparams.alpha = 50;
        	ImageButton btnExit = (ImageButton) actionBarView.findViewById(R.id.btn_exit);
    		btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    
                	try
                	{
                		// Sends the close action as a local broadcast, then hides the bar and its
                		// notification.
                		LocalBroadcastManager.getInstance(servicerecorderLollipop.this).sendBroadcast(new Intent("com.dralatro.screenrecorder.activities.close"));
                		showActionBar(false);
                		
                	}catch(Exception ie)
                	{
                		ie.printStackTrace();
                	}
                	
                }
            });

    	ImageButton btn_record = (ImageButton) actionBarView.findViewById(R.id.btn_record);
    	btn_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	try
            	{
            		
            		LocalBroadcastManager.getInstance(servicerecorderLollipop.this).sendBroadcast(new Intent("com.dralatro.screenrecorder.activities.close"));
            		// Recording is started by launching the startrecorder activity, not by calling
            		// startRecord from here.
            		Intent startrecord = new Intent(getBaseContext(),startrecorder.class);
    		        startrecord.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        startActivity(startrecord);
            		
            	}catch(Exception ie)
            	{
            		ie.printStackTrace();
            	}
            	
            }
        });
    	ImageButton btn_setting = (ImageButton) actionBarView.findViewById(R.id.btn_setting);
    	btn_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	try
            	{
            		Intent preferences = new Intent(getBaseContext(), MainActivity.class);
            		preferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(preferences);
            	}catch(Exception ie)
            	{
            		ie.printStackTrace();
            	}
            	
            }
        });
    	ImageButton btn_mylibrary = (ImageButton) actionBarView.findViewById(R.id.btn_mylibrary);
    	btn_mylibrary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
            	try
            	{
            		Intent mlibrary = new Intent(getBaseContext(),Records.class);
            		mlibrary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(mlibrary);
            	}catch(Exception ie)
            	{
            		ie.printStackTrace();
            	}
            	
            }
        });

    	// Uses the same start-position-plus-finger-offset method as the camera overlay drag. The
    	// saved actionBarX and actionBarY are reused by toggleActionBar and by the next
    	// showActionBar.
    	ImageButton btn_move = (ImageButton) actionBarView.findViewById(R.id.btn_move);
    	btn_move.setOnTouchListener(new View.OnTouchListener() {
    		private int initialX;
    		private int initialY;
    		private float initialTouchX;
    		private float initialTouchY;

    		public boolean onTouch(View v, MotionEvent event) {
    			switch (event.getAction()) {

    			case MotionEvent.ACTION_DOWN:
    				try
    				{
    				initialX = actionparams.x;
    				initialY = actionparams.y;
    				initialTouchX = event.getRawX();
    				initialTouchY = event.getRawY();
    				break;
    				}catch(Exception ie)
    				{
    					break;
    				}
    				
    			case MotionEvent.ACTION_UP:
    				break;
    			case MotionEvent.ACTION_MOVE:
    				try
    				{
    				actionparams.x = initialX+ (int) (event.getRawX() - initialTouchX);
    				actionparams.y = initialY	+ (int) (event.getRawY() - initialTouchY);
    				actionBarX=actionparams.x;
        			actionBarY=actionparams.y;
        			windowManager.updateViewLayout(actionBarView, actionparams);
    				break;
    				}catch(Exception ie)
    				{
    					break;
    				}
    			default:
    				return false;
    			}
    			return true;
    		}
    	});

			windowManager.addView(actionBarView, actionparams);
    	}
    	}
    	else
    	{
    		stopForeground(true);
    		if (actionBarView != null)windowManager.removeView(actionBarView);
    		
			actionBarView=null;
			actionBarVisible=false;
    	}
    }
    
    public boolean getIsRecording() {
    	
    		return recording;
    		
    }

    /**
     * Stops the muxer and clears it under muxerLock. Clearing it ends the worker's polling loop,
     * and the worker then does the cleanup and saves the file. Exceptions are printed, and true is
     * returned whenever this returns, with or without an active recording.
     */
    public boolean stopRecord() {
    	boolean res=false;
        
    	
    	try {
        
        	Log.v(RECORDER_SERVICE, "Service stopRecord:sMuxer=" + muxer);
        	synchronized(muxerLock) {
        		if (muxer != null) {
        			muxer.stopRecording();
        			muxer = null;
        			
        		}
        	}
        }catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	res=true;
    	
    	return res;
    }
    
    /**
     * Rebuilds the notification text as "durationText - sizeText" and posts it under the shared
     * ID, which replaces the current one. The first tick shows "recording... - Starting", because
     * the text is refreshed only after the notification is posted.
     */
    public void updateNotification()
    {
    	try
		{
			String contentText = durationText+" - "+sizeText;
			notification  = new Notification.Builder(appContext)
			.setContentTitle(getString(R.string.notificationText))
			.setContentText(contentText)
			.setSmallIcon(R.drawable.notifanim)
			.build();
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, stoprecorder.class), 0);
			notification.contentIntent = pendingIntent;
			if (notificationEnabled)
				notification.priority= Notification.PRIORITY_MIN;
			NotificationManager mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.notify(SCREENCAST_NOTIFICATION, notification);
		}catch(Exception ie)
    	{
    		
    		ie.printStackTrace();
    	}
    }

    /**
     * The result is the recording flag read just after the worker thread starts. The worker sets
     * that flag only after the countdown and muxer start.
     */
    public boolean startRecord() {
    	
    	boolean res=false;
    	// workerRunning stays set until the worker below ends, so a second call meanwhile starts
    	// no second worker.
    	if (!recording && !workerRunning)
    	{
    		workerRunning=true;
    		// recordingStarted is cleared here and set by the worker once the muxer runs. The
    		// camera overlay close button stops the recording only if it is set. outputPath is
    		// cleared so a start that makes no file reports no earlier one.
    		recordingStarted=false;
    		outputPath=null;
    	
    		// showActionBar(false) calls stopForeground. Hiding the bar before
    		// startserviceForeground keeps that call from removing the recording notification.
    		if (actionBarVisible)showActionBar(false);
    		startserviceForeground();
    		
    		// The countdown runnable first fires after 1000 ms and then reschedules itself every
    		// second. Each tick decrements the counter, animates it and shows it until it reaches
    		// 0. Example: 3 shows 3, then 2, 1 and 0 at one, two and three seconds.
    		if (countdownSeconds>1)
    		{
    			countdownAnimation = AnimationUtils.loadAnimation(servicerecorderLollipop.this, R.anim.timer_scaleup_animation);
    			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    			countdownView = (LinearLayout) ((LayoutInflater) this
    					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    					.inflate(R.layout.count_down_timer, null);
    			countdownText = (TextView) countdownView.findViewById(R.id.countdownText);
    			countdownText.setText(String.valueOf(countdownSeconds));
    			LayoutParams countdownparams = new LayoutParams(
    					WindowManager.LayoutParams.WRAP_CONTENT,
    					WindowManager.LayoutParams.WRAP_CONTENT,
    					WindowManager.LayoutParams.TYPE_PHONE,
    					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
    					PixelFormat.TRANSLUCENT);	
    			
    			windowManager.addView(countdownView, countdownparams);
    			
    			countdownRemaining=countdownSeconds;
    			
    			final Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
    			  @Override
    			  public void run() {

    				  countdownRemaining--;
    				  countdownText.startAnimation(countdownAnimation);
			    	  countdownText.setText(String.valueOf(countdownRemaining));
    				  if (countdownRemaining> 0) {
    			    handler.postDelayed(this, 1000);
    			  }
    			  }
    			}, 1000);
    		}
    		
    		// The camera overlay opens here rather than in the worker, so the preview is already
    		// visible during the countdown.
    		if (frontCamera)toggleCameraOverlay(true);
    		
    		if (showTouches)
    		{
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    			{
    				// The setting is written only when it reads 0. A missing setting reads as the
    				// default 1 and is left as it is.
    				if (0==Settings.System.getInt(getContentResolver(),
    		                "show_touches",1))Settings.System.putInt(getContentResolver(),
    		                "show_touches",1);
    		    }
    		}
    		new Thread() {
    			
   			public void run() {
   				
   		    	 try {
   		    		 // With the countdown overlay, the worker polls countdownRemaining every 300
   		    		 // ms, so it starts within 300 ms of reaching 0. Without the overlay, it
   		    		 // sleeps countdownSeconds seconds: one second for a value of 1, none for 0.
   		    		 if (countdownSeconds>1)
   		    		 {
   		    			 while (countdownRemaining>0)
		    				{
		    					Thread.sleep(300);
		    				}
   		    		 }
   		    		 else
   		    		 {
   		    			 Thread.sleep(countdownSeconds*1000);
   		    		 }

   				} catch (InterruptedException tc) {
   					tc.printStackTrace();
   				}
   				 
   				 // countdownView is reset to null, so the next recording without a countdown
   				 // does not remove it a second time.
   				 if (countdownView != null){windowManager.removeView(countdownView);countdownView=null;}

	    			projectionManager  = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		        
		        	Log.v(RECORDER_SERVICE, "service startRecord:sMuxer=" + String.valueOf(muxer));
		        	synchronized(muxerLock) {
		        		// A new muxer is built only when none exists. If one is still set, the
		        		// polling loop below simply continues with it.
		        		if (muxer == null) {
		        			final int mIntentRecordCode = functions.mIntentRecordCode;
		        			{
		        				
		        				status="Recording...";
		        				// Uses the result code and data intent stored in functions' static
		        				// fields. getMediaProjection returns null when the result code is
		        				// not RESULT_OK; muxer then stays null, the polling loop is
		        				// skipped and the file check reports an error.
		        				MediaProjection mediaProjection = projectionManager.getMediaProjection(mIntentRecordCode, functions.mIntentRecord);		        					        				
				        		
				        		if (mediaProjection != null) {
				        		
				        			
				        			// The capture uses the display's current pixel size and
				        			// density, so the recording follows the orientation at the
				        			// moment it starts.
				        			DisplayMetrics metrics = getResources().getDisplayMetrics();
				        			int width = metrics.widthPixels;
				        			int height = metrics.heightPixels;
				        			int dpi = metrics.densityDpi;
				        			Log.v(RECORDER_SERVICE, "startRecording:");
				            	
					            	try {

						                // The encoders are not kept here; they are given the muxer
						                // when they are built. prepare has to come before
						                // startRecording.
						                muxer = new MediaMuxerWrapper(".mp4");   
						                new MediaScreenEncoder(muxer, sMediaEncoderListener,
						                	mediaProjection, width, height, dpi);
						                if (recordMic)new MediaAudioEncoder(muxer, sMediaEncoderListener);
					                        muxer.prepare();
					                        muxer.startRecording();
					                	
					                	recordingStarted=true;
					                   
					                	
					                } catch (final IOException e) {
					                	// muxer is cleared on failure, so the polling loop below
					                	// does not run.
					                	muxer=null;
					                	recording=false;
					                   
					                    Log.e(RECORDER_SERVICE, "service startRecord:", e);
					                    // The IOException path drops the notification at once. The
					                    // shared cleanup below still runs.
					                    stopForeground(true);
					                    
					                    
					                }
				 
				        			
				        		}
				        	
		        			
		        			}    
		        			
		        			
		        		}
		        	}
		        	
		        	
		        	
		        	
		        	
		        	// Taken after the countdown and the muxer start, so the countdown is not
		        	// counted in the elapsed time.
		        	final long startTime = System.currentTimeMillis();
		        	long elapsedTime;
		        	sizeText="Starting";
		           	durationText="recording...";
		           	
		        	// muxer is read here without the lock. Each tick refreshes outputPath, sets
		        	// recording, waits one second and updates the notification, then recomputes
		        	// the size text from the file length and the duration text from the elapsed
		        	// milliseconds.
		        	while (muxer!=null)
		        	{
		        		
		        		try
		        		{
		        		
		        			outputPath=muxer.getOutputPath();
		        			recording=true;
				        	Thread.sleep(1000);
				        	updateNotification();
				         	
				        	File myFile = new File(outputPath);
				        	try
				        	{
				        		sizeText=utils.getFileSize(myFile.length());
				        	}catch(Exception ie)
				        	{
				        	ie.printStackTrace();
				        	}
				        	
				    		elapsedTime = System.currentTimeMillis() - startTime;
				    		durationText=utils.getDurationFormat((int)elapsedTime);
							utils.stringToDuration(durationText);
		        		}catch(Exception ex)
		        		{
		        			// A failing tick is printed and the notification is removed, but the
		        			// loop keeps running while muxer is set.
		        			ex.printStackTrace();
		        			stopForeground(true);
		        		}
		        	}
		        	
		    		
		    		
		        	
		        	// Resets the system "show touches" setting after a recording that showed
		        	// touches.
		        	if( showTouches && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
					{
		    			Settings.System.putInt(appContext.getContentResolver(),
		    	        "show_touches",0);
		    		}
		        	
		        	recording=false;
		        	try
		             {
		        		// Closing is attempted even when no overlay was opened. Its own catch
		        		// prints the exception from unregisterReceiver.
		        		toggleCameraOverlay(false);
		           		
		         		// A null path is passed to the file check as an empty string, and a check
		         		// result of 0 is handled as a failed recording.
		         		String fileOutput="";
		         		if (outputPath!=null)fileOutput=outputPath;
		         		int success=utils.checkmyFile(fileOutput);
		         		if (success==0)
		        		{
		        			
		        			// The error path opens MainActivity, then has a short thread post a
		        			// message so the error toast is shown through messageHandler.
		        			Intent intent = new Intent(getBaseContext(), MainActivity.class);
		        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			startActivity(intent);
		        			toastMessage="Error during Record!";
		        			Thread tw = new Thread()
			                {
				                public void run()
				                {
				                    Message msg = new Message();
				                    Bundle bundle = new Bundle();                 
				                    bundle.putString("status", "ERROR");
				                    msg.obj = bundle;
				                    messageHandler.sendMessage(msg);
				                }
			                };
		                tw.start();
		        			
		       
		        		}
		        		else
		        		{
		        			try
		            		{
		        				File videoFile = new File(fileOutput);
		        				long fileSize = videoFile.length();

		        				// A zero-length file gets no toast, no MediaStore entry and no
		        				// Records screen.
		        				if (fileSize>0)
		        				{
		        					
		        					toastMessage=getString(R.string.success)+"\n"+fileOutput;
		        					Thread tw = new Thread()
					                {
						                public void run()
						                {
						                    Message msg = new Message();
						                    Bundle bundle = new Bundle();                 
						                    bundle.putString("status", "SUCCESS");
						                    msg.obj = bundle;
						                    messageHandler.sendMessage(msg);
						                }
					                };
				                tw.start();
					        
		        					
		        					// Six values are set, matching the capacity. DURATION comes
		        					// from getRecordingDuration, which parses the last polling
		        					// tick's durationText.
		        					ContentValues values = new ContentValues(6);
		        					values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());
		        					values.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
		        					values.put(MediaStore.Video.VideoColumns.DATA, fileOutput);
		        					values.put(MediaStore.Video.VideoColumns.SIZE, fileSize);
		        					values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
		        					values.put(MediaStore.Video.VideoColumns.DURATION, getRecordingDuration());
		        					getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		        					Intent intent = new Intent(getBaseContext(), Records.class);
		        					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        					startActivity(intent);
		        					}
		            		}catch(Exception ie)
		            		{
		            			ie.printStackTrace();
		            		}
		         		}

		             }catch(Exception ie)
		             {
		             	ie.printStackTrace();
		             }
		    	    finally {
		    	    	
		    	    	// Clearing workerRunning here, whether the cleanup succeeds or fails, lets
		    	    	// the next startRecord start a new worker.
		    	    	workerRunning=false;
		    	    	stopForeground(true);
		    	    }
		    	    stopForeground(true);
   		    	}
   	    	}.start();
   	    	res= recording;
   		
    	}
    	
    	
        return res;
    }
    

    
    
    /**
     * Null until the first polling tick of a recording, because startRecord clears it.
     */
    public String getRecordingFileName() {
    	return outputPath;
    }

    public long getRecordingFps() {
    	
    	return 0;
    }
    
    /**
     * Parses durationText with utils.stringToDuration and narrows the result to int before it is
     * returned as a long.
     */
    public long getRecordingDuration()
    {

    	return (int) utils.stringToDuration(durationText);

    }

    public long getRecordingSize()
    {

		return 0;

    }
    


 

	public void setSize(int size)
	{
		this.size=size;		
	}
	
	
	public void setFrameRate(String framerate)
	{
		this.frameRate=framerate;
	}
	
	public void setBitrate(String bitrate)
	{
		this.bitrate=bitrate;
	
	}
	
	public void setBitrateSound(String bitrate)
	{
		this.bitrateSound=bitrate;
	
	}
	
	public void setSamplingRate(String samplingRate)
	{
		this.samplingRate=samplingRate;
	}
	
	/**
	 * Turns a delay index into seconds. Indexes 0 to 9 give 1 to 10 seconds, and 10 to 13 give 15,
	 * 20, 25 and 30. Any other index gives 0. Example: index 10 gives a 15 second countdown, while
	 * index 0 gives 1 second, which is too short for the overlay, so the worker just sleeps one
	 * second.
	 */
	public void setDelay(int delay)
	{
		countdownSeconds=0;
		switch (delay)
		{
		case 0:
			countdownSeconds=1;
			break;
		case 1:
			countdownSeconds=2;
			break;
		case 2:
			countdownSeconds=3;
			break;
		case 3:
			countdownSeconds=4;
			break;
		case 4:
			countdownSeconds=5;
			break;
		case 5:
			countdownSeconds=6;
			break;
		case 6:
			countdownSeconds=7;
			break;
		case 7:
			countdownSeconds=8;
			break;
		case 8:
			countdownSeconds=9;
			break;
		case 9:
			countdownSeconds=10;
			break;
		case 10:
			countdownSeconds=15;
			break;
		case 11:
			countdownSeconds=20;
			break;
		case 12:
			countdownSeconds=25;
			break;
		case 13:
			countdownSeconds=30;
			break;
		}
	}
	
	public void setRecordMic(boolean mic)
	{
		this.recordMic=mic;
		
	}
	
	public boolean getStatusFrameBuffer()
	{
		return statusFrameBuffer;
		
	}
	
	public int  getDetectCPU()
	{
		
		return detectCPU;
		
	}
	
	public String getCurrentLog()
	{
		
		 return logPrefix+logText;
		
	}
	
	/**
	 * When true, the recording, progress and action bar notifications are built with minimum
	 * priority.
	 */
	public void setNotification(boolean notif)
	{
		notificationEnabled=notif;
		
	}
	
	/**
	 * When true, startRecord opens the camera overlay. openCamera still prefers a front camera
	 * either way.
	 */
	public void setFrontCamera(boolean fcam)
	{
		
		frontCamera=fcam;
		
	}

	/**
	 * Both values are in dp. toggleCameraOverlay adds 10 dp and swaps them in landscape.
	 */
	public void setFrontCameraSize(int width, int height)
	{
		cameraWidthDp=width;
		cameraHeightDp=height;
	}

	public void setChannel(int channel)
	{
		audioChannel=channel;
	}

	/**
	 * When true, startRecord turns on the system show_touches setting if it is off, and the worker
	 * turns it off after the recording.
	 */
	public void setTouches(boolean touches)
	{
		showTouches=touches;
	}

}
