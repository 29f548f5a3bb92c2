/*
 * Lists the files of one content collection, whose URI comes from the fragment's "_data" argument,
 * and offers actions on them. A cursor loader queries that URI, filtered by the search text when
 * there is one, and feeds a FileListAdapter. Tapping a row opens its context menu for view, edit,
 * rename, delete and send. The options menu creates notes, photos and maps, imports files through
 * FileImportTask, or deletes everything. A photo spans two calls: takePhoto creates a private temp
 * file and starts the camera, and onActivityResult passes the outcome to finishPhoto, which
 * registers or deletes the file.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.gartera.android.app.IntentChooserActivity;
import com.gartera.android.util.FileUtils;
import com.gartera.timesheet.note.NotepadActivity;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class FileListFragment extends SearchFragment implements LoaderCallbacks {

	private static final int REQUEST_IMPORT_FILE = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;

	/**
	 * Temp file for a photo in progress. It is non-null only between takePhoto and finishPhoto,
	 * and it is deleted whenever the photo is abandoned.
	 */
	private File photoFile;

	/**
	 * getItemAtPosition returns the adapter's cursor moved to that row, so the intent is built
	 * from the clicked item.
	 */
	private Intent createItemIntentAt (final String action, final int position, final boolean addStream) {
		return createItemIntent(action, (Cursor)getListView().getItemAtPosition(position), addStream);
	}

	/**
	 * The item URI is the collection URI plus the row id, typed with the row's MIME type;
	 * addStream also attaches it as EXTRA_STREAM for send targets.
	 */
	private Intent createItemIntent (final String action, final Cursor cursor, final boolean addStream) {
		final long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
		final Uri uri = ContentUris.withAppendedId(getContentUri(), id);
		final String type = cursor.getString(cursor.getColumnIndex("mime_type"));
		final Intent intent = new Intent(action).setDataAndType(uri, type);
		if (addStream)
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		return intent;
	}

	/**
	 * On success the existing file's mode is changed and it is registered by absolute path under
	 * the localized photo name; otherwise it is deleted. A runtime failure during insert deletes
	 * it too, and the finally clears photoFile so each file is handled once.
	 */
	private void finishPhoto (final boolean success) {
		if (photoFile == null)
			return;
		try {
			if (success && photoFile.exists()) {
				FileUtils.chmod(photoFile, 0);
				final ContentValues values = new ContentValues();
				values.put(OpenableColumns.DISPLAY_NAME, getString(ResourceIds.filename_photo_jpg));
				values.put("mime_type", "image/jpeg");
				values.put(MediaStore.Files.FileColumns.DATA, photoFile.getAbsolutePath());
				getActivity().getContentResolver().insert(getContentUri(), values);
			}
			else {
				photoFile.delete();
			}
		}
		catch (final RuntimeException e) {
			photoFile.delete();
			throw e;
		}
		finally {
			photoFile = null;
		}
	}

	/**
	 * Discards any earlier pending photo, then creates a fresh file in the app's private files
	 * directory, retrying until createNewFile claims an unused name. The file's permission is
	 * adjusted before the camera gets its URI as EXTRA_OUTPUT. On any failure the file is removed
	 * and the error is rethrown unchecked.
	 */
	private void takePhoto() {
		if (photoFile != null)
			photoFile.delete();
		try {
			final File parent = getActivity().getDir("files", Context.MODE_PRIVATE);
			do {
				photoFile = FileUtils.createTempFile(parent, "photo-", ".jpg");
			}
			while (!photoFile.createNewFile());
			if (!FileUtils.chmod(photoFile, 2))
				throw new IOException("Failed to set file permission");
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)),
					REQUEST_TAKE_PHOTO
			);
		}
		catch (final Exception e) {
			if (photoFile != null) {
				photoFile.delete();
				photoFile = null;
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			throw new RuntimeException("Failed to take photo", e);
		}
	}

	/**
	 * Every query, insert and item URI in this fragment is built from this argument.
	 */
	private Uri getContentUri() {
		return getArguments().getParcelable("_data");
	}

	public void setCursor (Loader loader, Cursor data) {
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void initSearchView (final SearchView searchView) {
		super.initSearchView(searchView);
		searchView.setQueryHint(getText(ResourceIds.title_search_files));
	}

	@Override
	public void setQuery (final String query) {
		super.setQuery(query);
		final Bundle args = new Bundle();
		args.putString(SearchManager.QUERY, query);
		// Restarting loader 1 with the new query rebuilds the cursor with the filter applied.
		getLoaderManager().restartLoader(1, args, this);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_IMPORT_FILE:
			if (resultCode == Activity.RESULT_OK) {
				// The import runs as a task with the target collection first and the picked
				// document second, the order importFile expects.
				new FileImportTask(getActivity())
						.execute(getContentUri(), data.getData());
			}
			break;
		case REQUEST_TAKE_PHOTO:
			// Any non-OK result, including cancellation, makes finishPhoto delete the temp file.
			finishPhoto(resultCode == Activity.RESULT_OK);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected (final MenuItem item) {
		if (ViewIds.file_list_actions == item.getGroupId()) {
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			final int i = item.getItemId();
			if (ViewIds.view == i) {
				startActivity(
						Intent.createChooser(
								createItemIntentAt(Intent.ACTION_VIEW, menuInfo.position, false)
										.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
								getText(ResourceIds.dialog_view_with))
				);
				return true;
			}
			if (ViewIds.edit == i) {
				startActivity(
						Intent.createChooser(
								createItemIntentAt(Intent.ACTION_EDIT, menuInfo.position, false)
										.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
								getText(ResourceIds.dialog_edit_with))
				);
				return true;
			}
			if (ViewIds.rename == i) {
				// Rename and delete go to other activities as intents on the item URI, built from
				// the menu id, which is the row id.
				startActivity(new Intent(Intent.ACTION_EDIT,
						ContentUris.withAppendedId(
								getContentUri(),
								menuInfo.id)));
				return true;
			}
			if (ViewIds.delete == i) {
				startActivity(new Intent(Intent.ACTION_DELETE,
						ContentUris.withAppendedId(
								getContentUri(),
								menuInfo.id)));
				return true;
			}
			if (ViewIds.send == i) {
				// Send attaches the item URI as a stream and goes through the app's own chooser.
				final Intent intent = createItemIntentAt(Intent.ACTION_SEND, menuInfo.position, true)
						.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						.putExtra(Intent.EXTRA_TITLE, getText(ResourceIds.dialog_file_send));
				startActivity(
						IntentChooserActivity.createChooserIntent(
								getActivity(), intent, getText(ResourceIds.dialog_send_with))
				);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps photoFile across configuration changes, and the saved path
		// restores it after recreation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			final String photoPath = savedInstanceState.getString("photoPath");
			photoFile = photoPath != null ? new File(photoPath) : null;
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final Cursor c = (Cursor)getListView().getItemAtPosition(info.position);
		// The menu header shows the row's display name.
		menu.setHeaderTitle(c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		getActivity().getMenuInflater().inflate(MenuIds.file_list_actions, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public Loader onCreateLoader (int id, Bundle args) {
		String selection = null;
		String[] selectionArgs = null;
		if (args != null) {
			final String query = args.getString(SearchManager.QUERY);
			if (!TextUtils.isEmpty(query)) {
				selection = OpenableColumns.DISPLAY_NAME + " like ?";
				// The query is bound as a parameter wrapped in wildcards, so names containing it
				// anywhere match; e.g. "memo" becomes "%memo%". An empty or missing query leaves
				// the list unfiltered.
				selectionArgs = new String[] { '%' + query + '%' };
			}
		}
		// Newest files come first, which keeps the adapter's day headers in order.
		return new CursorLoader(getActivity(), getContentUri(), null, selection, selectionArgs, "date_modified desc");
	}

	@Override
	public void onCreateOptionsMenu (final Menu menu, final MenuInflater inflater) {
		inflater.inflate(MenuIds.file_list_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
		final Context context = getActivity();
		final PackageManager packageManager = context.getPackageManager();

		// Devices without a camera lose the photo entry.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			final com.actionbarsherlock.view.MenuItem item = menu.findItem(ViewIds.photo);
			item.setEnabled(false);
			item.setVisible(false);
		}
		// hide the map entry unless the map editor component is enabled
		switch (packageManager.getComponentEnabledSetting(new ComponentName(
				context,
				"com.gartera.timesheet.map.KmlEditActivity"))) {
		// The default state hides the map entry too, so only an explicitly enabled component keeps
		// it.
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
			final com.actionbarsherlock.view.MenuItem item = menu.findItem(ViewIds.map);
			item.setEnabled(false);
			item.setVisible(false);
			break;
		}
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.sticky_list_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		Log.i(FileListFragment.class.getSimpleName(), "onDestroy");
		super.onDestroy();
		// A photo still pending when the fragment is destroyed is deleted.
		if (photoFile != null) {
			photoFile.delete();
			photoFile = null;
		}
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id) {
		// Clicking a row opens its context menu rather than a separate action.
		l.showContextMenuForChild(v);
	}

	@Override
	public void onLoadFinished (final Loader loader, final Object data) {
		setCursor((Loader)loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset (final Loader loader) {
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected (final com.actionbarsherlock.view.MenuItem item) {
		final int id = item.getItemId();
		if (ViewIds.note == id)
			startActivity(new Intent(Intent.ACTION_INSERT, getContentUri(), getActivity(), NotepadActivity.class));
		else if (ViewIds.photo == id)
			takePhoto();
		else if (ViewIds.map == id)
			startActivity(new Intent(Intent.ACTION_INSERT, getContentUri())
					.setClassName(getActivity(), "com.gartera.timesheet.map.KmlEditActivity"));
		else if (ViewIds.import_ == id)
			startActivityForResult(FileImportTask.createImportIntent(getActivity()), REQUEST_IMPORT_FILE);
		else if (ViewIds.delete_all == id)
			startActivity(new Intent(Intent.ACTION_DELETE, getContentUri()));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		// A null path is stored when no photo is pending, so onCreate restores null.
		outState.putString("photoPath", photoFile != null ? photoFile.getAbsolutePath() : null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reapplying the current search text also restarts the loader each time the fragment
		// starts.
		setQuery(getQuery());
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh adapter is set for each created view, and the list is registered for context
		// menus so row clicks can open them.
		setListAdapter(new FileListAdapter(getActivity()));
		registerForContextMenu(getListView());
	}

}
