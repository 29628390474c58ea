/*
 * Pager adapter over a fixed list of ready-made views. instantiateItem adds the view at a position
 * to the pager and returns that same view as the page key, and destroyItem removes it again, so
 * views are reused rather than rebuilt.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是一个现成的 View
 */
public class HotPageAdapter extends PagerAdapter {

    private List<View> pageViews;

    public HotPageAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

}
