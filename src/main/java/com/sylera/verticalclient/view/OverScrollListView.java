package com.sylera.verticalclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that may be dragged or flung up to 50 dp past either end and springs back.
 */
public class OverScrollListView extends ListView {
	private int mMaxOverScroll;

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxOverScroll = (int) (50 * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxOverScroll, isTouchEvent);
	}
}
