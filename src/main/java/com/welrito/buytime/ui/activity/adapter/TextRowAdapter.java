/*
 * Base for list adapters that show one line of text per item. Subclasses pass a row layout and a
 * TextView id and supply textOf. getView inflates the layout only for new rows and caches the
 * TextView in the row's tag. setData swaps in a new list and tells the list view to redraw.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表的基类：每行一个TextView，显示textOf(item)
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> items;
    private int layoutResId;
    private int textViewId;

    public TextRowAdapter(Context context, List<T> items, int layoutResId, int textViewId) {
        mContext = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.textViewId = textViewId;
    }

    /**
     * Called for every row that is bound, recycled rows included, so it should be cheap.
     */
    protected abstract String textOf(T item);

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = View.inflate(mContext, layoutResId, null);
            textView = (TextView) convertView.findViewById(textViewId);
            // The tag holds the TextView, so a recycled row reuses it without another lookup.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(textOf(items.get(position)));
        return convertView;
    }
}
