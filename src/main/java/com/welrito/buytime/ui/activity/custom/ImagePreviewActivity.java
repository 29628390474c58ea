/*
 * Full-screen pager over the photo paths in the "photo_list_all" extra, opened at
 * "photo_list_index". With "type_from" 101, a header button removes the current photo and collects
 * its path in listDeleted, and finish returns that list as "photo_list_delete". Any other type,
 * 102 by default, only views. The pager adapter reads listPhotos directly and reports every page
 * as changed, so a deletion rebuilds the pages, and the title shows position over count.
 */
package com.welrito.buytime.ui.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 图片预览：type_from 101 可删除（返回 photo_list_delete），102 只查看
 */
public class ImagePreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> listPhotos;
    private ArrayList<String> listDeleted = new ArrayList<String>();
    private int typeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_image_preview);
        typeFrom = getIntent().getIntExtra("type_from", 102);
        ArrayList<String> all = getIntent().getStringArrayListExtra("photo_list_all");
        // Works on a copy so that deletions leave the extra's list unchanged; a missing extra
        // gives an empty pager.
        listPhotos = all == null ? new ArrayList<String>() : new ArrayList<String>(all);
        initViews(getIntent().getIntExtra("photo_list_index", 0));
    }

    private void initViews(int index) {
        getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishActivity();
            }
        });
        if (typeFrom == 101) {
            hideHeaderButtonRight(false);
            getHeaderButtonRight().setText("删除");
            getHeaderButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        } else {
            hideHeaderButtonRight(true);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager_multi_image_preview);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setCurrentItem(index);
        // Called directly because setCurrentItem to the page already shown, such as index 0, fires
        // no page-selected event.
        showTitle();
    }

    private void showTitle() {
        // The position is shown one-based over the count, so the second of five photos reads 2/5.
        getHeaderTextViewTitle().setText((viewPager.getCurrentItem() + 1) + "/" + listPhotos.size());
    }

    private void deleteCurrent() {
        if (listPhotos.isEmpty()) {
            return;
        }
        // Removes the photo on the shown page and records its path; with photos a, b, c on page 1,
        // b is recorded and c moves into page 1.
        listDeleted.add(listPhotos.remove(viewPager.getCurrentItem()));
        if (listPhotos.isEmpty()) {
            // Deleting the last photo closes the screen, and the finish override still returns
            // every deleted path.
            finish();
            return;
        }
        mPagerAdapter.notifyDataSetChanged();
        showTitle();
    }

    @Override
    public void finish() {
        // Setting the result inside finish covers each path that calls finish, including the one
        // taken when the last photo is deleted.
        if (typeFrom == 101) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("photo_list_delete", listDeleted);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return listPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
            // pages after a deleted one show their new photos.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(ImagePreviewActivity.this, R.layout.activity_image_preview_item, null);
            ImageView imageViewShow = (ImageView) view.findViewById(R.id.imageViewShow);
            String path = listPhotos.get(position);
            // Paths starting with http in any case go through the shared image loader; all others
            // are decoded from file, scaled to the screen's pixel size.
            if (path != null && path.toLowerCase().startsWith("http")) {
                baseImageLoader.displayImage(path, imageViewShow);
            } else {
                imageViewShow.setImageBitmap(ImageUtils.getBitmapFromFile(path,
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }
    };
}
