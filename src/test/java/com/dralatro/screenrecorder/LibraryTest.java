/*
 * Robolectric tests for the Records library screen and for the formatting and naming helpers in
 * utils. Each test boots Host and empties the app folder. It writes files with chosen modification
 * times through file(), then opens Records. The list is read back through its adapter with
 * names(). act() drives a row: it taps the row and picks an item from the actions dialog.
 * Confirmation dialogs are reached through confirm().
 */
package com.dralatro.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	Application app;

	@Before
	public void setUp() {
		// Host.boot must come first: it mounts storage and creates utils.directoryApp, so
		// listFiles below gets a folder to read instead of null.
		Host.boot();
		app = RuntimeEnvironment.getApplication();
		// Deleting each entry makes every test start from only the files it writes itself.
		for (File file : new File(utils.directoryApp).listFiles())
			file.delete();
		// as the settings screen makes it
		new File(utils.directoryThumbs).mkdirs();
	}

	/**
	 * The text's length sets the size the row shows, and modified, in milliseconds since the
	 * epoch, sets the list order.
	 */
	static File file(String name, String text, long modified) throws Exception {
		File file = new File(utils.directoryApp, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		// The time is set after close, because writing the file would overwrite an earlier one.
		file.setLastModified(modified);
		return file;
	}

	/**
	 * The loop rechecks the adapter, so a screen with no adapter yields an empty list.
	 */
	static List<String> names(Records library) {
		List<String> names = new ArrayList<String>();
		ListView list = library.getListView();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((Record) list.getAdapter().getItem(i)).getName());
		return names;
	}

	static Records open() {
		return Robolectric.buildActivity(Records.class).setup().get();
	}

	/**
	 * Taps the row and chooses the action.
	 */
	static void act(Records library, int row, int action) {
		// clickOnItem picks by index in R.array.actionRecords: the tests use 0 play, 1 cut, 2 add
		// audio, 3 share and 4 remove.
		shadowOf(library.getListView()).performItemClick(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/**
	 * This is the confirmation layout, with txtName, btnYes and btnNo.
	 */
	static View confirm() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void listsTheRecordingsNewestFirst() throws Exception {
		// config.dat and record_tmp.mp4 carry the newest times, yet only the two other .mp4 names
		// are expected, so those names are left out whatever their time.
		file("old.mp4", "0123456789", 1000000000000L);
		file("new.mp4", "0123", 1700000000000L);
		file("config.dat", "", 1800000000000L);
		file("record_tmp.mp4", "", 1800000000000L);
		Records library = open();
		assertEquals(List.of("new.mp4", "old.mp4"), names(library));
		assertEquals(utils.directoryApp, ((TextView) library.findViewById(R.id.textViewSubHeaderTile)).getText().toString());

		View row = library.getListView().getAdapter().getView(1, null, library.getListView());
		assertEquals("old.mp4", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		// old.mp4 holds 10 bytes, and sizes are rounded down to whole KB, so it shows 0.
		assertEquals("Size: 0 KB", ((TextView) row.findViewById(R.id.centerText)).getText().toString());
		// Only the year and month are fixed, since day and time depend on the machine's time zone.
		assertTrue(((TextView) row.findViewById(R.id.bottomtext)).getText().toString().matches("Date: 2001/09/\\d\\d \\d\\d:\\d\\d"));
		assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);

		// The click marks row 1 as selected, so the next getView paints it 0x64C75B5A and the
		// actions dialog opens.
		shadowOf(library.getListView()).performItemClick(1);
		row = library.getListView().getAdapter().getView(1, null, library.getListView());
		assertEquals(0x64C75B5A, ((ColorDrawable) row.findViewById(R.id.LLRow).getBackground()).getColor());
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(app.getResources().getStringArray(R.array.actionRecords), shadowOf(actions).getItems());
	}

	@Test
	public void actionsPlayShareAndEdit() throws Exception {
		File video = file("clip.mp4", "0", 1000000000000L);
		Records library = open();
		act(library, 0, 0);
		Intent play = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(video), play.getData());
		assertEquals("video/mp4", play.getType());

		act(library, 0, 3);
		// Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, so the intent
		// is unwrapped first.
		Intent share = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(app.getString(R.string.hi) + app.getString(R.string.sharetext) + app.getString(R.string.sharetext2), share.getStringExtra(Intent.EXTRA_TEXT));

		// Action 1 maps to editors[0] and action 2 to editors[1]; each starts for a result with
		// the file's path in FILE and the folder in DIRECTORY.
		Class<?>[] editors = { activity_cut_video.class, activity_add_audio_track.class };
		for (int action = 1; action <= 2; action++) {
			act(library, 0, action);
			Intent edit = shadowOf(library).getNextStartedActivityForResult().intent;
			assertEquals(editors[action - 1].getName(), edit.getComponent().getClassName());
			assertEquals(video.getPath(), edit.getStringExtra("FILE"));
			assertEquals(utils.directoryApp, edit.getStringExtra("DIRECTORY"));
		}
	}

	@Test
	public void removesOneOrAllButTheDataFiles() throws Exception {
		// b.mp4 has the later time, so it is row 0, which action 4 removes.
		file("a.mp4", "", 1000000000000L);
		file("b.mp4", "", 1100000000000L);
		file("config.dat", "", 1000000000000L);
		Records library = open();
		act(library, 0, 4);
		View confirm = confirm();
		assertEquals("(b.mp4)", ((TextView) confirm.findViewById(R.id.txtName)).getText().toString());
		// No must leave the file in place.
		confirm.findViewById(R.id.btnNo).performClick();
		assertTrue(new File(utils.directoryApp, "b.mp4").exists());
		act(library, 0, 4);
		confirm().findViewById(R.id.btnYes).performClick();
		assertFalse(new File(utils.directoryApp, "b.mp4").exists());
		assertEquals(List.of("a.mp4"), names(library));

		// c.mp4 is written after the screen loaded, so it appears only once clickRefresh reads the
		// folder again.
		file("c.mp4", "", 1200000000000L);
		library.clickRefresh(null);
		assertEquals(List.of("c.mp4", "a.mp4"), names(library));
		library.clickRemoveAll(null);
		confirm().findViewById(R.id.btnYes).performClick();
		// the thumbnails' folder is kept while it holds any
		assertEquals(Set.of("config.dat", "thumbs"), Set.of(new File(utils.directoryApp).list()));
		assertEquals(List.of(), names(library));
	}

	@Test
	public void buttonsAskForASelectionAndAMissingFolderListsNothing() throws Exception {
		// ShadowToast.reset before each button makes the check see that button's toast rather than
		// the previous one's.
		Records library = open();
		for (int button = 0; button < 3; button++) {
			ShadowToast.reset();
			if (button == 0)
				library.clickPlay(null);
			else if (button == 1)
				library.clickShare(null);
			else
				library.clickRemove(null);
			assertEquals(app.getString(R.string.selectfirst), ShadowToast.getTextOfLatestToast());
		}
		// Deleting the whole folder checks that a missing folder lists nothing and that remove all
		// still completes.
		Host.run("rm", "-r", utils.directoryApp);
		library = open();
		assertEquals(List.of(), names(library));
		library.clickRemoveAll(null);
		confirm().findViewById(R.id.btnYes).performClick();
		assertEquals(List.of(), names(library));
	}

	@Test
	public void utilsFormatsDurationsSizesAndNames() throws Exception {
		// 3723999 ms is 1 h 2 min 3.999 s; the milliseconds are dropped, not rounded up, giving
		// 01:02:03.
		assertEquals("01:02:03", utils.getDurationFormat(3723999));
		assertEquals("00:00:05.045", utils.getDurationFormatWithMs(5045));
		// A one-digit hour is accepted: 1·3600000 + 2·60000 + 3·1000 = 3723000. Text not in that
		// form, such as "recording...", gives 0.
		assertEquals(3723000, utils.stringToDuration("1:02:03"));
		assertEquals(0, utils.stringToDuration("recording..."));
		assertEquals(3723, utils.stringToDurationSec("01:02:03"));
		// 1536 bytes rounds down to 1 KB, and exactly 1 MiB still shows as 1,024 KB with a
		// grouping comma. 3 MiB + 5 bytes shows as 3 MB.
		assertEquals("0 KB", utils.getFileSize(1000));
		assertEquals("1 KB", utils.getFileSize(1536));
		assertEquals("1,024 KB", utils.getFileSize(1024 * 1024));
		assertEquals("3 MB", utils.getFileSize(3 * 1024 * 1024 + 5));
		assertEquals("2 GB", utils.getFileSize(2L * 1024 * 1024 * 1024));

		// The prefix is cut_, and the plain name is used while it is free. With cut_clip and
		// cut_clip(1) present, the first free number, (2), is used. The mixer does the same with
		// mix_.
		assertEquals(utils.directoryApp + "cut_clip.mp4", utils.GenerateOutNameCutter(utils.directoryApp, "clip", ".mp4"));
		file("cut_clip.mp4", "", 0);
		file("cut_clip(1).mp4", "", 0);
		assertEquals(utils.directoryApp + "cut_clip(2).mp4", utils.GenerateOutNameCutter(utils.directoryApp, "clip", ".mp4"));
		file("mix_clip.mp4", "", 0);
		assertEquals(utils.directoryApp + "mix_clip(1).mp4", utils.GenerateOutNameMixer(utils.directoryApp, "clip", ".mp4"));
		// GenerateOutName appends a year-month-day_hour-minute-second stamp to the prefix.
		String name = utils.GenerateOutName(utils.directoryApp, "record_", ".mp4");
		assertTrue(name, name.matches(java.util.regex.Pattern.quote(utils.directoryApp) + "record_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
	}
}
