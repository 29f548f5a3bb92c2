/*
 * Shows a ColorPicker inside an alert dialog with OK and Cancel buttons. The picker starts with
 * both its current and previous colors set to the initial color. OK hands the picker's current
 * color to the listener, and Cancel cancels the dialog.
 */
package com.gartera.android.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.gartera.android.widget.ColorPicker;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class ColorPickerDialog extends AlertDialog
		implements DialogInterface.OnClickListener {
	private final OnColorSelectedListener listener;
	private ColorPicker picker;

	@SuppressLint("InflateParams")
	public ColorPickerDialog (Context context, OnColorSelectedListener listener, int initialColor) {
		super(context);
		setInverseBackgroundForced(true);
		// The info icon is set only below Honeycomb.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setIcon(android.R.drawable.ic_dialog_info);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceIds.dialog_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(ResourceIds.dialog_cancel), this);
		this.listener = listener;
		// The layout is inflated with no parent because setView supplies the container, and the
		// picker is then looked up by id inside it.
		View v = LayoutInflater.from(context).inflate(LayoutIds.color_picker_dialog, null);
		picker = (ColorPicker)v.findViewById(ViewIds.picker);
		picker.setColor(initialColor);
		picker.setPreviousColor(initialColor);
		// The view is added with zero padding on every side.
		setView(v, 0, 0, 0, 0);
	}

	public int getColor () {
		return picker.getColor();
	}

	/**
	 * This setter and the next forward straight to the picker, so callers can adjust the
	 * saturation and brightness it shows after construction.
	 */
	public void setColorSaturation (float saturation) {
		picker.setColorSaturation(saturation);
	}

	public void setColorValue (float brightness) {
		picker.setColorValue(brightness);
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// With a null listener, OK reports no color.
				if (null != listener)
					listener.onColorSelected(
							ColorPickerDialog.this,
							getColor());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}
}
