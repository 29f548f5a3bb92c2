/*
 * A list row layout that caches its standard child views once inflation ends and offers getters
 * and setters for them. The text setters hide a view when its text is empty. The optional context
 * button opens the enclosing ListView's context menu for this row.
 */
package com.gartera.timesheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.android.widget.ListItemLayout;
import com.gartera.timesheet.resources.ViewIds;

public class StandardListItem extends ListItemLayout implements View.OnClickListener {

	private TextView text1;
	private TextView text2;
	private ImageView icon;
	private ImageButton contextButton;
	private View custom;

	public StandardListItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StandardListItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageButton getContextButton() {
		return contextButton;
	}

	public View getCustom() {
		return custom;
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getText1() {
		return text1;
	}

	public TextView getText2() {
		return text2;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == ViewIds.contextButton) {
			// The row may sit inside other containers, so the loop walks up the parents and stops
			// at the first ListView; if there is none, the click does nothing.
			for (ViewParent p = getParent(); null != p; p = p.getParent()) {
				if (p instanceof ListView) {
					((ListView) p).showContextMenuForChild(this);
					break;
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each field stays null until this runs, and it stays null if the layout lacks that id, so
		// setters called earlier would fail.
		text1 = (TextView) findViewById(android.R.id.text1);
		text2 = (TextView) findViewById(android.R.id.text2);
		icon = (ImageView) findViewById(android.R.id.icon);
		contextButton = (ImageButton) findViewById(ViewIds.contextButton);
		// The context button is optional, and the listener is attached only when the layout has
		// one.
		if (null != contextButton)
			contextButton.setOnClickListener(this);
		custom = findViewById(android.R.id.custom);
	}

	public void setIcon(final int resId) {
		icon.setImageResource(resId);
		// Unlike the Drawable overload, this one always makes the icon visible.
		icon.setVisibility(View.VISIBLE);
	}

	public void setIcon(final Drawable drawable) {
		icon.setImageDrawable(drawable);
		icon.setVisibility(null == drawable ? View.GONE : View.VISIBLE);
	}

	public void setText1(final int resId) {
		// getText keeps any styling spans in the resource text.
		setText1(getContext().getText(resId));
	}

	public void setText1(final CharSequence text) {
		text1.setText(text);
		// Null or empty text hides the line, so a row with a single line of text collapses.
		text1.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setText2(final int resId) {
		setText2(getContext().getText(resId));
	}

	public void setText2(final CharSequence text) {
		text2.setText(text);
		text2.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

}
