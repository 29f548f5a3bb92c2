/*
 * Callbacks an activity implements to receive chooser results or cancellation.
 */
package com.gartera.timesheet;

import android.os.Bundle;

public interface FileChooserListener {

    void onFileSelected(Bundle arguments, int requestCode, String pathName);

    void onFileSelectionCancelled(Bundle arguments);
}
