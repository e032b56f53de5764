package com.dralatro.screenrecorder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dralatro.screenrecorder.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the MediaMuxer of one recording, a new file of utils.directoryApp, and the encoders that
 * feed it. The muxer starts once every encoder has added its track and is stopped and released
 * once every encoder has stopped.
 */
public class MediaMuxerWrapper {

	private final String mOutputPath;
	private final MediaMuxer mMediaMuxer;
	private final List<MediaEncoder> mEncoders = new ArrayList<MediaEncoder>();
	private int mTracksAdded = 0;
	private int mEncodersStopped = 0;
	private boolean mIsStarted = false;

	public MediaMuxerWrapper(String ext) throws IOException {
		// A new name in utils.directoryApp, prefixed "record_" and ending in ext.
		mOutputPath = utils.GenerateOutName(utils.directoryApp, "record_", ext);
		mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	public String getOutputPath() {
		return mOutputPath;
	}

	public void prepare() throws IOException {
		for (MediaEncoder encoder : mEncoders)
			encoder.prepare();
	}

	public void startRecording() {
		for (MediaEncoder encoder : mEncoders)
			encoder.startRecording();
	}

	/**
	 * Returns once every encoder has finished.
	 */
	public void stopRecording() {
		// All are told to stop before any is waited on, so they wind down together.
		for (MediaEncoder encoder : mEncoders)
			encoder.stopRecording();
		for (MediaEncoder encoder : mEncoders)
			encoder.waitStopped();
	}

	synchronized void addEncoder(MediaEncoder encoder) {
		mEncoders.add(encoder);
	}

	synchronized int addTrack(MediaFormat format) {
		int track = mMediaMuxer.addTrack(format);
		// The muxer starts with the last track, since MediaMuxer takes no tracks after start; with
		// screen and audio, on the second call.
		if (++mTracksAdded == mEncoders.size()) {
			mMediaMuxer.start();
			mIsStarted = true;
		}
		return track;
	}

	/**
	 * Samples that come before the muxer started are dropped.
	 */
	synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
		if (mIsStarted)
			mMediaMuxer.writeSampleData(track, data, info);
	}

	synchronized void stop() {
		// Only the last encoder to stop closes the file.
		if (++mEncodersStopped < mEncoders.size())
			return;
		try {
			// A muxer that never started is only released; release runs even if stop throws.
			if (mIsStarted)
				mMediaMuxer.stop();
		} finally {
			mIsStarted = false;
			mMediaMuxer.release();
		}
	}
}
