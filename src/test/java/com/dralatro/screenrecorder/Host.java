package com.dralatro.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Android's part for the start and the tests: the mounted storage, the service that binds
 * create, the launcher, and the activities that the app starts.
 */
final class Host {

	static servicerecorderLollipop boot() {
		// what the app sends over HTTP goes to a closed port of this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new java.io.File(utils.directoryApp).mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		servicerecorderLollipop service = Robolectric.setupService(servicerecorderLollipop.class);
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
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return activity;
	}
}
