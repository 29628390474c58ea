/*
 * Shows up to eight photo cells in a grid, each a square of a fixed size given at construction. An
 * entry equal to "add", ignoring case, shows an add icon. A path starting with "http" loads
 * through the shared image loader, and any other path is decoded from a local file at the cell
 * size. refreshData swaps the list and turns null into an empty list.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrito.buytime.R;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Side length of each square cell, fixed at construction and also used to size decoded local
	 * bitmaps.
	 */
	private final int GRID_ITEM_WIDTH;
	private List<String> listPhotos = new ArrayList<String>();
	private ImageLoader baseImageLoader = null;
	private DisplayImageOptions mDisplayImageOptionsImage = null;
	private boolean showAddView = true;

	public PhotoAdapter(Context context, List<String> list, int imageSize, ImageLoader imageLoader) {
		this.mContext = context;
		listPhotos = list;
		baseImageLoader = imageLoader;
		mDisplayImageOptionsImage = ImageLoaderUtil.initDisplayImageOptions(R.drawable.pic_default);
		GRID_ITEM_WIDTH = imageSize;
	}

	/**
	 * 返回每格的宽度与高度
	 */
	public int getItemViewWidth() {
		return GRID_ITEM_WIDTH;
	}

	public void refreshData(List<String> list) {
		this.listPhotos = list;
		if (listPhotos == null) {
			listPhotos = new ArrayList<String>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The grid is capped at eight cells; with ten paths only the first eight show.
		return listPhotos.size() <= 8 ? listPhotos.size() : 8;
	}

	@Override
	public Object getItem(int position) {
		return listPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_message_send_image_item, null);
			holder.imageViewItem = (ImageView) convertView.findViewById(R.id.imageViewItem);
			//设置大小
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageViewItem.getLayoutParams();
			// One pixel under the cell width, set only when a row is inflated, since recycled rows
			// keep the size already set.
			params.height = GRID_ITEM_WIDTH - 1;
			params.width = GRID_ITEM_WIDTH - 1;
			holder.imageViewItem.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 判断显示“+”添加按钮还是显示发送的图片
		String strFilePath = "";
		// A null entry is treated as an empty path, so it falls through to the local file branch.
		if (listPhotos.get(position) == null) {
			strFilePath = "";
		} else {
			strFilePath = listPhotos.get(position);
		}
		if (strFilePath.equalsIgnoreCase("add")) {
			holder.imageViewItem.setImageResource(R.drawable.icon_image_add);
		} else {
			// Checked in lower case, so "HTTP" and "https" links both go to the image loader.
			if (strFilePath.toLowerCase().startsWith("http")) {
				baseImageLoader.displayImage(strFilePath, holder.imageViewItem, mDisplayImageOptionsImage);
			} else {
				holder.imageViewItem.setImageBitmap(ImageUtils.getBitmapFromFile(strFilePath, GRID_ITEM_WIDTH,GRID_ITEM_WIDTH));
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageViewItem;
	}

}
