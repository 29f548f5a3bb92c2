/*
 * Shows calendars as a multiple-choice list in an alert dialog and checks the rows whose item ids
 * arrive in the "checkedId" argument. When OK is pressed, the ids of all checked rows go to the
 * target fragment if it implements OnCalendarsCheckedListener. The ids passed in and the ids
 * passed out are both list adapter item ids, so they share one id space.
 */
package com.gartera.timesheet.calendar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarChooserDialog extends PickerDialogFragment {

  @Override
  protected void setCheckedItems(ListView listView) {
      long[] checkedIds = getArguments().getLongArray("checkedId");
      if (null != checkedIds && 0 != checkedIds.length) {
        // Sorting lets each row be tested by binary search: a row is checked when its item id is
        // found and unchecked otherwise, so checks left from earlier are cleared too.
        Arrays.sort(checkedIds);
        for (int i = 0, end = listView.getCount(); i < end; ++i)
          listView.setItemChecked(i, Arrays.binarySearch(checkedIds, listView
            .getItemIdAtPosition(i)) >= 0);
      } else {
        // A null or empty array leaves no row checked.
        listView.clearChoices();
      }
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      Fragment target = getTargetFragment();
      if (target instanceof OnCalendarsCheckedListener) {
        long[] ids = ((AlertDialog)dialog).getListView().getCheckedItemIds();
        ((OnCalendarsCheckedListener)target).onCalendarsChecked(ids);
      }
    } else {
      // Cancel and any other button go to the inherited handler.
      super.onClick(dialog, which);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity context = getActivity();
    adapter = new CalendarListAdapter(context, LayoutIds.calendar_multiple_list_item);
    // The icon is set only below Honeycomb, since 0 means no icon. With no item listener, a row
    // tap is left to the list's multiple-choice mode, which toggles the row's check instead of
    // closing the dialog.
    AlertDialog dialog = new AlertDialog.Builder(context)
      .setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
        ? DrawableResources.ic_dialog_menu_generic
        : 0)
      .setTitle(ResourceIds.dialog_show_calendars)
      .setAdapter(adapter, null)
      .setNegativeButton(ResourceIds.dialog_cancel, this)
      .setPositiveButton(ResourceIds.dialog_ok, this)
      .create();
    // Set on the created list, because getCheckedItemIds only reports rows when a choice mode is
    // active.
    dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    return dialog;
  }

}
