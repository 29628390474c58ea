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
 * 子分类网格（ChooseCategoryActivity）
 */
public class ChooseCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoryInfo> categoryInfos;

    public ChooseCategoryAdapter(Context context, List<CategoryInfo> infos) {
        mContext = context;
        categoryInfos = infos;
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
            convertView = View.inflate(mContext, R.layout.activity_choose_category_item, null);
            holder.text_subject = (TextView) convertView.findViewById(R.id.text_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_subject.setText(categoryInfos.get(position).getCatname());
        return convertView;
    }

    private final class ViewHolder {
        TextView text_subject;
    }

}
