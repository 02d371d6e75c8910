package com.sylera.verticalclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Title button whose marquee keeps running: a marquee only moves on a focused view, so this one
 * always reports itself focused.
 */
public class MarqueeButton extends Button {

	public MarqueeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
