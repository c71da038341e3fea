// Stand-in for HListView (not served by any registry).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

// A horizontal row holding one child per adapter item, rebuilt when the adapter's data changes; tapping a child
// reports its position.
public class HListView extends AdapterView<ListAdapter> {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRow();
	}

	/**
	 * This builds a child for every adapter item, where the library lays out and recycles only the
	 * visible ones.
	 */
	private void fillRow() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View child = adapter.getView(i, old, row);
			if (child != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(child, i);
			}
			final int position = i;
			// This replaces any click listener the adapter set on the item view, which the library
			// leaves alone.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter.isEnabled(position)) {
						performItemClick(v, position, adapter.getItemId(position));
					}
				}
			});
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}
}
