/*
 * Balloon shown over a map item, holding a title, a snippet and a close button. The child views
 * are looked up when inflation finishes, so the text setters need onFinishInflate to have run
 * first. A styled boolean read at construction decides whether the close button gets a click
 * listener. When it does, a click opens the activity's context menu, and the menu info pairs the
 * parent map with the item stored through setOverlayItem.
 */
package com.gartera.timesheet.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.gartera.timesheet.Styleable;
import com.gartera.timesheet.ViewIds;

public class Balloon extends LinearLayout implements View.OnClickListener {

	private OverlayItem overlayItem;
	private TextView title;
	private TextView snippet;
	private ImageButton closeButton;
	private boolean closeEnabled;

	public Balloon(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	public Balloon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	/**
	 * Reads the first attribute of Styleable.Balloon as a boolean, false when unset, and recycles
	 * the TypedArray once that value is taken.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.Balloon, defStyle, 0);

		closeEnabled = a.getBoolean(0, false);

		a.recycle();
	}

	public View getCloseButton() {
		return closeButton;
	}

	/**
	 * The parent view must be a MapView, or the cast throws; the item is whatever setOverlayItem
	 * last stored, null before any call.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new PlacemarkMenuInfo((MapView)getParent(), overlayItem);
	}

	public OverlayItem getOverlayItem() {
		return overlayItem;
	}

	public TextView getSnippet() {
		return snippet;
	}

	public TextView getTitle() {
		return title;
	}

	@Override
	public void onClick(View v) {
		if (closeEnabled) {
			// Only the close button's id is acted on; any other view id is ignored.
			switch (v.getId()) {
				case android.R.id.closeButton:
					((Activity)v.getContext()).openContextMenu(v);
					break;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		title = (TextView)findViewById(ViewIds.title);
		snippet = (TextView)findViewById(ViewIds.snippet);
		closeButton = (ImageButton)findViewById(android.R.id.closeButton);
		if (closeEnabled) {
			closeButton.setOnClickListener(this);
		}
	}

	public void setOverlayItem(OverlayItem overlayItem) {
		this.overlayItem = overlayItem;
	}

	/**
	 * Empty or null text hides the snippet with GONE, so it takes no layout space; setTitleText
	 * follows the same rule.
	 */
	public void setSnippetText(CharSequence text) {
		snippet.setText(text);
		snippet.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setTitleText(CharSequence text) {
		title.setText(text);
		title.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}
}
