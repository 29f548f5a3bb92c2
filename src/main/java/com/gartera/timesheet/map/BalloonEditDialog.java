/*
 * Shows a dialog with two text fields for a balloon's title and snippet, filled in from the given
 * balloon when there is one. On OK the typed values are written back into that balloon and passed
 * to the listener. Cancel cancels the dialog, and the soft keyboard is forced open each time the
 * dialog starts.
 */
package com.gartera.timesheet.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.gartera.android.util.ViewHelper;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class BalloonEditDialog extends AlertDialog implements
    DialogInterface.OnClickListener {
  /**
   * May be null. The OK button then still updates the balloon but notifies no one.
   */
  private final BalloonEditListener listener;
  private Balloon balloon;
  private EditText titleEdit, snippetEdit;

  @SuppressLint("InflateParams")
  public BalloonEditDialog (final Context context, final BalloonEditListener listener,
      final Balloon balloon) {
    super(context);
    this.listener = listener;
    this.balloon = balloon;
    setButton(DialogInterface.BUTTON_POSITIVE,
        context.getString(ResourceIds.dialog_ok), this);
    setButton(DialogInterface.BUTTON_NEGATIVE,
        context.getString(ResourceIds.dialog_cancel), this);
    // The view is inflated without a parent because the dialog, not a container, hosts it. The
    // lint warning for that is suppressed above.
    final View view = LayoutInflater.from(context).inflate(
        LayoutIds.map_balloon_edit_dialog, null);
    titleEdit = (EditText) view.findViewById(ViewIds.title);
    snippetEdit = (EditText) view.findViewById(ViewIds.snippet);
    if (balloon != null) {
      titleEdit.setText(balloon.getTitle().getText());
      snippetEdit.setText(balloon.getSnippet().getText());
    }
    // Zero spacing on every side lets the layout fill the dialog.
    setView(view, 0, 0, 0, 0);
  }

  @Override
  public void onClick (final DialogInterface dialog, final int which) {
    switch (which) {

    case BUTTON_POSITIVE:
      // null is passed as the fallback value for each field.
      final String title = ViewHelper.getTextOr(titleEdit, null);
      final String snippet = ViewHelper.getTextOr(snippetEdit, null);
      if (balloon != null) {
        balloon.setTitleText(title);
        balloon.setSnippetText(snippet);
      }
      if (listener != null) {
        // This is called even when no balloon was given, so the listener must accept a null
        // balloon.
        listener.onBalloonEdited(this, balloon, title, snippet);
      }
      break;

    case BUTTON_NEGATIVE:
      BalloonEditDialog.this.cancel();
      break;
    }
  }

  @Override
  protected void onStart () {
    super.onStart();
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }
}
