package com.dralatro.screenrecorder.media;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder of a recording. Its constructor attaches it to the muxer; once started,
 * its own thread feeds the codec and drains what it encodes into the muxer until the end of the
 * stream.
 */
public abstract class MediaEncoder implements Runnable {

	public interface MediaEncoderListener {
		void onPrepared(MediaEncoder encoder);
		void onStopped(MediaEncoder encoder);
	}

	/**
	 * Each dequeue waits at most 10 ms.
	 */
	protected static final long TIMEOUT_USEC = 10000;
	/**
	 * Polls without output after the end of input was signalled before the stream counts as
	 * ended, for a codec that never reports it.
	 */
	private static final int MAX_IDLE_DRAINS = 50;

	protected final MediaMuxerWrapper mMuxer;
	protected final MediaEncoderListener mListener;
	protected MediaCodec mMediaCodec;
	private volatile boolean mRequestStop = false;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private int mTrackIndex = -1;
	private Thread mThread;

	public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		// The muxer starts once it has as many tracks as encoders, so every encoder of a recording
		// must be made before any starts.
		muxer.addEncoder(this);
	}

	/**
	 * Creates and configures mMediaCodec.
	 */
	abstract void prepare() throws IOException;

	/**
	 * Gives the codec what it encodes, if it takes input buffers.
	 */
	protected void encodeInput() {
	}

	/**
	 * Tells the codec that no more input comes; returns false if it must be tried again.
	 */
	protected abstract boolean signalEndOfInput();

	void startRecording() {
		mMediaCodec.start();
		mThread = new Thread(this, getClass().getSimpleName());
		mThread.start();
	}

	void stopRecording() {
		// Only sets a flag; the encoding thread sees it and ends the input.
		mRequestStop = true;
	}

	void waitStopped() {
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e) {
			// The interrupt is kept for the caller; the encoder may then still be running.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		try {
			boolean inputEnded = false;
			int idleDrains = 0;
			while (true) {
				if (!inputEnded) {
					// Once stop is asked no more input is fed; signalEndOfInput is retried each
					// loop until it succeeds.
					if (mRequestStop)
						inputEnded = signalEndOfInput();
					else
						encodeInput();
				}
				int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The muxer starts only when every encoder has added its track; samples before
					// that are dropped.
					mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
				} else if (index < 0) {
					// Counts only after the input ended: 50 empty polls of up to 10 ms end the
					// loop after about half a second.
					if (inputEnded && ++idleDrains > MAX_IDLE_DRAINS)
						break;
				} else {
					// Any output restarts the count.
					idleDrains = 0;
					ByteBuffer data = mMediaCodec.getOutputBuffer(index);
					// the codec's configuration is already in the track's format
					if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0 && mTrackIndex >= 0)
						mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
					// Given back to the codec whether or not it was written.
					mMediaCodec.releaseOutputBuffer(index, false);
					if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						break;
				}
			}
		} catch (Exception e) {
			Log.e("MediaEncoder", "encoding failed", e);
		} finally {
			// Runs after a failure too, so the muxer still counts this encoder as stopped and
			// closes the file after the last one.
			release();
			try {
				mMuxer.stop();
			} catch (Exception e) {
				Log.e("MediaEncoder", "muxer stop failed", e);
			}
			if (mListener != null)
				mListener.onStopped(this);
		}
	}

	protected void release() {
		try {
			// Errors are logged, not thrown, so run's finally still reaches the muxer and the
			// listener.
			mMediaCodec.stop();
			mMediaCodec.release();
		} catch (Exception e) {
			Log.e("MediaEncoder", "release failed", e);
		}
	}
}
