/*
 * Edit screen for a single expense: date and time, note, unit name, quantity and price, with the
 * amount shown live as quantity times price. On first creation, onActivityCreated either asks
 * ExpenseQueryHandler to load an existing row (URI ending in a numeric id) or binds the caller's
 * argument values and loads only the allowed time range. The handler's callbacks feed bindValues,
 * bindUnitValues and readTimeRange. applyChanges turns the views back into ContentValues and hands
 * them to the handler for insert or update. minMillis and maxMillis bound the spinners and survive
 * recreation through the saved-state bundle.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartera.android.util.TextDrawable;
import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;
import com.gartera.android.widget.DateSpinner;
import com.gartera.android.widget.TimeSpinner;
import com.gartera.contract.ExpenseUnits;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ExpenseEditFragment extends EditorFragment implements
	View.OnClickListener {
	/**
	 * Request code for the unit picker; onActivityResult matches results against it.
	 */
	private static final int CODE_CHANGE_UNIT =
		1;

	/**
	 * One watcher instance is shared by both the quantity and the price field.
	 */
	private final TextWatcher textWatcher =
		new AmountTextWatcher( this );

	/**
	 * Created in onAttach and cleared in onDetach, so it is null whenever the fragment is not
	 * attached.
	 */
	private ExpenseQueryHandler handler;
	private NumberFormat amountFormat;

	private DateSpinner dateSpinner;
	private TimeSpinner timeSpinner;
	private EditText noteEdit;
	private ImageButton unitPickButton;
	private EditText unitEdit;
	private EditText quantityEdit;
	private EditText priceEdit;
	private TextView amountView;

	/**
	 * Allowed time range for the expense, in milliseconds; unbounded until readTimeRange fills it
	 * from tstart/tend.
	 */
	private long minMillis =
		Long.MIN_VALUE;
	private long maxMillis =
		Long.MAX_VALUE;

	/**
	 * Snapshot of the views in the same keys the handler loads, so requestDiscard can compare it
	 * with the initial values; empty note or unit become null, and a blank quantity or price
	 * becomes "0" via toPlainString.
	 */
	private
	ContentValues buildValues() {
		final ContentValues values =
			new ContentValues();
		final Time when =
			TimeUtils.fromSpinners( dateSpinner, timeSpinner );
		// when_ is stored in whole minutes
		values.put( "when_", when.normalize( true ) / 60000L );
		values.put( "note", ViewHelper.getTextOr( noteEdit, (String)null ) );
		values.put( "unit_name", ViewHelper.getTextOr( unitEdit, (String)null ) );
		values.put( "unit_count", ViewHelper.getDecimal( quantityEdit, BigDecimal.ZERO ).toPlainString() );
		values.put( "unit_price", ViewHelper.getDecimal( priceEdit, BigDecimal.ZERO ).toPlainString() );
		return values;
	}

	/**
	 * Converts the minute columns tstart and tend to milliseconds and clamps both spinners into
	 * that range; a null tend leaves the upper end open. Example: tstart 100, tend 160 gives
	 * minMillis 6,000,000 and maxMillis 159 × 60000 = 9,540,000. Throws if either column is
	 * missing from the cursor.
	 */
	final
	void readTimeRange( Cursor cursor ) {
		final int tstartIndex =
			cursor.getColumnIndexOrThrow( "tstart" );
		final int tendIndex =
			cursor.getColumnIndexOrThrow( "tend" );
		minMillis = cursor.getLong( tstartIndex ) * 60000L;
		// tend is exclusive, so the last allowed minute is one before it
		maxMillis = cursor.isNull( tendIndex ) ?
			Long.MAX_VALUE :
				(cursor.getLong( tendIndex ) - 1L ) * 60000L;
		TimeUtils.clampSpinners( dateSpinner, timeSpinner, minMillis, maxMillis );
	}

	final
	ContentValues getArgumentValues() {
		// Caller-supplied values; the handler lays them over a loaded row, so these fields win.
		return (ContentValues)getArguments().getParcelable( "_contentValues" );
	}

	/**
	 * Fills every field from values: when_ (minutes) becomes an instant, or, if absent, the
	 * current time rounded by the preference rule. Quantity defaults to "1"; unit and price go
	 * through bindUnitValues.
	 */
	final
	void bindValues( ContentValues values ) {
		final Time when;
		final Long whenMillis =
			values.getAsLong( "when_" );
		if( null != whenMillis ) {
			when = new Time( Time.TIMEZONE_UTC );
			when.set( whenMillis * 60000L );
		}
		else {
			final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences( getActivity() );
			when = TimeUtils.now();
			// normalize(true) yields milliseconds, which Preferences.roundTime adjusts before the
			// Time is reset to them.
			when.set( Preferences.roundTime( prefs, when.normalize( true ) ) );
		}
		dateSpinner.setDateFrom( when );
		timeSpinner.setTimeFrom( when );
		noteEdit.setText( values.getAsString( "note" ) );
		final String quantity =
			values.getAsString( "unit_count" );
		quantityEdit.setText( quantity != null ? quantity : "1" );
		bindUnitValues( values );
	}

	/**
	 * Sets only unit name and price (price defaults to "0"), so picking a unit leaves date, note
	 * and quantity untouched.
	 */
	final
	void bindUnitValues( ContentValues values ) {
		unitEdit.setText( values.getAsString( "unit_name" ) );
		final String price =
			values.getAsString( "unit_price" );
		priceEdit.setText( price != null ? price : "0" );
		updateAmount();
	}

	private
	Uri getDataUri() {
		return (Uri)getArguments().getParcelable( "_data" );
	}

	/**
	 * A blank quantity counts as 1 and a blank price as 0. Example: quantity 2.5, price 4.00 gives
	 * 10.000, shown through the money format from preferences.
	 */
	final
	void updateAmount() {
		final BigDecimal quantity =
			ViewHelper.getDecimal( quantityEdit, BigDecimal.ONE );
		final BigDecimal price =
			ViewHelper.getDecimal( priceEdit, BigDecimal.ZERO );
		amountView.setText( amountFormat.format( quantity.multiply( price ) ) );
	}

	/**
	 * Leaves without prompting only when the views still match the initial values; any difference
	 * asks for confirmation first.
	 */
	@Override
	public void requestDiscard( Intent args ) {
		final ContentValues initialValues =
			getInitialValues();
		final ContentValues currentValues =
			buildValues();
		if( currentValues.equals( initialValues ) )
			notifyCancelled( args );
		else
			showDiscardConfirmation( args );
	}

	/**
	 * A numeric last path segment means an existing row: it is updated and the cookie carries that
	 * URI. Otherwise a new row is inserted under the collection URI. The handler's completion
	 * callbacks finish the save.
	 */
	@Override
	public void applyChanges( Intent cookie ) {
		final ContentValues values =
			buildValues();
		final Uri uri =
			getDataUri();
		if( UriUtils.isLastSegmentNumeric( uri ) )
			handler.startUpdate( ExpenseQueryHandler.TOKEN_UPDATE, cookie
				.setData(uri), uri, values, null, null );
		else
			handler.startInsert( ExpenseQueryHandler.TOKEN_INSERT, cookie, uri, values );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		// Loading runs only on first creation; after recreation the range comes back through
		// onCreate instead.
		if( null == savedInstanceState ) {
			final Uri uri =
				getDataUri();
			if( UriUtils.isLastSegmentNumeric( uri ) ) {
				handler.startLoadExpense( uri );
			}
			else {
				bindValues( getArgumentValues() );
				// The URI with its last segment truncated is queried for tstart/tend so a new
				// expense is also clamped.
				handler.startLoadTimes( UriUtils.truncatePath( uri, -1 ) );
			}
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		switch( requestCode ) {
			case CODE_CHANGE_UNIT:
				// A cancelled pick is ignored; on OK the chosen unit row is loaded and bound.
				if( Activity.RESULT_OK == resultCode )
					handler.startLoadUnit( data.getData() );
				break;
			default:
				super.onActivityResult( requestCode, resultCode, data );
				break;
		}
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		handler =
			new ExpenseQueryHandler( this, activity.getContentResolver() );
	}

	@Override
	public void onClick( View view ) {
		final int id =
			view.getId();
		if( ViewIds.unit_pick == id ) {
			startActivityForResult(
				new Intent( Intent.ACTION_PICK )
					.setData(ExpenseUnits.getContentUri(getActivity()).build()),
				CODE_CHANGE_UNIT );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Restores the range written in onSaveInstanceState.
		if( savedInstanceState != null ) {
			minMillis = savedInstanceState.getLong( "minMillis" );
			maxMillis = savedInstanceState.getLong( "maxMillis" );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( LayoutIds.expense_edit_fragment, container, false );
	}

	@Override
	public void onDetach() {
		super.onDetach();
		handler = null;
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putLong( "minMillis", minMillis );
		outState.putLong( "maxMillis", maxMillis );
	}

	/**
	 * Looks up the views, attaches the shared watcher to quantity and price so typing updates the
	 * amount, and reads money format and currency symbol from preferences.
	 */
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences( getActivity() );
		amountFormat = Preferences.getMoneyFormat( prefs );
		dateSpinner = (DateSpinner)view.findViewById( ViewIds.date );
		timeSpinner = (TimeSpinner)view.findViewById( ViewIds.time );
		noteEdit = (EditText)view.findViewById( ViewIds.note );
		unitPickButton = (ImageButton)view.findViewById( ViewIds.unit_pick );
		unitPickButton.setOnClickListener( this );
		unitEdit = (EditText)view.findViewById( ViewIds.unit );
		quantityEdit = (EditText)view.findViewById( ViewIds.quantity );
		quantityEdit.addTextChangedListener( textWatcher );
		priceEdit = (EditText)view.findViewById( ViewIds.price );
		priceEdit.addTextChangedListener( textWatcher );
		// Draws the currency symbol at the left of the price field, sized to its text.
		priceEdit.setCompoundDrawablesWithIntrinsicBounds(
			new TextDrawable( Preferences.getCurrencySymbol( prefs ), priceEdit.getTextSize() ),
			null, null, null );
		amountView = (TextView)view.findViewById( ViewIds.amount );
	}
}
