// Stand-in for StickyListHeadersListView of Emil Sjolander's StickyListHeaders 1.x (see StickyListHeadersAdapter):
// a ListView that shows a header above the first row of each section and keeps the current section's
// header pinned at the top. Rows keep their positions, the header goes inside the row's view.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter headers;
	private View pinned;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinned = null;
		headers = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		super.setAdapter(null != headers ? new Wrapper(headers) : adapter);
	}

	private boolean startsSection(int position) {
		return 0 == position || headers.getHeaderId(position) != headers.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		final int position = getFirstVisiblePosition();
		if (null == headers || 0 == getChildCount() || position >= headers.getCount())
			return;
		pinned = headers.getHeaderView(position, pinned, this);
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinned.layout(0, 0, width, pinned.getMeasuredHeight());
		// the next section's header pushes the pinned one up
		int top = getPaddingTop();
		if (getChildCount() > 1 && position + 1 < headers.getCount() && startsSection(position + 1))
			top = Math.min(top, getChildAt(1).getTop() - pinned.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		pinned.draw(canvas);
		canvas.restore();
	}

	private class Wrapper implements WrapperListAdapter {
		private final StickyListHeadersAdapter adapter;

		Wrapper(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (null == row) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			final View header = adapter.getHeaderView(position, row.getChildAt(0), row);
			final View item = adapter.getView(position, row.getChildAt(1), row);
			if (row.getChildAt(0) != header || row.getChildAt(1) != item) {
				row.removeAllViews();
				row.addView(header);
				row.addView(item);
			}
			header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
