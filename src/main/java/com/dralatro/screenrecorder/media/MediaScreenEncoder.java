package com.dralatro.screenrecorder.media;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.dralatro.screenrecorder.functions;

import java.io.IOException;

/**
 * Encodes the screen to H.264: the projection's virtual display draws into the codec's input
 * surface, at the size, frame rate and bit rate chosen in functions.
 */
public class MediaScreenEncoder extends MediaEncoder {

	private static final String MIME_TYPE = "video/avc";
	/**
	 * Scales of the screen, in the order of R.array.size_array.
	 */
	private static final float[] SIZE_SCALES = { 1f, 0.75f, 0.5f, 0.25f };

	private final MediaProjection mProjection;
	private final int mWidth, mHeight, mDpi;
	private Surface mSurface;
	private VirtualDisplay mDisplay;

	public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener,
			MediaProjection projection, int width, int height, int dpi) {
		super(muxer, listener);
		mProjection = projection;
		// parameter_SIZE indexes SIZE_SCALES; a value outside 0..3 throws here.
		float scale = SIZE_SCALES[functions.parameter_SIZE];
		// encoders take even sizes
		mWidth = (int) (width * scale) & ~1;
		// For example 1366 at 0.25 is 341.5, cut to 341, then to 340.
		mHeight = (int) (height * scale) & ~1;
		mDpi = dpi;
	}

	@Override
	void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		// Input comes through a surface, not buffers, so no encodeInput is needed.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// bitrate_array is in kbit/s
		format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(functions.parameter_BITRATE) * 1000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, Integer.parseInt(functions.parameter_FRAMERATE));
		// A key frame every second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The input surface must be made after configure and before the codec starts.
		mSurface = mMediaCodec.createInputSurface();
		// a projection makes no virtual display before a callback is registered
		mProjection.registerCallback(new MediaProjection.Callback() {
		}, new Handler(Looper.getMainLooper()));
		// The mirrored screen is drawn straight into the codec's surface at the scaled size.
		mDisplay = mProjection.createVirtualDisplay("screenrecorder", mWidth, mHeight, mDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
		if (mListener != null)
			mListener.onPrepared(this);
	}

	@Override
	protected boolean signalEndOfInput() {
		// Never returns false, so run calls it only once.
		mMediaCodec.signalEndOfInputStream();
		return true;
	}

	@Override
	protected void release() {
		// The display stops drawing before the projection ends and the surface is released.
		mDisplay.release();
		mProjection.stop();
		if (mSurface != null)
			mSurface.release();
		super.release();
	}
}
