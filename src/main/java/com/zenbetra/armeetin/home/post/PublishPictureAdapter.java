/*
 * Backs a grid of chosen pictures that can end with an "add" tile, which is an ImageFile whose
 * path is null. Inserting a list places new images ahead of that tile and drops the tile once more
 * than three entries exist, while resetData adds it back only for fewer than three images. getData
 * hands out the real images without the tile. getView shows the add icon for the tile and loads
 * every other entry from a local file through ImageLoader.
 */
package com.zenbetra.armeetin.home.post;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.ImageFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublishPictureAdapter extends BaseAdapter {
	private Context context;
	private List<ImageFile> listData;
	private final static int TYPE_PICTURE = 0, TYPE_ADD = 1;

	public PublishPictureAdapter(Context context) {
		this.context = context;
		this.listData = new ArrayList<ImageFile>();
		// The list starts with only the add tile, so the first insert goes in front of it.
		listData.add(new ImageFile());
	}

	public void addData(List<ImageFile> imageUrls) {
		// insert before the trailing "add" placeholder
		int pos = 0;
		if (listData != null) {
			pos = listData.size();
			if (pos < 0) {
				pos = 0;
			} else {
				// With only the add tile present, size 1 gives pos 0, so new images land before
				// the tile.
				pos--;
			}
		}
		listData.addAll(pos, imageUrls);
		// Example: three images inserted into [add] give size 4 with the tile last, so the tile is
		// removed and three images remain.
		if (listData.size() > 3 && lastItemIsPlus()) {
			listData.remove(listData.size() - 1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends after any add tile, unlike the list overload.
	 */
	public void addData(ImageFile imageFile) {
		listData.add(imageFile);
		notifyDataSetChanged();
	}

	public void resetData(List<ImageFile> data) {
		listData.clear();
		listData.addAll(data);
		// Three or more images leave no add tile at all.
		if (listData.size() < 3) {
			listData.add(new ImageFile());
		}
		notifyDataSetChanged();
	}

	public List<ImageFile> getData() {
		// subList returns a view backed by listData, so later changes to the adapter show through
		// the returned list.
		return lastItemIsPlus() ? listData.subList(0, getCount() - 1) : listData
				.subList(0, getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_publish_picture, parent, false);
			holder = new ViewHolder();
			holder.ivContent = (ImageView) convertView
					.findViewById(R.id.ivContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageFile file = getItem(position);
		if (getItemViewType(position) == TYPE_ADD) {
			holder.ivContent.setImageResource(R.drawable.publish_add_picture);
			// With four or more entries the add tile stays in the list but is hidden.
			if (getCount() >= 4) {
				holder.ivContent.setVisibility(View.GONE);
			} else {
				holder.ivContent.setVisibility(View.VISIBLE);
			}
		} else {
			// Clearing the recycled view keeps an earlier picture from showing while the new one
			// loads.
			holder.ivContent.setImageBitmap(null);

			holder.ivContent.setImageDrawable(null);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_pic_loading)
					.considerExifParams(true).build();
			BitmapFactory.Options opts = options.getDecodingOptions();
			opts.outWidth = parent.getWidth() / 3;
			opts.outHeight = parent.getWidth() / 3;
			opts.inScaled = true;
			// Paths are local files, so the file scheme is prefixed for ImageLoader.
			String uri = "file://" + file.getPath();
			System.out.println("uri:" + uri);
			ImageLoader.getInstance().displayImage(uri, holder.ivContent,
					options);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivContent;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ImageFile getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// an item without a path is the "add" placeholder
		ImageFile file = getItem(position);
		return file.getPath() == null ? TYPE_ADD : TYPE_PICTURE;
	}

	public boolean lastItemIsPlus() {
		// An empty list counts as having no add tile.
		return listData != null && listData.size() != 0 ? listData.get(
				listData.size() - 1).getPath() == null : false;
	}
}
