/*
 * Pairs each text of one array resource with the drawable at the same index of a second array
 * resource. Both the closed spinner view and each drop-down row show the pair. The base
 * ArrayAdapter inflates the row and fills in its text, and withIcon then puts the icon on that
 * same view.
 */
package com.gartera.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter whose items are the texts of one array resource, each with the icon at the same index of another.
 */
public class IconSpinnerAdapter extends ArrayAdapter<CharSequence> {
	private final TypedArray icons;

	public IconSpinnerAdapter (Context context, int textArrayResId, int iconArrayResId) {
		super(context, android.R.layout.simple_spinner_item, context.getResources().getTextArray(textArrayResId));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		icons = context.getResources().obtainTypedArray(iconArrayResId);
	}

	/**
	 * Casts to TextView, which the platform simple spinner layouts are. The drawable is taken by
	 * the row's position and placed on the left side at its own intrinsic size.
	 */
	private View withIcon (View view, int position) {
		((TextView)view).setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(position), null, null, null);
		return view;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		return withIcon(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {
		return withIcon(super.getDropDownView(position, convertView, parent), position);
	}
}
