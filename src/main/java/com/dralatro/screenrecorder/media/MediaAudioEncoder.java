/*
 * prepare builds an AAC codec and a microphone AudioRecord from the static settings in functions.
 * startRecording starts the microphone before the base class starts the codec and its thread. That
 * thread then calls encodeInput over and over, each call moving one read of 16-bit PCM into a
 * codec input buffer, and calls signalEndOfInput once a stop is asked. release stops the
 * microphone before the codec.
 */
package com.dralatro.screenrecorder.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.dralatro.screenrecorder.functions;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the microphone to AAC at the sampling rate, channels and bit rate chosen in functions.
 */
public class MediaAudioEncoder extends MediaEncoder {

	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static final int SAMPLES_PER_READ = 1024;

	private AudioRecord mAudioRecord;
	private byte[] mBuffer;

	public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
		super(muxer, listener);
	}

	@Override
	void prepare() throws IOException {
		int sampleRate = functions.parameter_SAMPLINGRATE;
		int channels = functions.parameter_CHANNEL;
		int channelMask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channels);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);
		// bitrate_sound_array is in kbit/s
		format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(functions.parameter_BITRATESOUND) * 1000);
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// 1024 samples of 2 bytes per channel: 4096 bytes in stereo.
		mBuffer = new byte[SAMPLES_PER_READ * channels * 2];
		int minSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4 * mBuffer.length));
		if (mListener != null)
			mListener.onPrepared(this);
	}

	@Override
	void startRecording() {
		mAudioRecord.startRecording();
		super.startRecording();
	}

	@Override
	protected void encodeInput() {
		// With no input buffer free within the timeout, the call returns and the base loop drains
		// output before trying again.
		int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		if (index < 0)
			return;
		ByteBuffer input = mMediaCodec.getInputBuffer(index);
		input.clear();
		// A negative error code from read becomes 0, so an empty buffer is still queued.
		int read = Math.max(0, mAudioRecord.read(mBuffer, 0, Math.min(mBuffer.length, input.remaining())));
		input.put(mBuffer, 0, read);
		// Timestamps are microseconds of System.nanoTime, taken when the buffer is queued.
		mMediaCodec.queueInputBuffer(index, 0, read, System.nanoTime() / 1000, 0);
	}

	@Override
	protected boolean signalEndOfInput() {
		int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		if (index < 0)
			return false;
		mMediaCodec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		return true;
	}

	@Override
	protected void release() {
		mAudioRecord.stop();
		mAudioRecord.release();
		super.release();
	}
}
