package com.dralatro.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for the start and the tests: the mounted storage, the service that binds
 * create, the launcher, and the activities that the app starts.
 */
final class Host {

	/**
	 * What the app added to the MediaStore.
	 */
	static final List<ContentValues> media = new ArrayList<ContentValues>();

	/**
	 * The MediaStore as the app's target platform keeps it: it takes the file's path (DATA).
	 */
	static final ContentProvider mediaStore = new ContentProvider() {
		// The provider only has to exist for the resolver to accept it, so creation always
		// succeeds.
		public boolean onCreate() {
			return true;
		}

		// Each insert is kept in order and gets its own id from the list's size, e.g. the first is
		// ".../1" and the second ".../2".
		public Uri insert(Uri uri, ContentValues values) {
			media.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(media.size()));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	};

	/**
	 * Runs before every test: the static state here outlives a test, so it is all set afresh.
	 */
	static servicerecorderLollipop boot() {
		// what the app sends over HTTP goes to a closed port of this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's folder has to exist before anything lists or writes it.
		new java.io.File(utils.directoryApp).mkdirs();
		// The list is static, so without this a test would see the rows of the tests before it.
		media.clear();
		// Registered under the "media" authority, so the app's MediaStore inserts land in the
		// provider above.
		ShadowContentResolver.registerProviderInternal("media", mediaStore);
		// a microphone that gives silence at about the pace of a real one
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// The interrupt flag is restored so the recording thread can still see that it
					// was asked to end.
					Thread.currentThread().interrupt();
				}
				// Every read reports a full buffer, like a microphone that never runs short.
				return size;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		servicerecorderLollipop service = Robolectric.setupService(servicerecorderLollipop.class);
		// Any bindService for this component gets this service's binder, so screens and tests
		// share one instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, servicerecorderLollipop.class), service.onBind(null));
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens appStarter as the launcher does, then the screen it starts.
	 */
	static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(appStarter.class, launcher).setup();
		idle();
		return follow();
	}

	/**
	 * Opens the activity the app started last, or null.
	 */
	static Activity follow() throws Exception {
		// Taking the intent removes it from the queue, so a second call does not reopen the same
		// screen.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		// Only the app's own classes can be built here; other components make Class.forName throw.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return activity;
	}

	/**
	 * Answers the screen-capture consent that the activity asked for.
	 */
	static void consent(Activity activity, int resultCode) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A start for result is queued in both lists. Draining the plain one keeps follow() and
		// started() from picking up the consent request.
		shadowOf(activity).getNextStartedActivity();
		Binder projection = new Binder();
		// The descriptor lets a local-interface lookup on the binder return a projection object in
		// this process.
		projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
		Bundle extras = new Bundle();
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
		// Goes through the activity's onActivityResult, the way a system consent screen would
		// answer.
		shadowOf(activity).receiveResult(request, resultCode, new Intent().putExtras(extras));
		idle();
	}

	/**
	 * Lets the main looper run with the clock until the condition holds, for at most ten seconds.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The limit runs on the wall clock, because the looper's clock only moves when it is told
		// to.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The real sleep lets worker threads move forward. Advancing the looper by the same 50
			// ms runs the delayed main-thread work that is now due.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	/**
	 * Runs a program of this machine and returns what it printed.
	 */
	static String run(String... command) throws Exception {
		// Errors are merged into the output, so they show in the returned text. The output is read
		// in full before waiting, so a full pipe cannot stall the program.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = utils.convertStreamToString(process.getInputStream());
		process.waitFor();
		return out;
	}

	/**
	 * The streams and duration of a media file, as ffprobe gives them.
	 */
	static String probe(String file) throws Exception {
		// With "csv=p=0" each stream's type is printed on its own line with no section names, then
		// the duration.
		return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", file);
	}

	/**
	 * Waits until the app started an activity of the screen, and returns its intent.
	 */
	static Intent started(Class<? extends Activity> screen) throws Exception {
		// A one-element array, because the lambda can only change what a final reference points
		// to.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains every started intent and keeps the last match, so other starts in between are
			// lost.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
					found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The window that holds the view, or null.
	 */
	static View window(int id) {
		// Lists the views added through the window manager, that is, the overlays the service
		// shows.
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE));
		for (View view : windows.getViews())
			if (view.findViewById(id) != null)
				return view;
		return null;
	}
}
