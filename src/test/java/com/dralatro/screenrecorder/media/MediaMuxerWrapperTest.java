/*
 * Checks that MediaMuxerWrapper writes no sample until both of its registered encoders have added
 * a track, and that writing stops only once stop has been called as many times as there are
 * encoders.
 */
package com.dralatro.screenrecorder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dralatro.screenrecorder.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {

	/**
	 * Builds an encoder tied to the muxer with no-op preparation; the test relies on construction
	 * alone to count it toward the tracks and stops the muxer waits for.
	 */
	static class Encoder extends MediaEncoder {
		Encoder(MediaMuxerWrapper muxer) {
			super(muxer, null);
		}

		void prepare() {
		}

		protected boolean signalEndOfInput() {
			return true;
		}
	}

	@Test
	public void startsAfterEveryTrackAndStopsAfterEveryEncoder() throws Exception {
		new File(utils.directoryApp).mkdirs();
		MediaMuxerWrapper muxer = new MediaMuxerWrapper(".mp4");
		new Encoder(muxer);
		new Encoder(muxer);
		File file = new File(muxer.getOutputPath());
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// One sample of four bytes at offset 0, time 0 and no flags, reused for every write.
		info.set(0, 4, 0, 0);

		int video = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 16, 16));
		muxer.writeSampleData(video, ByteBuffer.wrap(new byte[4]), info);
		// With only one of the two tracks added, the sample is not written and the file stays
		// empty.
		assertEquals(0, file.length());
		int audio = muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1));
		muxer.writeSampleData(audio, ByteBuffer.wrap(new byte[4]), info);
		long written = file.length();
		assertTrue(written > 0);

		// One stop of two leaves the muxer writing, so the next sample still grows the file.
		muxer.stop();
		muxer.writeSampleData(video, ByteBuffer.wrap(new byte[4]), info);
		assertTrue(file.length() > written);
		muxer.stop();
		written = file.length();
		muxer.writeSampleData(video, ByteBuffer.wrap(new byte[4]), info);
		// After the second stop a further sample changes nothing.
		assertEquals(written, file.length());
	}
}
