package com.gartera.android.app;

/**
 * Called only for OK with a non-blank name.
 */
public interface OnFileSelectedListener {
	// which: the chosen file type (index into the dialog's type arrays), path: the name with its extension.
	void onFileSelected(FileChooserDialog chooser, int which, String path);
}
