// Stand-in for swipemenulistview's SwipeMenuListView (not served by any registry).
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

// No swipe; a long press on a row lists the row's menu (made by the creator for the row's view type) and runs the
// chosen item.
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return showMenu(position - getHeaderViewsCount());
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	/** The menu of the adapter's row at position, as the creator makes it. */
	public SwipeMenu getMenu(int position) {
		SwipeMenu menu = new SwipeMenu(getAdapter().getItemViewType(position + getHeaderViewsCount()));
		if (menuCreator != null) {
			menuCreator.create(menu);
		}
		return menu;
	}

	/** Runs item index of the menu of the row at position, as a tap on it would. */
	public void performMenuItemClick(int position, int index) {
		if (menuItemClickListener != null) {
			menuItemClickListener.onMenuItemClick(position, getMenu(position), index);
		}
	}

	private boolean showMenu(final int position) {
		if (menuCreator == null || position < 0) {
			return false;
		}
		final SwipeMenu menu = getMenu(position);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return false;
		}
		String[] titles = new String[items.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = items.get(i).getTitle();
		}
		new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (menuItemClickListener != null) {
					menuItemClickListener.onMenuItemClick(position, menu, which);
				}
			}
		}).show();
		return true;
	}
}
