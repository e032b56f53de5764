package com.dralatro.screenrecorder;

import java.io.IOException;

/**
 * What ffmpeg tells of a video: its audio codec and its duration.
 */
public class videoGetInfo {

	/**
	 * The audio stream's codec, "" when the file has no sound.
	 */
	public String mCodecAudio = "";
	private String info = "";

	public void retrieveVideoInfo(String file) throws IOException, InterruptedException {
		// Without an output ffmpeg only describes its input, and ends with an error.
		Process process = new ProcessBuilder(videoTrimmer.ffmpegPath, "-i", file).redirectErrorStream(true).start();
		// All output is read before waiting, so ffmpeg never blocks on a full pipe.
		info = utils.convertStreamToString(process.getInputStream());
		process.waitFor();
		mCodecAudio = "";
		if (utils.checkStrExist(info, "Audio: "))
			mCodecAudio = utils.rGetString(info, "Audio: ", ",").split(" ")[0];
	}

	/**
	 * As hh:mm:ss, without the fraction of a second.
	 */
	public String getVideoDuration() {
		// "Duration: 00:00:03.00," gives "00:00:03".
		return utils.rGetString(info, "Duration: ", ",").split("\\.")[0];
	}
}
