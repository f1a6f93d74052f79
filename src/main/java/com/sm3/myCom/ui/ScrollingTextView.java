package com.sm3.myCom.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose text scrolls as a marquee when it is too long, also when the view
 * has no focus (as in a spinner).
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// The marquee runs only on a focused view, so this view always reports focus.
	@Override
	public boolean isFocused() {
		return true;
	}
}
