/*
 * Wraps a FileChooserDialog in a support DialogFragment that is configured entirely from the
 * fragment's arguments bundle. The chooser reports back to this fragment, which passes a selection
 * or a cancel on to the host activity if it implements FileChooserListener. Every callback
 * receives the fragment's arguments bundle, so the activity can tell which request finished.
 */
package com.gartera.timesheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.gartera.android.app.FileChooserDialog;
import com.gartera.android.app.OnFileSelectedListener;

public class FileChooserDialogFragment extends DialogFragment implements OnFileSelectedListener {

    @Override
    public void onFileSelected(FileChooserDialog chooser, int requestCode, String pathName) {
        final FragmentActivity activity = getActivity();
        // If the host activity does not implement the listener, the selection is dropped without
        // any callback.
        if (activity instanceof FileChooserListener)
            ((FileChooserListener) activity).onFileSelected(getArguments(), requestCode, pathName);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof FileChooserListener)
            ((FileChooserListener) activity).onFileSelectionCancelled(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created with arguments; a null bundle fails on the next line.
        final Bundle arguments = getArguments();
        final FileChooserDialog chooser;
        // The int-based constructor is used only when both "types" and "extensions" are present;
        // otherwise the string "extension" form is used, and getString returns null for any absent
        // key.
        if (arguments.containsKey("types") && arguments.containsKey("extensions")) {
            chooser = new FileChooserDialog(
                    getActivity(),
                    this,
                    arguments.getInt("types"),
                    arguments.getInt("extensions"),
                    arguments.getString("filename"));
        }
        else {
            chooser = new FileChooserDialog(
                    getActivity(),
                    this,
                    arguments.getString("extension"),
                    arguments.getString("filename"));
        }
        // An int title of 0 counts as no title, so no resource title is set.
        int title = arguments.getInt("title", 0);
        if (title != 0)
            chooser.setTitle(title);
        // Both reads use the key "title". Bundle returns the default when the stored value has a
        // different type, so only the branch that matches the stored type takes effect.
        CharSequence charSequence = arguments.getCharSequence("title");
        if (charSequence != null)
            chooser.setTitle(charSequence);
        return chooser;
    }
}
