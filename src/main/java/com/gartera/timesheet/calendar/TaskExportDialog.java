/*
 * Lists calendars in an alert dialog for a one-tap choice. Tapping a row passes the "taskUri"
 * argument and the row's item id, used as the calendar id, to the target fragment if it implements
 * OnTaskPickedListener. Button presses, which report negative values, go to the inherited handler.
 */
package com.gartera.timesheet.calendar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TaskExportDialog extends PickerDialogFragment {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // A list tap reports the row position, which is 0 or more, while button constants are
    // negative.
    if (which >= 0) {
      Fragment target = getTargetFragment();
      if (target instanceof OnTaskPickedListener) {
        Uri taskUri = getArguments().getParcelable("taskUri");
        long calId = ((AlertDialog)dialog).getListView().getItemIdAtPosition(which);
        ((OnTaskPickedListener)target).onTaskPicked(taskUri, calId);
      }
    } else {
      super.onClick(dialog, which);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity context = getActivity();
    adapter = new CalendarListAdapter(context, LayoutIds.calendar_list_item);
    // Passing this as the item listener makes a row tap call onClick and close the dialog.
    AlertDialog dialog = new AlertDialog.Builder(context)
      .setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
        ? DrawableResources.ic_dialog_menu_generic
        : 0)
      .setTitle(ResourceIds.dialog_export_to)
      .setAdapter(adapter, this)
      .setNegativeButton(ResourceIds.dialog_cancel, this)
      .create();
    // No check state is kept, since a tap acts right away.
    dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
    return dialog;
  }

}
