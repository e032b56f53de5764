package com.dralatro.screenrecorder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts a video or mixes an audio track into it with the ffmpeg that MainActivity copies out of
 * R.raw.ffmpeg. The work runs on the calling thread; its progress and result are left in the
 * static fields, which the screens poll.
 */
public class videoTrimmer {

	public static volatile boolean cutFinished = false;
	public static volatile boolean cutFinishedWithError = false;
	/**
	 * Seconds of output written so far, and the same as "00:00:05".
	 */
	public static volatile int mTimeCutted = 0;
	public static volatile String mStrTimeCutted = "00:00:00";
	/**
	 * Path of the ffmpeg program, set by the screens that make a trimmer.
	 */
	public static String ffmpegPath;

	private Process process;
	private volatile boolean cancelled;

	public synchronized void cancel() {
		cancelled = true;
		if (process != null)
			process.destroyForcibly();
	}

	/**
	 * From startSeconds, lengthSeconds long; the streams are copied when copy is set, re-encoded
	 * otherwise.
	 */
	public void cutVideo(int startSeconds, int lengthSeconds, String input, String output, boolean copy) {
		// -ss before -i seeks in the input, and -t counts from that point.
		List<String> args = new ArrayList<String>(Arrays.asList("-ss", String.valueOf(startSeconds), "-i", input,
				"-t", String.valueOf(lengthSeconds)));
		if (copy)
			args.addAll(Arrays.asList("-c", "copy"));
		args.add(output);
		run(args, output);
	}

	/**
	 * The video's picture is copied; the audio track is added at audioVolume, mixed with the
	 * video's own sound at videoVolume when it has one. The result lasts durationSeconds.
	 */
	public void mixAudio(String video, String audio, String output, float videoVolume, float audioVolume,
			int durationSeconds, boolean videoHasAudio) {
		// apad pads the added track with silence so it never ends before the video; -t sets the
		// length.
		String track = "[1:a]volume=" + audioVolume + ",apad";
		String filter = videoHasAudio
				? "[0:a]volume=" + videoVolume + "[va];" + track + "[ta];[va][ta]amix=inputs=2:duration=first:normalize=0[a]"
				: track + "[a]";
		run(Arrays.asList("-i", video, "-i", audio, "-filter_complex", filter, "-map", "0:v", "-map", "[a]",
				"-c:v", "copy", "-t", String.valueOf(durationSeconds), output), output);
	}

	private void run(List<String> args, String output) {
		// Reset first, so pollers never read the last run's result.
		cutFinished = false;
		cutFinishedWithError = false;
		mTimeCutted = 0;
		mStrTimeCutted = "00:00:00";
		// Stays true if anything throws.
		boolean failed = true;
		try {
			List<String> command = new ArrayList<String>();
			command.add(ffmpegPath);
			// -y overwrites an existing output without asking.
			command.add("-y");
			command.addAll(args);
			// Under the lock cancel takes: a cancel either stops the start or finds the process to
			// destroy.
			synchronized (this) {
				if (cancelled)
					return;
				process = new ProcessBuilder(command).redirectErrorStream(true).start();
			}
			// Read to the end before waitFor, so ffmpeg never blocks on a full pipe.
			readProgress(process.getInputStream());
			int exit = process.waitFor();
			File result = new File(output);
			// A zero exit alone is not success: a cancel, or a missing or empty output, counts as
			// failure.
			failed = exit != 0 || cancelled || !result.exists() || result.length() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchronized (this) {
				// Cleared so the trimmer can run again.
				cancelled = false;
				process = null;
			}
			cutFinishedWithError = failed;
			// Written last, so a poller that sees it finished reads the right error flag.
			cutFinished = true;
		}
	}

	/**
	 * ffmpeg ends its progress lines ("... time=00:00:05.20 ...") with '\r'.
	 */
	static void readProgress(InputStream in) throws java.io.IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			// '\n' also ends a line, for ffmpeg's other messages.
			if (c != '\r' && c != '\n') {
				line.append((char) c);
				continue;
			}
			String time = utils.rGetString(line.toString(), "time=", " ");
			// Lines with no "time=" or no fraction leave the fields; "time=00:01:05.90 " gives
			// "00:01:05" and 65.
			if (time.indexOf('.') > 0) {
				mStrTimeCutted = time.substring(0, time.indexOf('.'));
				mTimeCutted = (int) utils.stringToDurationSec(mStrTimeCutted);
			}
			line.setLength(0);
		}
	}
}
