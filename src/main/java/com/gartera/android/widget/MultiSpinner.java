/*
 * Holds a set of checked adapter item ids and shows, as its text, the labels of the checked items
 * in adapter order, joined by commas. A click builds a multi-choice alert dialog from the
 * adapter's labels and current check states. Each toggle in the dialog at once updates the id set
 * and the text, and notifies the item choice listener. The adapter comes from setAdapter or from
 * an entries attribute, and a registered data set observer refreshes the text whenever the adapter
 * changes.
 */
package com.gartera.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A spinner like element whose popup lets the user check several items of its adapter.
 * It shows the labels of the checked items; the items are known by their ids (positions for entries).
 */
public class MultiSpinner extends TextView implements DialogInterface.OnMultiChoiceClickListener {
	/**
	 * Read by index from the styled attributes: index 0 is the entries array, index 1 the dialog
	 * prompt.
	 */
	private static final int[] ATTRS = { android.R.attr.entries, android.R.attr.prompt };

	/**
	 * Insertion ordered and free of duplicates, so getCheckedItemIds returns ids in the order they
	 * were first checked.
	 */
	private final Set<Long> checkedIds = new LinkedHashSet<Long>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged () {
			updateText();
		}
	};
	private ListAdapter adapter;
	private CharSequence prompt;
	private OnItemChoiceListener listener;

	public MultiSpinner (Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		CharSequence[] entries = a.getTextArray(0);
		prompt = a.getText(1);
		a.recycle();
		// Entries get an ArrayAdapter with the platform's multichoice row layout; its item ids
		// equal positions, which the bit methods rely on.
		if (null != entries)
			setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_multichoice, entries));
	}

	public void setAdapter (ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter
		// refreshes the text.
		if (null != this.adapter)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (null != adapter)
			adapter.registerDataSetObserver(observer);
		// Checked ids are kept across adapters; ids that the new adapter lacks simply produce no
		// label.
		updateText();
	}

	public ListAdapter getAdapter () {
		return adapter;
	}

	public void setOnItemChoiceListener (OnItemChoiceListener listener) {
		this.listener = listener;
	}

	public long[] getCheckedItemIds () {
		long[] ids = new long[checkedIds.size()];
		int i = 0;
		for (Long id : checkedIds)
			ids[i++] = id;
		return ids;
	}

	public void setCheckedItemIds (long[] ids) {
		checkedIds.clear();
		if (null != ids)
			for (long id : ids)
				checkedIds.add(id);
		updateText();
	}

	public int getCheckedItemBits () {
		int bits = 0;
		// Each id sets the bit at its value, e.g. ids 0 and 3 give 9. An int shift uses only the
		// low five bits of its distance, so only ids 0 to 31 map to distinct bits.
		for (Long id : checkedIds)
			bits |= 1 << id;
		return bits;
	}

	public void setCheckedItemBits (int bits) {
		checkedIds.clear();
		// Inverse of getCheckedItemBits: bit i checks id i, in ascending order, so 9 checks ids 0
		// and 3.
		for (int i = 0; i < 32; ++i)
			if (0 != (bits & (1 << i)))
				checkedIds.add((long) i);
		updateText();
	}

	public int getCheckedCount () {
		return checkedIds.size();
	}

	public void clearCheckedItems () {
		setCheckedItemIds(null);
	}

	private CharSequence getLabel (int position) {
		Object item = adapter.getItem(position);
		// Cursor adapters label a row through convertToString; any other item is labelled by
		// String.valueOf.
		if (adapter instanceof CursorAdapter)
			return ((CursorAdapter) adapter).convertToString((Cursor) item);
		return String.valueOf(item);
	}

	private void updateText () {
		List<CharSequence> labels = new ArrayList<CharSequence>();
		// Walks the adapter positions rather than the id set, so labels follow adapter order and
		// ids missing from the adapter show nothing.
		int count = null == adapter ? 0 : adapter.getCount();
		for (int i = 0; i < count; ++i)
			if (checkedIds.contains(adapter.getItemId(i)))
				labels.add(getLabel(i));
		setText(TextUtils.join(", ", labels));
	}

	@Override
	public boolean performClick () {
		// The base click runs first, firing any click listener; the dialog is then built from a
		// snapshot of the labels and check states.
		super.performClick();
		int count = null == adapter ? 0 : adapter.getCount();
		CharSequence[] items = new CharSequence[count];
		boolean[] checked = new boolean[count];
		for (int i = 0; i < count; ++i) {
			items[i] = getLabel(i);
			checked[i] = checkedIds.contains(adapter.getItemId(i));
		}
		// OK only closes the dialog, since onClick has already applied each toggle as it happened.
		new AlertDialog.Builder(getContext()).setTitle(prompt).setMultiChoiceItems(items, checked, this)
				.setPositiveButton(android.R.string.ok, null).show();
		return true;
	}

	@Override
	public void onClick (DialogInterface dialog, int which, boolean isChecked) {
		// The dialog lists every adapter item in order, so its row index is the adapter position.
		long id = adapter.getItemId(which);
		if (isChecked)
			checkedIds.add(id);
		else
			checkedIds.remove(id);
		updateText();
		if (null != listener)
			listener.onItemChoice(this);
	}

	public boolean isItemChecked (int position) {
		// Looks up the id of the position in the adapter, so an adapter must be set.
		return checkedIds.contains(adapter.getItemId(position));
	}
}
