/*
 * Holds the selection as two fractions of the full range and maps them to pixels for drawing and
 * hit-testing, inside a margin of one thumb radius at each end; dragging maps pixels back. A press
 * picks a thumb and records it in both pressedMax and the static isSelecetedBondMax, which every
 * instance shares. Each later move or release repositions that thumb, clamped against the other,
 * and reports both values converted to the type of absoluteMin.
 */
package com.dralatro.screenrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between absoluteMin and absoluteMax. The min thumb
 * never passes the max thumb. Dragging a thumb calls the listener with the selected values.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Which thumb was pressed last: true for the max thumb, false for the min thumb.
	 */
	public static boolean isSelecetedBondMax = false;

	private static final int BAR_COLOR = 0xFF9E9E9E;
	private static final int RANGE_COLOR = 0xFF1E88E5;
	private static final int MIN_THUMB_COLOR = 0xFF43A047;
	private static final int MAX_THUMB_COLOR = 0xFFE53935;

	private final T absoluteMin;
	private final double absMin, absMax;
	// selected values, from 0 (absoluteMin) to 1 (absoluteMax)
	private double normalizedMin = 0d, normalizedMax = 1d;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// null, or the thumb being dragged: true for the max thumb
	private Boolean pressedMax = null;
	private OnRangeSeekBarChangeListener<T> listener;

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		absMin = absoluteMin.doubleValue();
		absMax = absoluteMax.doubleValue();
		// 12 density-independent pixels, so 12 px at a density of 1.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setSelectedMinValue(T value) {
		// Clamped to the max thumb: with max at 0.6, asking for 8 on a 0..10 range leaves min at
		// 0.6.
		normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
		invalidate();
	}

	private double toNormalized(double value) {
		if (absMax == absMin)
			return 0d;
		// On 0..10, 6 becomes 0.6, and values outside the range clamp to 0 or 1. Equal bounds
		// return 0 above instead of dividing by zero.
		return Math.max(0d, Math.min(1d, (value - absMin) / (absMax - absMin)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double v = absMin + normalized * (absMax - absMin);
		Number n;
		// The boxed type is matched to absoluteMin so that the unchecked cast to T holds for
		// Integer, Long, Float and Double; any other Number type gets a Double. For Integer on
		// 0..10, 0.55 gives 5.5, rounded to 6.
		if (absoluteMin instanceof Integer)
			n = (int) Math.round(v);
		else if (absoluteMin instanceof Long)
			n = Math.round(v);
		else if (absoluteMin instanceof Float)
			n = (float) v;
		else
			n = v;
		return (T) n;
	}

	private float toScreenX(double normalized) {
		// With r = 12 and a width of 124, fraction 0.5 lands at 12 + 0.5 * 100 = 62.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalizedFromX(float x) {
		float width = getWidth() - 2 * thumbRadius;
		if (width <= 0)
			return 0d;
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 200 px default when the parent sets no width; the height is one thumb diameter plus 2
		// px.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (2 * thumbRadius + 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(BAR_COLOR);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(RANGE_COLOR);
		canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
		paint.setColor(MIN_THUMB_COLOR);
		canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
		paint.setColor(MAX_THUMB_COLOR);
		canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float toMin = Math.abs(x - toScreenX(normalizedMin));
			float toMax = Math.abs(x - toScreenX(normalizedMax));
			// the nearer thumb, if the touch is on it; the max thumb when both are as near
			if (Math.min(toMin, toMax) > 2 * thumbRadius)
				return false;
			// Remembered for the moves of the same gesture; when the two thumbs sit together,
			// dragging moves the max thumb.
			pressedMax = toMax <= toMin;
			isSelecetedBondMax = pressedMax;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (pressedMax == null)
				return false;
			double value = toNormalizedFromX(event.getX());
			if (pressedMax)
				normalizedMax = Math.max(value, normalizedMin);
			else
				normalizedMin = Math.min(value, normalizedMax);
			invalidate();
			if (listener != null)
				listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
			if (event.getAction() == MotionEvent.ACTION_UP)
				pressedMax = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedMax = null;
			break;
		}
		// Returning true for a press keeps the rest of the gesture coming to this view.
		return true;
	}
}
