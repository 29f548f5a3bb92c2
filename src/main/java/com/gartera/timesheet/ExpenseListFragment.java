/*
 * Lists the expenses under the URI in the "_data" argument, newest first, through a CursorLoader
 * feeding ExpenseListAdapter. A row click reports that row's URI to the hosting activity when it
 * implements UriPickListener. Context-menu edit and delete, and the options menu's new and
 * delete-all, start activities with intents built from the same data URI, appending the row id
 * where one row is meant. The adapter is created in onViewCreated before onStart starts the
 * loader, so load results always find an adapter to receive the cursor.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class ExpenseListFragment extends SherlockListFragment implements
	LoaderManager.LoaderCallbacks {
	/**
	 * Null when the activity does not implement UriPickListener, or after detach.
	 */
	private UriPickListener listener;

	/**
	 * Every URI this fragment builds derives from this argument.
	 */
	private Uri getDataUri() {
		return (Uri)getArguments().get( "_data" );
	}

	/**
	 * swapCursor hands back the old cursor without closing it; the loader owns and closes its
	 * cursors.
	 */
	public void setListCursor( Loader loader, Cursor cursor ) {
		final android.support.v4.widget.CursorAdapter adapter =
			(android.support.v4.widget.CursorAdapter)getListAdapter();
		adapter.swapCursor( cursor );
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		if( activity instanceof UriPickListener )
			listener = (UriPickListener)activity;
	}

	/**
	 * Handles only items in the expense_list_actions group; info.id is the row's _id, appended to
	 * the data URI for edit or delete.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		if( ViewIds.expense_list_actions == item.getGroupId() ) {
			final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			final int id =
				item.getItemId();
			if( ViewIds.edit == id ) {
				startActivity( new Intent( Intent.ACTION_EDIT, ContentUris.withAppendedId( getDataUri(), info.id ) ) );
				return true;
			}
			else if( ViewIds.delete == id ) {
				startActivity( new Intent( Intent.ACTION_DELETE, ContentUris.withAppendedId( getDataUri(), info.id ) ) );
				return true;
			}
		}
		return super.onContextItemSelected( item );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setHasOptionsMenu( true );
	}

	/**
	 * The header title is the row's when_ column formatted as a date.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		final AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		final Cursor cursor =
			(Cursor)getListView().getItemAtPosition( info.position );
		menu.setHeaderTitle( TimesheetFormats.formatDateColumn( getActivity(), cursor, cursor
			.getColumnIndex("when_"), true ) );
		getActivity().getMenuInflater().inflate( MenuIds.expense_list_actions, menu );
		super.onCreateContextMenu( menu, v, menuInfo );
	}

	/**
	 * _id is required by the CursorAdapter and becomes the id passed to clicks and context menus;
	 * when_ desc puts the newest first.
	 */
	@Override
	public Loader onCreateLoader( int id, Bundle args ) {
		final String[] projection =
			{
				"_id",
				"when_",
				"note",
				"unit_count",
				"unit_name",
				"total"
			};
		return new CursorLoader(
			getActivity(), getDataUri(), projection, null, null,
			"when_ desc" );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu( menu, inflater );
		inflater.inflate( MenuIds.expense_list_options, menu );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( LayoutIds.sticky_list_fragment, container, false );
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick( ListView l, View v, int position, long id ) {
		// Without a listener, clicks do nothing.
		if( null != listener ) {
			final Uri uri =
				ContentUris.withAppendedId( getDataUri(), id );
			listener.onUriPicked2( uri );
		}
	}

	@Override
	public void onLoadFinished( Loader loader, Object data ) {
		setListCursor( (Loader)loader, (Cursor)data );
	}

	/**
	 * Detaches the cursor so the adapter never reads one the loader has closed.
	 */
	@Override
	public void onLoaderReset( Loader loader ) {
		final android.support.v4.widget.CursorAdapter adapter =
			(android.support.v4.widget.CursorAdapter)getListAdapter();
		adapter.swapCursor( null );
	}

	@Override
	public boolean onOptionsItemSelected( com.actionbarsherlock.view.MenuItem item ) {
		final int id =
			item.getItemId();
		if( ViewIds.new_ == id ) {
			startActivity(
				new Intent( Intent.ACTION_INSERT, getDataUri() )
					.putExtra( "when_", Long.MIN_VALUE ) );
			return true;
		}
		else if( ViewIds.delete_all == id ) {
			startActivity( new Intent( Intent.ACTION_DELETE, getDataUri() ) );
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onStart() {
		super.onStart();
		// initLoader reconnects to the existing loader with id 1 if there is one, so repeated
		// starts do not create another loader.
		getLoaderManager().initLoader( 1, null, this );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		setListAdapter( new ExpenseListAdapter( getActivity() ) );
		registerForContextMenu( getListView() );
	}
}
