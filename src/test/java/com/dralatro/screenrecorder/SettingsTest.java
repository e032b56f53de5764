/*
 * Robolectric tests of startup and of the settings on MainActivity. The first checks that
 * appStarter hands over to MainActivity, finishes, and leaves an executable ffmpeg file in the
 * app's files. The second changes spinners, a checkbox and a text field, checks what lands in the
 * default SharedPreferences, then builds a fresh MainActivity and expects every widget restored.
 */
package com.dralatro.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.boot();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void launchOpensSettingsAndCloses() throws Exception {
		ActivityController<appStarter> starter = Robolectric.buildActivity(appStarter.class).setup();
		Host.idle();
		// Whatever Host.follow() returns must be MainActivity, while the launcher itself is
		// finishing.
		Activity front = Host.follow();
		assertTrue(front instanceof MainActivity);
		assertTrue(starter.get().isFinishing());
		// Startup must leave a file named ffmpeg in the app's files directory with its executable
		// bit set.
		assertTrue(front.getFileStreamPath("ffmpeg").canExecute());
	}

	@Test
	public void changesAreSavedAndComeBack() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Host.idle();
		MainActivity main = first.get();
		((Spinner) main.findViewById(R.id.spinnerFrameRate)).setSelection(2);
		((Spinner) main.findViewById(R.id.spinnerChannel)).setSelection(1);
		Host.idle();
		// The frame rate is saved as the selected position, an int, and is checked only after
		// Host.idle().
		assertEquals(2, prefs.getInt("prefFrameRate", -1));
		main.findViewById(R.id.checkSound).performClick();
		// The sound checkbox is saved on click, since this check comes before any lifecycle
		// change.
		assertFalse(prefs.getBoolean("checkSound", true));
		((EditText) main.findViewById(R.id.editFrontSizeX)).setText("150");
		// The channel and the width text are only required to be saved once the screen has been
		// paused, stopped and destroyed.
		first.pause().stop().destroy();
		assertEquals("150", prefs.getString("edX", null));
		assertEquals(1, prefs.getInt("prefChannel", -1));

		// A new instance must read every value back into its widgets: position 2, position 1,
		// unchecked, and the text 150.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerFrameRate)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerChannel)).getSelectedItemPosition());
		assertFalse(((CheckBox) again.findViewById(R.id.checkSound)).isChecked());
		assertEquals("150", ((EditText) again.findViewById(R.id.editFrontSizeX)).getText().toString());
	}
}
