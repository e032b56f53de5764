/*
 * Robolectric tests that bring up the app's screens and check their visible effects: a local close
 * broadcast, the recorder error dialog, the video player, the about and preference screens, the
 * rate prompt and the launch-time stats request. setUp calls Host.boot() first and keeps the
 * application and its default SharedPreferences, which the tests read after driving widgets.
 * Screens are built with Robolectric.buildActivity, and results are checked through shadows of
 * dialogs, views and started intents.
 */
package com.dralatro.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.boot();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void closeBroadcastClosesTheScreens() {
		// The cut and add-audio screens are built with this intent, so it carries a file path and
		// its directory, both under utils.directoryApp, in the FILE and DIRECTORY extras.
		Intent video = new Intent().putExtra("FILE", utils.directoryApp + "a.mp4").putExtra("DIRECTORY", utils.directoryApp);
		Activity[] screens = { Robolectric.buildActivity(MainActivity.class).setup().get(),
				Robolectric.buildActivity(Records.class).setup().get(),
				Robolectric.buildActivity(activity_cut_video.class, video).setup().get(),
				Robolectric.buildActivity(activity_add_audio_track.class, video).setup().get() };
		// The close action goes through LocalBroadcastManager, so each of the four screens must
		// register for it locally to end up finishing.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dralatro.screenrecorder.activities.close"));
		Host.idle();
		// The class's simple name is the assertion message, so a failure names the screen that
		// stayed open.
		for (Activity screen : screens)
			assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
	}

	@Test
	public void errorDialogShowsTheServiceLog() {
		Robolectric.buildActivity(errordialog.class).setup();
		Host.idle();
		// The shadow keeps the most recently shown AlertDialog, which here is the one the error
		// screen opened during setup.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("RECORDER ERROR", shadowOf(dialog).getTitle().toString());
		String text = ((TextView) shadowOf(dialog).getView().findViewById(R.id.txtDescription)).getText().toString();
		assertTrue(text.startsWith("Your phone is rooted but screencast can't record screen."));
		// a rotation restores the dialog before the service is bound again, as here
		errordialog restored = Robolectric.buildActivity(errordialog.class).create().get();
		// This instance was only created, not started, yet dialog id 2 must still give an
		// AlertDialog.
		assertTrue(restored.onCreateDialog(2) instanceof AlertDialog);
	}

	@Test
	public void playerPlaysTheGivenVideo() {
		String url = "file://" + utils.directoryApp + "a.mp4";
		Activity player = Robolectric.buildActivity(playerstatic.class, new Intent().putExtra("urltoview", url)).setup().get();
		VideoView video = player.findViewById(R.id.surface_view);
		// The VideoView shadow records the URI it was given, so this proves the urltoview extra is
		// passed on unchanged.
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void aboutAndPreferences() {
		Activity about = Robolectric.buildActivity(aboutcls.class).setup().get();
		// The about screen's content root holds the about string in its first child, a TextView.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.about), text.getText().toString());
		PreferenceActivity preferences = Robolectric.buildActivity(preferencesFilter.class).setup().get();
		((CheckBoxPreference) preferences.findPreference("LollipopExe")).setChecked(true);
		((ListPreference) preferences.findPreference("flashmode")).setValue("3");
		// Setting a ListPreference value writes it to the default SharedPreferences as a String,
		// which is why getString is used.
		assertEquals("3", prefs.getString("flashmode", null));
		Intent video = new Intent().putExtra("FILE", utils.directoryApp + "a.mp4").putExtra("DIRECTORY", utils.directoryApp);
		// Both screens read the LollipopExe box checked above, so their lollipopExe and
		// useLollipop fields must now be true.
		assertTrue(Robolectric.buildActivity(activity_cut_video.class, video).setup().get().lollipopExe);
		assertTrue(Robolectric.buildActivity(activity_add_audio_track.class, video).setup().get().useLollipop);
	}

	@Test
	public void ratePromptAsksOnceAtTheThreshold() {
		for (int launch = 1; launch <= 4; launch++)
			Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rateTitle), shadowOf(rate).getTitle().toString());
		// A positive answer must start an activity whose data is the app's market details address.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.dralatro.screenrecorder", market.getDataString());
		// Clearing the shadow's latest dialog means the null check below sees only a dialog from
		// the sixth launch, proving the prompt is not asked again.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void statsSendsOneGetOnTheFirstLaunch() throws Exception {
		// The handler runs on the server's threads while the test polls from its own, so the list
		// must take concurrent use.
		List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// the server stands as the proxy for the stats host
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			Robolectric.buildActivity(MainActivity.class).setup();
			Host.waitFor(() -> requests.size() == 1);
			assertEquals("GET http://stats.example/setup.php?soft=screenrecorder", requests.get(0));
			// A second launch follows; since the next wait expects exactly two requests and the
			// second must be /ping, this launch must send nothing.
			Robolectric.buildActivity(MainActivity.class).setup();

			stats direct = new stats();
			direct.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
			direct.execute();
			Host.waitFor(() -> requests.size() == 2);
			assertEquals("GET /ping", requests.get(1));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
