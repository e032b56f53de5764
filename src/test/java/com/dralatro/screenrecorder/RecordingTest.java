/*
 * Robolectric tests that drive recording end to end. A start comes from the settings screen or the
 * floating bar and opens startrecorder. Host.consent answers the screen-capture request with a
 * fake projection. servicerecorderLollipop then records with Host's silent microphone and, in one
 * test, pass-through encoders. Tests wait on service state through Host.waitFor. They stop by
 * stopRecord, the notification, the camera overlay or a new launch, then check that Records is
 * started and the file, MediaStore entry and toasts. Others cover the countdown, the camera
 * overlay, show_touches and the minimal-mode bar.
 */
package com.dralatro.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	servicerecorderLollipop service;
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		service = Host.boot();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A delay index of 0 lets record() start without a countdown; countsDownBeforeRecording
		// sets 1 itself.
		prefs.edit().putInt("prefDelay", 0).commit();
	}

	/**
	 * Opens startrecorder, as the bar's record button does, and consents.
	 */
	void record() {
		// After setup, startrecorder has asked for screen-capture consent. RESULT_OK with the
		// projection lets it hand over to the service and finish.
		Activity starter = Robolectric.buildActivity(startrecorder.class).setup().get();
		Host.idle();
		Host.consent(starter, Activity.RESULT_OK);
		assertTrue(starter.isFinishing());
	}

	void stopAndWait() throws Exception {
		// stopped before its first sample, a recording is an empty file, which is not kept
		Host.waitFor(() -> new File(service.getRecordingFileName()).length() > 0);
		// stopRecord leads to Records being started, and Host.started drains started intents until
		// it sees Records, failing after ten seconds.
		service.stopRecord();
		Host.started(Records.class);
		// the worker has ended, so the service takes a new start
		Host.waitFor(() -> shadowOf(service).isForegroundStopped());
	}

	/**
	 * position indexes the spinner's own entries.
	 */
	static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
	}

	@Test
	public void recordsFromTheSettingsScreen() throws Exception {
		final Map<String, MediaFormat> formats = new HashMap<String, MediaFormat>();
		// Both encoders copy input straight to output. onConfigured keeps the format each MIME
		// type was configured with, so the test can read back the width, rate and bit rates the
		// service asked for.
		for (final String mime : new String[] { "video/avc", "audio/mp4a-latm" })
			ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(8192, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
				public void process(ByteBuffer in, ByteBuffer out) {
					out.put(in);
				}

				public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
					formats.put(mime, format);
				}
			}));
		Activity main = Host.launch();
		// The checks below expect these positions to give 20 fps, half the display size, 1000000
		// bps video, and 16000 Hz, 2 channels and 64000 bps audio.
		select(main, R.id.spinnerFrameRate, 2);
		select(main, R.id.spinnerSize, 2);
		select(main, R.id.spinnerBitrate, 1);
		select(main, R.id.spinnerSamplingRate, 1);
		select(main, R.id.spinnerChannel, 1);
		select(main, R.id.spinnerBitrateSound, 2);
		// an emptied camera size field keeps the service's size
		((EditText) main.findViewById(R.id.editFrontSizeX)).setText("");
		main.findViewById(R.id.recordButton).performClick();
		// The record button vibrates for 40 ms before asking for consent.
		assertEquals(40, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Host.consent(main, Activity.RESULT_OK);
		assertTrue(main.isFinishing());

		Host.waitFor(() -> service.getIsRecording());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(stoprecorder.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification shows elapsed time and size, so within its first ten seconds
		// the text matches 00:00:0N - N KB.
		Host.waitFor(() -> notifications.getActiveNotifications().length > 0
				&& notifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TEXT).matches("00:00:0\\d - \\d+ KB"));

		DisplayMetrics metrics = service.getResources().getDisplayMetrics();
		MediaFormat video = formats.get("video/avc");
		// Each side is half the display's, with bit 0 cleared to make it even: a width of 1078
		// gives 539, then 538.
		assertEquals(metrics.widthPixels / 2 & ~1, video.getInteger(MediaFormat.KEY_WIDTH));
		assertEquals(metrics.heightPixels / 2 & ~1, video.getInteger(MediaFormat.KEY_HEIGHT));
		assertEquals(20, video.getInteger(MediaFormat.KEY_FRAME_RATE));
		assertEquals(1000000, video.getInteger(MediaFormat.KEY_BIT_RATE));
		MediaFormat audio = formats.get("audio/mp4a-latm");
		assertEquals(16000, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
		assertEquals(2, audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
		assertEquals(64000, audio.getInteger(MediaFormat.KEY_BIT_RATE));

		stopAndWait();
		// The saved path must also be the DATA column of the first MediaStore insert. The success
		// toast, string then newline then path, can come later, so it is awaited.
		String path = service.getRecordingFileName();
		assertTrue(path.startsWith(utils.directoryApp) && path.endsWith(".mp4"));
		assertTrue(new File(path).length() > 0);
		assertEquals(path, Host.media.get(0).getAsString(MediaStore.Video.VideoColumns.DATA));
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.success) + "\n" + path, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedConsentRecordsNothing() throws Exception {
		// Refusal shows permdenied and keeps MainActivity open. No foreground notification is
		// posted and nothing records.
		Activity main = Host.launch();
		main.findViewById(R.id.recordButton).performClick();
		Host.consent(main, Activity.RESULT_CANCELED);
		assertEquals(app.getString(R.string.permdenied), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(service).getLastForegroundNotification());
		assertFalse(service.getIsRecording());
	}

	@Test
	public void stopsFromTheNotification() throws Exception {
		record();
		Host.waitFor(() -> service.getIsRecording());
		// A settings screen opened mid-recording tags its button with stopRecordText. After the
		// stop, 500 ms of main-looper time lets the tag return to Record.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();
		TextView button = main.findViewById(R.id.recordButton);
		assertEquals(app.getString(R.string.stopRecordText), button.getTag());

		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification's saved intent opens stoprecorder, which stops the recording and
		// finishes.
		Activity stopper = Robolectric.buildActivity(stoprecorder.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Host.idle();
		assertTrue(stopper.isFinishing());
		Host.started(Records.class);
		assertFalse(service.getIsRecording());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(app.getString(R.string.Record), button.getTag());
	}

	@Test
	public void countsDownBeforeRecording() throws Exception {
		// With index 1 the overlay counts from "2". Each second of main-looper time lowers it. The
		// 500 ms real sleep checks that recording has not begun while the count shows. One more
		// second removes the overlay and recording starts.
		prefs.edit().putInt("prefDelay", 1).commit();
		record();
		TextView count = Host.window(R.id.countdownText).findViewById(R.id.countdownText);
		assertEquals("2", count.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", count.getText().toString());
		Thread.sleep(500);
		assertFalse(service.getIsRecording());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor(() -> service.getIsRecording());
		assertNull(Host.window(R.id.countdownText));
		stopAndWait();

		// then one without the countdown
		prefs.edit().putInt("prefDelay", 0).commit();
		record();
		Host.waitFor(() -> service.getIsRecording());
		stopAndWait();
	}

	@Test
	public void aStartWithoutScreenCaptureIsAnError() throws Exception {
		record();
		Host.waitFor(() -> service.getIsRecording());
		stopAndWait();
		// Clearing the consent result kept in functions.mIntentRecord makes startRecord fail.
		// MainActivity opens with an error toast, and no second MediaStore entry is added.
		functions.mIntentRecord = null;
		service.startRecord();
		Host.started(MainActivity.class);
		Host.waitFor(() -> "Error during Record!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Host.media.size());
	}

	@Test
	public void delayChoicesGiveTheirSeconds() throws Exception {
		// countdownSeconds is private, so it is read by reflection. Index i of string_delay must
		// read as those seconds plus " s".
		Field seconds = servicerecorderLollipop.class.getDeclaredField("countdownSeconds");
		seconds.setAccessible(true);
		String[] delays = app.getResources().getStringArray(R.array.string_delay);
		for (int i = 0; i < delays.length; i++) {
			service.setDelay(i);
			assertEquals(delays[i], seconds.get(service) + " s");
		}
	}

	@Test
	public void showsTheFrontCameraDuringTheRecording() throws Exception {
		// checkFront shows a camera overlay window. A 30 px drag in x moves the window's x by 30.
		// Its close button removes the overlay and stops the recording, which starts Records.
		prefs.edit().putBoolean("checkFront", true).putString("edY", "").commit();
		record();
		View overlay = Host.window(R.id.myCameraView);
		assertNotNull(overlay);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		int x = params.x;
		long now = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 10, 0));
		assertEquals(x + 30, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);

		Host.waitFor(() -> service.getIsRecording());
		overlay.findViewById(R.id.closepreview).performClick();
		assertNull(Host.window(R.id.myCameraView));
		Host.started(Records.class);
		assertFalse(service.getIsRecording());
	}

	Camera camera() throws Exception {
		Field camera = servicerecorderLollipop.class.getDeclaredField("camera");
		camera.setAccessible(true);
		return (Camera) camera.get(service);
	}

	@Test
	public void cameraPreviewKeepsOneCameraAndOneReceiver() throws Exception {
		// Camera 0 is registered as front-facing, and the finally block clears it so later tests
		// do not see it.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		try {
			prefs.edit().putBoolean("checkFront", true).commit();
			record();
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((VideoView) Host.window(R.id.myCameraView).findViewById(R.id.myCameraView)).getFakeSurfaceHolder();
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 110, 135);
			Camera first = camera();
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 120, 150);
			// A second surface change either keeps the same camera or has released the first one,
			// so one camera is held at a time.
			assertTrue(first == camera() || shadowOf(first).isReleased());

			// Two configuration-change broadcasts must leave exactly one receiver registered and
			// the overlay still shown.
			Intent rotated = new Intent(Intent.ACTION_CONFIGURATION_CHANGED);
			for (int turn = 0; turn < 2; turn++) {
				app.sendBroadcast(rotated);
				Host.idle();
			}
			assertEquals(1, shadowOf(app).getReceiversForIntent(rotated).size());
			assertNotNull(Host.window(R.id.myCameraView));
			Host.waitFor(() -> service.getIsRecording());
			stopAndWait();
		} finally {
			ShadowCamera.clearCameraInfo();
		}
	}

	@Test
	public void showsTouchesDuringTheRecording() throws Exception {
		// Recording with checkTouches turns show_touches from 0 to 1, and stopping puts it back to
		// 0.
		Settings.System.putInt(app.getContentResolver(), "show_touches", 0);
		prefs.edit().putBoolean("checkTouches", true).commit();
		record();
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches"));
		Host.waitFor(() -> service.getIsRecording());
		stopAndWait();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches"));
	}

	static int barFlags() {
		return ((WindowManager.LayoutParams) Host.window(R.id.btn_record).getLayoutParams()).flags;
	}

	@Test
	public void minimalModeShowsAndHidesTheBar() throws Exception {
		// Checking minimal shows the bar window and finishes the screen. The foreground
		// notification then opens MainActivity instead of stoprecorder.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Host.idle();
		first.get().findViewById(R.id.checkMinimal).performClick();
		assertNotNull(Host.window(R.id.btn_record));
		assertTrue(first.get().isFinishing());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		first.pause().stop().destroy();

		// While a settings screen is resumed, the bar ignores touches; once paused it takes them
		// again. Unchecking minimal removes the bar.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		Host.idle();
		assertTrue((barFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
		second.pause();
		assertEquals(0, barFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		second.resume();
		CheckBox minimal = second.get().findViewById(R.id.checkMinimal);
		assertTrue(minimal.isChecked());
		minimal.performClick();
		assertNull(Host.window(R.id.btn_record));
	}

	@Test
	public void barButtonsOpenTheScreensAndExit() throws Exception {
		// In minimal mode the launcher starts no screen and shows the bar instead. Dragging
		// btn_move 20 px down leaves the bar's y at 20.
		prefs.edit().putBoolean("checkMinimal", true).commit();
		assertNull(Host.launch());
		View bar = Host.window(R.id.btn_record);
		long now = SystemClock.uptimeMillis();
		View move = bar.findViewById(R.id.btn_move);
		move.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		move.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 25, 0));
		assertEquals(20, ((WindowManager.LayoutParams) bar.getLayoutParams()).y);

		// Settings opens MainActivity and library opens Records. Exit finishes the open Records
		// and removes the bar.
		bar.findViewById(R.id.btn_setting).performClick();
		Host.started(MainActivity.class);
		bar.findViewById(R.id.btn_mylibrary).performClick();
		Activity library = Robolectric.buildActivity(Records.class, Host.started(Records.class)).setup().get();
		bar.findViewById(R.id.btn_exit).performClick();
		Host.idle();
		assertTrue(library.isFinishing());
		assertNull(Host.window(R.id.btn_record));
	}

	@Test
	public void barRecordsAndLaunchStopsTheRecording() throws Exception {
		prefs.edit().putBoolean("checkMinimal", true).commit();
		Host.launch();
		// The bar's record button opens startrecorder, and the bar is hidden while recording.
		Host.window(R.id.btn_record).findViewById(R.id.btn_record).performClick();
		Activity starter = Host.follow();
		assertTrue(starter instanceof startrecorder);
		Host.consent(starter, Activity.RESULT_OK);
		Host.waitFor(() -> service.getIsRecording());
		assertNull(Host.window(R.id.btn_record));

		// Launching while recording stops it, so Records is started, starts no screen and brings
		// the bar back.
		assertNull(Host.launch());
		assertNotNull(Host.window(R.id.btn_record));
		Host.started(Records.class);
		assertFalse(service.getIsRecording());
	}
}
