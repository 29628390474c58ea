/*
 * Subcategory grid adapter: TextRowAdapter fills the text_subject TextView of the choose-category
 * item layout with each CategoryInfo's category name, so it differs from CategoryAdapter only in
 * layout and view id.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CategoryInfo;

import java.util.List;

/**
 * 子分类网格（ChooseCategoryActivity）
 */
public class ChooseCategoryAdapter extends TextRowAdapter<CategoryInfo> {

    public ChooseCategoryAdapter(Context context, List<CategoryInfo> infos) {
        super(context, infos, R.layout.activity_choose_category_item, R.id.text_subject);
    }

    @Override
    protected String textOf(CategoryInfo info) {
        return info.getCatname();
    }
}
