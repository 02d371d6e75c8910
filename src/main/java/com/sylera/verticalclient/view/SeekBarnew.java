package com.sylera.verticalclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Upright volume bar: a SeekBar drawn turned by 90 degrees, 0 at the bottom. Its track and
 * thumb are laid out along the view's height.
 */
public class SeekBarnew extends SeekBar {
	public interface OnVolumeSeekBarChangeListener {
		void onProgressChanged(SeekBarnew seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBarnew seekBar);

		void onStopTrackingTouch(SeekBarnew seekBar);
	}

	private OnVolumeSeekBarChangeListener mListener;

	public SeekBarnew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnVolumeSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * Moves the thumb to a progress set from code (the volume keys): the SeekBar itself places it
	 * along the width, so the turned layout is made again.
	 */
	public void HandleAfterKeyEvent() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public synchronized void setProgress(int progress) {
		changeProgress(progress, false);
	}

	private void changeProgress(int progress, boolean fromUser) {
		int old = getProgress();
		super.setProgress(progress);
		if (mListener != null && getProgress() != old) {
			mListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
		if (action != MotionEvent.ACTION_CANCEL) {
			int length = getHeight() - getPaddingLeft() - getPaddingRight();
			float fromBottom = getHeight() - getPaddingLeft() - event.getY();
			changeProgress(length > 0 ? (int) (getMax() * fromBottom / length) : 0, true);
			HandleAfterKeyEvent();
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mListener != null) {
			mListener.onStopTrackingTouch(this);
		}
		return true;
	}
}
