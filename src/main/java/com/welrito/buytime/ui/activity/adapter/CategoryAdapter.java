package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CategoryInfo;

import java.util.List;

/**
 * 分类列表（CategoryActivity）
 */
public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoryInfo> categoryInfos;

    public CategoryAdapter(Context context, List<CategoryInfo> infos) {
        mContext = context;
        categoryInfos = infos;
    }

    public void setData(List<CategoryInfo> infos) {
        categoryInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.activity_category_item, null);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewTitle.setText(categoryInfos.get(position).getCatname());
        return convertView;
    }

    private final class ViewHolder {
        TextView textViewTitle;
    }

}
