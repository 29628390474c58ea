/*
 * City list adapter that puts each AreaInfo's area name into the title TextView of the city item
 * layout, one row per area, through TextRowAdapter.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.AreaInfo;

import java.util.List;

/**
 * 城市列表（ChooseCityActivity）
 */
public class CityAdapter extends TextRowAdapter<AreaInfo> {

    public CityAdapter(Context context, List<AreaInfo> infos) {
        super(context, infos, R.layout.activity_city_item, R.id.textViewTitle);
    }

    @Override
    protected String textOf(AreaInfo info) {
        return info.getAreaname();
    }
}
