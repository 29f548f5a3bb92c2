package com.gartera.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter of a string array whose items show the drawable at the same index of an icon array.
 */
public class ArrayAdapterWithIcons extends ArrayAdapter<CharSequence> {
	private final TypedArray icons;

	public ArrayAdapterWithIcons(Context context, int textArray, int iconArray) {
		super(context, android.R.layout.simple_spinner_item, context.getResources().getTextArray(textArray));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		icons = context.getResources().obtainTypedArray(iconArray);
	}

	private View withIcon(View view, int position) {
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(position), null, null, null);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withIcon(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withIcon(super.getDropDownView(position, convertView, parent), position);
	}
}
