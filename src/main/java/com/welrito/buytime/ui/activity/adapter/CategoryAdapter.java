/*
 * Category list adapter: each CategoryInfo becomes one row of the category item layout, its title
 * TextView showing the category name through TextRowAdapter.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CategoryInfo;

import java.util.List;

/**
 * 分类列表（CategoryActivity）
 */
public class CategoryAdapter extends TextRowAdapter<CategoryInfo> {

    public CategoryAdapter(Context context, List<CategoryInfo> infos) {
        super(context, infos, R.layout.activity_category_item, R.id.textViewTitle);
    }

    @Override
    protected String textOf(CategoryInfo info) {
        return info.getCatname();
    }
}
