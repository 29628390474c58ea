package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.AreaInfo;

import java.util.List;

/**
 * 城市列表（ChooseCityActivity）
 */
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private List<AreaInfo> areaInfos;

    public CityAdapter(Context context, List<AreaInfo> infos) {
        mContext = context;
        areaInfos = infos;
    }

    public void setData(List<AreaInfo> infos) {
        areaInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areaInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return areaInfos.get(position);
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
            convertView = View.inflate(mContext, R.layout.activity_city_item, null);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewTitle.setText(areaInfos.get(position).getAreaname());
        return convertView;
    }

    private final class ViewHolder {
        TextView textViewTitle;
    }

}
