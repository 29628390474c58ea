/*
 * Fills a grid with square thumbnails taken from `smallPic`. Every cell has the same side length,
 * set at construction. Tapping a cell opens the image preview with the whole `bigPic` list and the
 * tapped position, so the two lists are expected to line up index by index. Only URLs that start
 * with "http" are loaded, and every other entry shows the default picture.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private List<String> smallPic = new ArrayList<String>();
    private List<String> bigPic = new ArrayList<String>();
    private LayoutInflater mInflater;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options;
    private Context mContext;

    /**
     * Side length in pixels for both width and height of each cell. It is fixed for the life of
     * the adapter and can be read through `getItemViewWidth`.
     */
    private final int GRID_ITEM_WIDTH;

    /**
     * Instantiates a new Image adapter.
     *
     * @param context     the context
     * @param smallPic    the images
     * @param bigPic      the big images
     * @param itemWidth   the item width
     * @param imageLoader the image loader
     */
    public ImageAdapter(Context context, List<String> smallPic, List<String> bigPic, int itemWidth, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        this.smallPic = smallPic;
        this.bigPic = bigPic;
        this.imageLoader = imageLoader;
        mContext = context;
        GRID_ITEM_WIDTH = itemWidth;
        options = ImageLoaderUtil.initDisplayImageOptions(R.drawable.pic_default);

    }

    /**
     * Gets item view width.
     *
     * @return the item view width
     */
    public int getItemViewWidth() {
        return GRID_ITEM_WIDTH;
    }

    @Override
    public int getCount() {
        // The count comes only from `smallPic`. `bigPic` is used only when a cell is tapped.
        return smallPic != null ? smallPic.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns null for a null or empty list. Otherwise the index is passed straight to the
        // list without a bounds check.
        return (smallPic == null || smallPic.size() <= 0) ? null : smallPic
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_image_item,
                    null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image_find);
            // The cast requires the image's parent in the layout to be a `FrameLayout`. The size
            // is set only on inflate, because recycled cells keep it.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.image
                    .getLayoutParams();
            params.height = GRID_ITEM_WIDTH;
            params.width = GRID_ITEM_WIDTH;
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = getItem(position);
        // "https" URLs also pass this check. Empty, null or local paths get the placeholder, which
        // also clears a recycled cell's old image.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            imageLoader.displayImage(url, holder.image, options);
        } else {
            holder.image.setImageResource(R.drawable.pic_default);
        }
        // `position` is final so the listener captures it. The listener is rebound on every bind
        // to match the current cell.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("type_from", 102);
                // The cast needs the caller to have passed an `ArrayList`. The index refers to
                // `smallPic`, so `bigPic` must have the same order.
                intent.putStringArrayListExtra("photo_list_all", (ArrayList<String>) bigPic);
                intent.putExtra("photo_list_index", position);
                // If a preview is already in the task, the activities above it are cleared instead
                // of a second preview being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);

            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
    }

}
