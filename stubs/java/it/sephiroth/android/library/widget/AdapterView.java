// Stand-in for HListView's AdapterView (not served by any registry): a horizontally scrolling view of adapter items.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Unlike the library's AdapterView, which extends ViewGroup, this one is a HorizontalScrollView,
 * so items scroll as ordinary child views.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
