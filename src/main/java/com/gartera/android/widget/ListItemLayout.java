package com.gartera.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// A list row with buttons inside: its children take no focus, so the row
// itself stays clickable and selectable in the list.
public class ListItemLayout extends RelativeLayout {

	public ListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors block focus, so the row acts the same with or without a style.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
