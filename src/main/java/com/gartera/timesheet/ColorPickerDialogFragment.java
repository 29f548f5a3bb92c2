/*
 * Shows the color picker dialog, starting at the color in the "color" argument. The pick goes to
 * the target fragment, which is cast to OnColorSelectedListener, so it must be set and must
 * implement that interface.
 */
package com.gartera.timesheet;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartera.android.app.ColorPickerDialog;
import com.gartera.android.app.OnColorSelectedListener;

public class ColorPickerDialogFragment extends DialogFragment
{
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    final Context context = getActivity();
    final Resources res = context.getResources();
    final int color = getArguments().getInt("color");
    final ColorPickerDialog dialog = new ColorPickerDialog(context, (OnColorSelectedListener) getTargetFragment(), color);
    dialog.setTitle(ResourceIds.dialog_pick_color);
    // getFraction with base and pbase of 1 returns the resource fraction itself, so saturation and
    // value come from resources.
    dialog.setColorSaturation(res.getFraction(DimenResources.cal_color_saturation, 1, 1));
    dialog.setColorValue(res.getFraction(DimenResources.cal_color_value, 1, 1));
    return dialog;
  }
}
