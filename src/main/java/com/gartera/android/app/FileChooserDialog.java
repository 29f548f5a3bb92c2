/*
 * Builds a save-as dialog from an inflated layout: its edit field holds the file name and its
 * spinner lists the file types, and the spinner is hidden when only one extension is given.
 * Choosing a type rewrites the name's extension at once. OK hands the type's index and the trimmed
 * name, with that type's extension, to the listener. Both public constructors feed the private
 * one, and the extensions array, indexed like the type names, serves both the spinner and the
 * final name.
 */
package com.gartera.android.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.gartera.android.util.FileUtils;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

// "Save as": a file name and, where there are several, the file type, whose extension the name gets.
public class FileChooserDialog extends AlertDialog implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {
	private final OnFileSelectedListener listener;
	private final String[] extensions;
	private final EditText name;
	private final Spinner types;

	/**
	 * The two string array resources must line up entry for entry, since a spinner position is
	 * used as an index into the extensions.
	 */
	public FileChooserDialog(Context context, OnFileSelectedListener listener, int typeNamesArray, int extensionsArray, String filename) {
		this(context, listener, context.getResources().getStringArray(typeNamesArray),
				context.getResources().getStringArray(extensionsArray), filename);
	}

	public FileChooserDialog(Context context, OnFileSelectedListener listener, String extension, String filename) {
		// With no type names the spinner is hidden, so getType always gives 0, which is this one
		// extension.
		this(context, listener, null, new String[] { extension }, filename);
	}

	@SuppressLint("InflateParams")
	private FileChooserDialog(Context context, OnFileSelectedListener listener, String[] typeNames, String[] extensions, String filename) {
		super(context);
		this.listener = listener;
		this.extensions = extensions;
		final View view = LayoutInflater.from(context).inflate(LayoutIds.save_as_dialog, null);
		name = (EditText) view.findViewById(android.R.id.edit);
		name.setText(filename);
		types = (Spinner) view.findViewById(android.R.id.list);
		if (null != typeNames) {
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			types.setAdapter(adapter);
			types.setOnItemSelectedListener(this);
		} else
			types.setVisibility(View.GONE);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(ResourceIds.dialog_ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(ResourceIds.dialog_cancel), this);
	}

	// The name with the extension of the type, replacing another known one.
	private String withExtension(String filename, int which) {
		// Example: with extensions {csv, xls}, name report.csv and which 1, the name does not end
		// in xls, so the loop finds csv and cuts it along with the character before it, giving
		// report.xls. An empty extension leaves the name unchanged.
		final String extension = extensions[which];
		if (TextUtils.isEmpty(extension) || FileUtils.endsWithExtension(filename, extension))
			return filename;
		for (String other : extensions)
			if (!TextUtils.isEmpty(other) && FileUtils.endsWithExtension(filename, other)) {
				filename = filename.substring(0, filename.length() - other.length() - 1);
				break;
			}
		return filename + '.' + extension;
	}

	private int getType() {
		return View.GONE == types.getVisibility() ? 0 : types.getSelectedItemPosition();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A blank name cancels instead of reporting, just as the negative button does.
		if (BUTTON_POSITIVE == which && !TextUtils.isEmpty(name.getText().toString().trim()))
			listener.onFileSelected(this, getType(), withExtension(name.getText().toString().trim(), getType()));
		else
			cancel();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The name is not trimmed here; it is trimmed only when onClick reports it.
		name.setText(withExtension(name.getText().toString(), position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
