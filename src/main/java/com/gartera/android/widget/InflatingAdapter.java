/*
 * Keeps loaded items in a list and reports one extra loading row while more may come. When the
 * list asks for that row, getView starts an AsyncTask that calls the subclass's loadPage with the
 * current item count as offset. On the UI thread the task appends the page and updates the more
 * flag. The loader field allows one load at a time, and reload drops it and empties the list, so
 * paging restarts from zero.
 */
package com.gartera.android.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter of items loaded page by page in the background: a loading row ends the list while more
 * may come, and showing it loads the next page.
 */
public abstract class InflatingAdapter extends BaseAdapter {
	private final Context context;
	private final int itemLayout, loadingLayout;
	private final List items = new ArrayList();
	/**
	 * True until a page reports that no items follow; while true, getCount adds the loading row.
	 */
	private boolean more = true;
	/**
	 * The running page task, or null; onPostExecute applies a page only while its own task is
	 * still stored here.
	 */
	private AsyncTask loader;

	public InflatingAdapter (Context context, int itemLayout, int loadingLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.loadingLayout = loadingLayout;
	}

	public abstract void bindView (View view, Context context, Object item);

	/**
	 * Adds the items from the offset on to the collection; runs in the background.
	 * @return whether more items follow
	 */
	protected abstract boolean loadPage (int offset, Collection buf) throws IOException;

	public void reload () {
		if (null != loader)
			loader.cancel(false);
		// Clearing the task lets the next getView of the loading row start a fresh load from
		// offset zero.
		loader = null;
		items.clear();
		more = true;
		notifyDataSetChanged();
	}

	private void loadNextPage () {
		// Captured before the task runs, so the page continues right after the items present now.
		final int offset = items.size();
		loader = new AsyncTask() {
			private final List page = new ArrayList();
			private boolean pageMore;

			@Override
			protected Object doInBackground (Object... params) {
				try {
					// On IOException pageMore stays false, so the list ends there; any items added
					// to the page before the failure are still appended.
					pageMore = loadPage(offset, page);
				} catch (IOException e) {
					Log.w("InflatingAdapter", "loadPage", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute (Object result) {
				// Only the current task applies its page; a task replaced by reload has its result
				// dropped.
				if (this == loader) {
					loader = null;
					items.addAll(page);
					more = pageMore;
					notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public int getCount () {
		// With 20 items and more true the count is 21, and position 20 is the loading row.
		return items.size() + (more ? 1 : 0);
	}

	@Override
	public Object getItem (int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId (int position) {
		return position;
	}

	@Override
	public int getViewTypeCount () {
		return 2;
	}

	@Override
	public int getItemViewType (int position) {
		// Type 0 is an item row and type 1 the loading row, so recycled views always come from a
		// matching layout.
		return position < items.size() ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled () {
		return false;
	}

	@Override
	public boolean isEnabled (int position) {
		// The loading row cannot be clicked or selected.
		return position < items.size();
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		final boolean loading = position >= items.size();
		View view = convertView;
		if (null == view)
			view = LayoutInflater.from(context).inflate(loading ? loadingLayout : itemLayout, parent, false);
		// Item rows are bound to their item; showing the loading row starts the next page unless a
		// load is already running.
		if (!loading)
			bindView(view, context, items.get(position));
		else if (null == loader)
			loadNextPage();
		return view;
	}
}
