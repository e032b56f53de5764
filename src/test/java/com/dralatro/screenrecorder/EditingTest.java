/*
 * Robolectric tests of the editing features that run a real ffmpeg. Sample clips and tones are
 * made with Host.run, the cut and add-track screens are opened from the library or from an intent,
 * and their output files are checked with Host.probe. Other tests drive videoTrimmer.readProgress,
 * videoGetInfo and RangeSeekBar on their own. The tests share static state,
 * RangeSeekBar.isSelecetedBondMax and the videoTrimmer fields, and set the flag directly before
 * each step that depends on it.
 */
package com.dralatro.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		app = RuntimeEnvironment.getApplication();
		// the first launch, which copies ffmpeg out
		Host.launch();
	}

	/**
	 * A video of the given seconds, with a key frame each second, and sound if asked.
	 */
	static String video(String name, int seconds, boolean sound) throws Exception {
		String path = utils.directoryApp + name;
		String duration = "duration=" + seconds;
		if (sound)
			Host.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=" + duration + ":size=160x120:rate=10", "-f", "lavfi", "-i", "sine=" + duration, "-g", "10", "-shortest", path);
		else
			Host.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=" + duration + ":size=160x120:rate=10", "-g", "10", path);
		return path;
	}

	/**
	 * Taps the file in the library and chooses the action; returns the screen it opened.
	 */
	static Activity fromLibrary(String name, int action, Class<? extends Activity> screen) throws Exception {
		ListActivity library = Robolectric.buildActivity(Records.class).setup().get();
		ListView list = library.getListView();
		// Each row whose Record has this name is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Record) list.getAdapter().getItem(i)).getName().equals(name))
				shadowOf(list).performItemClick(i);
		// The item index picks the action: these tests use 1 for the cut screen and 2 for the
		// add-track screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		return Robolectric.buildActivity(screen, Host.started(screen)).setup().get();
	}

	static activity_cut_video prepared(activity_cut_video cut, int millis) {
		ShadowVideoView video = shadowOf((VideoView) cut.findViewById(R.id.surface_view));
		video.setDuration(millis);
		// The duration is set before the prepared callback is fired by hand, so the screen reads
		// it as the video's length; 4000 gives an end of 00:00:04.
		video.getOnPreparedListener().onPrepared(null);
		Host.idle();
		return cut;
	}

	/**
	 * The file has a picture and sound and lasts the seconds, give or take a few frames.
	 */
	static void assertMedia(String file, double seconds) throws Exception {
		String[] probe = Host.probe(file).split("\n");
		assertEquals("video", probe[0]);
		assertEquals("audio", probe[1]);
		// The test expects probe's lines to be the first stream's type, then the second's, then
		// the duration in seconds, allowed to be off by 0.3 s.
		assertEquals(seconds, Double.parseDouble(probe[2]), 0.3);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void cutsTheChosenPart() throws Exception {
		video("clip.mp4", 4, true);
		activity_cut_video cut = prepared((activity_cut_video) fromLibrary("clip.mp4", 1, activity_cut_video.class), 4000);
		assertEquals(1, ((LinearLayout) cut.findViewById(R.id.layoutSeekBar)).getChildCount());
		assertEquals("00:00:00", text(cut, R.id.startPos));
		assertEquals("00:00:04", text(cut, R.id.endPos));

		// drag the start thumb to the middle, then back one second with minus
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((LinearLayout) cut.findViewById(R.id.layoutSeekBar)).getChildAt(0);
		// Whatever the thumb radius r, the bar runs from r to 440 - r, so x = 220 is its middle, 2
		// s of 4. A press at x = 0 is r from the min thumb and far from the max one.
		bar.layout(0, 0, 440, 40);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 0 : 220, 20, 0));
		assertFalse(RangeSeekBar.isSelecetedBondMax);
		assertEquals("00:00:02", text(cut, R.id.startPos));
		// Minus moves the selected start back one second, from 2 to 1.
		cut.findViewById(R.id.btnMoins).performClick();
		assertEquals("00:00:01", text(cut, R.id.startPos));

		// mark the playing position as the end; play pauses, stop goes back to the start
		VideoView video = cut.findViewById(R.id.surface_view);
		ImageView play = cut.findViewById(R.id.play);
		// Setting the flag by hand makes setPosElement set the end.
		RangeSeekBar.isSelecetedBondMax = true;
		cut.play(null);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		video.seekTo(3500);
		cut.setPosElement(null);
		// The 3.5 s position shows as 00:00:03, with the half second dropped.
		assertEquals("00:00:03", text(cut, R.id.endPos));
		cut.play(null);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		cut.play(null);
		cut.stopVideo(null);
		assertFalse(video.isPlaying());
		// Stop goes back to the start bound at 1 s, not to 0.
		assertEquals(1000, video.getCurrentPosition());

		cut.clickCut(null);
		Host.waitFor(() -> cut.isFinishing());
		String output = utils.directoryApp + "cut_clip.mp4";
		assertEquals(app.getString(R.string.successCutter) + "\n" + output, ShadowToast.getTextOfLatestToast());
		assertEquals(output, Host.media.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("video/mp4", Host.media.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
		// The cut runs from 1 s to 3 s, so the output, named after the input with a cut_ prefix,
		// lasts 2 s; it is also the first entry recorded in Host.media.
		assertMedia(output, 2);
	}

	@Test
	public void cutErrorsLeaveTheScreenOpen() throws Exception {
		// A text file with a video's extension makes the cut fail, so the error toast shows and
		// the screen stays open.
		File bad = new File(utils.directoryApp, "notes.mp4");
		FileWriter writer = new FileWriter(bad);
		writer.write("not a video");
		writer.close();
		Intent intent = new Intent().putExtra("FILE", bad.getPath()).putExtra("DIRECTORY", utils.directoryApp);
		activity_cut_video cut = Robolectric.buildActivity(activity_cut_video.class, intent).setup().get();
		cut.clickCut(null);
		Host.waitFor(() -> app.getString(R.string.errorCutter).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cut.isFinishing());

		// cancel ends an ffmpeg that waits for its input
		String fifo = utils.directoryApp + "waiting.mp4";
		// ffmpeg blocks when it opens a fifo that has no writer, so the cut is still running when
		// the dialog is used.
		Host.run("mkfifo", fifo);
		cut = Robolectric.buildActivity(activity_cut_video.class, intent.putExtra("FILE", fifo)).setup().get();
		// Clearing the toasts makes the wait below see a new error toast, not the one from the
		// first part.
		ShadowToast.reset();
		cut.clickCut(null);
		// Gives ffmpeg time to start and block before the progress dialog's positive button is
		// clicked.
		Thread.sleep(300);
		cut.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> app.getString(R.string.errorCutter).equals(ShadowToast.getTextOfLatestToast()));
		new File(fifo).delete();
	}

	@Test
	public void addsAnAudioTrack() throws Exception {
		video("movie.mp4", 4, true);
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		Host.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=2", music + "/tune.wav");
		activity_add_audio_track add = (activity_add_audio_track) fromLibrary("movie.mp4", 2, activity_add_audio_track.class);

		// Applying with no audio file chosen only shows the must-select toast.
		add.clickApply(null);
		assertEquals(app.getString(R.string.addtrackmustselect), ShadowToast.getTextOfLatestToast());

		add.clickSelect(null);
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		ListActivity chooser = (ListActivity) Robolectric.buildActivity(group.pals.android.lib.ui.filechooser.FileChooserActivity.class, choose).setup().get();
		// Walks the chooser into Music/ and picks tune.wav, which finishes it with a result that
		// is handed back to the screen.
		shadowOf(chooser.getListView()).clickFirstItemContainingText("Music/");
		shadowOf(chooser.getListView()).clickFirstItemContainingText("tune.wav");
		assertTrue(chooser.isFinishing());
		shadowOf(add).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(music + "/tune.wav", ((EditText) add.findViewById(R.id.editAudioFile)).getText().toString());
		// durationSeconds comes from the 4 s video, not from the 2 s tune.
		assertEquals(4, add.durationSeconds);

		((SeekBar) add.findViewById(R.id.volume_bar_music)).setProgress(80);
		add.clickApply(null);
		Host.waitFor(() -> add.isFinishing());
		// The mix lasts the video's 4 s although the tune lasts 2 s, because mixAudio pads the
		// track with apad and cuts the result with -t.
		assertMedia(utils.directoryApp + "mix_movie.mp4", 4);
	}

	@Test
	public void trimmerReadsFfmpegProgress() throws Exception {
		videoTrimmer.readProgress(new ByteArrayInputStream(("Input #0, mov,mp4, from 'clip.mp4':\n"
				+ "frame=   12 fps=0.0 q=-1.0 size=       0kB time=00:00:01.20 bitrate=N/A\r"
				+ "frame=   65 fps=0.0 q=-1.0 size=     256kB time=00:01:05.90 bitrate= 210.5kbits/s\r"
				+ "video:180kB audio:62kB subtitle:0kB\n").getBytes()));
		// Two progress lines are given; the test expects the later one to stand, 00:01:05.90
		// giving 65 s and 00:01:05.
		assertEquals(65, videoTrimmer.mTimeCutted);
		assertEquals("00:01:05", videoTrimmer.mStrTimeCutted);
	}

	@Test
	public void infoTellsSoundAndDuration() throws Exception {
		videoGetInfo info = new videoGetInfo();
		info.retrieveVideoInfo(video("sound.mp4", 3, true));
		// The clip made with sound carries aac, the audio codec ffmpeg picks for an mp4 here; the
		// silent clip leaves mCodecAudio empty.
		assertEquals("aac", info.mCodecAudio);
		assertEquals(3000, utils.stringToDuration(info.getVideoDuration()));
		info.retrieveVideoInfo(video("silent.mp4", 2, false));
		assertEquals("", info.mCodecAudio);
		assertEquals("00:00:02", info.getVideoDuration());
	}

	@Test
	public void mixGivesASilentVideoTheTrack() throws Exception {
		String input = video("mute.mp4", 3, false);
		Host.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=1", utils.directoryApp + "beep.wav");
		// videoHasAudio is false, so the beep alone, at half volume and padded, becomes the sound,
		// and the 1 s beep fills the 3 s given.
		new videoTrimmer().mixAudio(input, utils.directoryApp + "beep.wav", utils.directoryApp + "mixed.mp4", 1f, 0.5f, 3, false);
		assertFalse(videoTrimmer.cutFinishedWithError);
		assertMedia(utils.directoryApp + "mixed.mp4", 3);
	}

	@Test
	public void seekBarMovesTheNearerThumbWithinBounds() {
		RangeSeekBar<Double> bar = new RangeSeekBar<Double>(0d, 10d, app);
		final Double[] values = new Double[2];
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> seekBar, Double min, Double max) {
				values[0] = min;
				values[1] = max;
			}
		});
		bar.setSelectedMinValue(2d);
		bar.setSelectedMaxValue(6d);
		// An unspecified width measures 200 px; the height is 2r + 2, from which r is taken below.
		bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
		// the thumbs' radius, and the bar's margin at each end
		float r = (bar.getMeasuredHeight() - 2) / 2f, y = r;
		bar.layout(0, 0, (int) (100 + 2 * r), bar.getMeasuredHeight());
		long now = SystemClock.uptimeMillis();
		// 10 px a second; the touch at 5.5 s is nearer the max thumb, which stops at the min one
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r + 55, y, 0));
		// The min thumb is at r + 20, 35 px from the touch, and the max thumb at r + 60, 5 px from
		// it, so the max one is pressed.
		assertTrue(RangeSeekBar.isSelecetedBondMax);
		// Released at 0.5 s, the max thumb is held at the min thumb's 2.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r + 5, y, 0));
		assertEquals(2d, values[0], 0.01);
		assertEquals(2d, values[1], 0.01);
		// the min thumb stops at the start of the bar
		bar.setSelectedMaxValue(8d);
		// With max back at 8, the min thumb at r + 20 is 5 px from the touch and the max thumb at
		// r + 80 is 65 px from it.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r + 15, y, 0));
		assertFalse(RangeSeekBar.isSelecetedBondMax);
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -50, y, 0));
		assertEquals(0d, values[0], 0.01);
		assertEquals(8d, values[1], 0.01);
		// a touch far from both thumbs moves nothing
		assertFalse(bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r + 50, y, 0)));
	}

	@Test
	public void plusAndMinusKeepTheBounds() throws Exception {
		Intent intent = new Intent().putExtra("FILE", utils.directoryApp + "any.mp4").putExtra("DIRECTORY", utils.directoryApp);
		activity_cut_video cut = prepared(Robolectric.buildActivity(activity_cut_video.class, intent).setup().get(), 3000);
		View plus = cut.findViewById(R.id.btnPlus), minus = cut.findViewById(R.id.btnMoins);
		RangeSeekBar.isSelecetedBondMax = true;
		// Plus on the end, already at 3 s, leaves it there; minus on the start at 0 leaves it at
		// 0.
		plus.performClick();
		assertEquals("00:00:03", text(cut, R.id.endPos));
		RangeSeekBar.isSelecetedBondMax = false;
		minus.performClick();
		assertEquals("00:00:00", text(cut, R.id.startPos));
		for (int i = 0; i < 4; i++)
			plus.performClick();
		// Four clicks from 0 stop the start at 2, one second before the end.
		assertEquals("00:00:02", text(cut, R.id.startPos));
		RangeSeekBar.isSelecetedBondMax = true;
		minus.performClick();
		// Minus on the end does not move it onto the start at 2.
		assertEquals("00:00:03", text(cut, R.id.endPos));
	}
}
