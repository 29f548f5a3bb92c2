/*
 * Presents two ListAdapters as one list: positions run through the first adapter's rows, then the
 * second's, and find maps a combined position to an adapter and its local position for each
 * per-row call. View types are offset per adapter so they never collide. An observer registered on
 * both children passes their changes up.
 */
package com.gartera.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

// Shows the rows of several adapters one after another.
public class CompositeListAdapter extends BaseAdapter {
	private final ListAdapter[] adapters;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public CompositeListAdapter(ListAdapter first, ListAdapter second) {
		adapters = new ListAdapter[] { first, second };
		for (ListAdapter adapter : adapters)
			adapter.registerDataSetObserver(observer);
	}

	public ListAdapter getAdapter(int index) {
		return adapters[index];
	}

	// Index of the adapter that holds the position; position becomes its own.
	private int find(int[] position) {
		int i = 0;
		// Example: with counts 3 and 4, position 5 is not below 3, so it becomes 2 in adapter 1.
		// Positions must be below getCount().
		while (position[0] >= adapters[i].getCount()) {
			position[0] -= adapters[i].getCount();
			++i;
		}
		return i;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : adapters)
			count += adapter.getCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		final int[] p = { position };
		return adapters[find(p)].getItem(p[0]);
	}

	@Override
	public long getItemId(int position) {
		final int[] p = { position };
		return adapters[find(p)].getItemId(p[0]);
	}

	@Override
	public int getItemViewType(int position) {
		final int[] p = { position };
		final int i = find(p);
		final int type = adapters[i].getItemViewType(p[0]);
		// Negative types, such as IGNORE_ITEM_VIEW_TYPE, pass through without an offset.
		if (type < 0)
			return type;
		int offset = 0;
		for (int j = 0; j < i; j++)
			offset += adapters[j].getViewTypeCount();
		// Example: if the first adapter has 2 types, the second's type 0 becomes 2.
		return offset + type;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter adapter : adapters)
			count += adapter.getViewTypeCount();
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int[] p = { position };
		// convertView is passed on as it is; the offset view types ensure a recycled view came
		// from the same child adapter.
		return adapters[find(p)].getView(p[0], convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter adapter : adapters)
			if (!adapter.areAllItemsEnabled())
				return false;
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		final int[] p = { position };
		return adapters[find(p)].isEnabled(p[0]);
	}
}
