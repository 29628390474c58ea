/*
 * Shows time listings found either by a typed keyword or by a category passed in the launching
 * intent, in a pull-to-refresh list. The search button and a pull from the top reset paging to
 * page 1 and replace the rows, while a pull from the bottom appends the next page. All three paths
 * go through searchTimeList, which shares the page, keyWord and timeInfos fields with the
 * listeners. When a category arrives, the search bar is hidden and the first page is fetched at
 * once with an empty keyword, and tapping a row opens its detail screen.
 */
package com.welrito.buytime.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.AreaInfo;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.NearByAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ActivityGotoUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private Context mContext;

    private EditText editTextSearch;
    private Button buttonSearch;
    private PullToRefreshListView listViewSearch;
    /**
     * Rows shown by the adapter; this field is reassigned on each non-append load, so it is handed
     * back to the adapter through setData after every success.
     */
    private List<TimeInfo> timeInfos = new ArrayList<TimeInfo>();
    private NearByAdapter nearByAdapter;

    /**
     * Next page to request; set to 1 before a fresh search and advanced after a successful load.
     */
    private int page = 1;
    /**
     * Last keyword submitted with the search button; pull refreshes reuse it rather than reading
     * the text box again.
     */
    private String keyWord = "";

    /**
     * Category from the "cate_info" extra, or null for a plain keyword search; it decides the
     * header layout and adds a category id to each request.
     */
    private CategoryInfo categoryInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search);
        mContext = this;
        // Must be read before initViews, which picks the title and the search bar's visibility
        // from it.
        categoryInfo = (CategoryInfo) getIntent().getSerializableExtra("cate_info");
        initViews();
        if(categoryInfo != null) {
            searchTimeList(true, false);
        }
    }

    private void initViews() {
        getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppManager.getInstance().finishActivity();
            }
        });

        // The right button is shown here first and then hidden again below when a category is set.
        hideHeaderButtonRight(false);
        getHeaderButtonRight().setText("分类查找");
        getHeaderButtonRight().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到分类页面
                ActivityGotoUtils.gotoCategoryAll(mContext);
            }
        });

        if (categoryInfo == null) {
            hideHeaderButtonRight(false);
            getHeaderTextViewTitle().setText("搜索");
            findViewById(R.id.linearLayoutSearch).setVisibility(View.VISIBLE);
        } else {
            hideHeaderButtonRight(true);
            getHeaderTextViewTitle().setText(categoryInfo.getCatname());
            findViewById(R.id.linearLayoutSearch).setVisibility(View.GONE);
        }
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);

        listViewSearch = (PullToRefreshListView) findViewById(R.id.listViewSearch);
        buttonSearch = (Button) findViewById(R.id.buttonSearch);

        nearByAdapter = new NearByAdapter(mContext, baseImageLoader, timeInfos);
        listViewSearch.setAdapter(nearByAdapter);

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is skipped and the rest are shifted by one, so list position 1 maps
                // to timeInfos index 0.
                if (position > 0) {
                    TimeInfo timeInfo = timeInfos.get(position - 1);
                    AppManager.getInstance().clearBussinessStack();
                    Intent intent = new Intent(mContext, NearByDetailActivity.class);
                    intent.putExtra("time_info", timeInfo);
                    // FLAG_ACTIVITY_CLEAR_TOP makes an existing detail activity on the back stack
                    // come to the front, with the activities above it closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        listViewSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top restarts at page 1 and replaces the rows without a dialog; a
                // pull from the bottom keeps the page counter and appends.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    page = 1;
                    searchTimeList(false, false);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    searchTimeList(false, true);
                }
            }
        });

        buttonSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                keyWord = editTextSearch.getText().toString();
                // An empty keyword gives a toast and sends nothing; otherwise the keyboard is
                // hidden and results restart from page 1 with a loading dialog.
                if (TextUtils.isEmpty(keyWord)) {
                    ToastManager.getInstance().showToast(mContext, "请输入关键字");
                } else {
                    UiHelper.hideSoftInput(mContext, editTextSearch);
                    page = 1;
                    searchTimeList(true, false);
                }
            }
        });
    }

    private void searchTimeList(final boolean showDialog, final boolean isGetMore) {
        RequestParam requestParam = new RequestParam();
        requestParam.setPage(page);
        requestParam.setKeywords(keyWord);
        // Latitude, longitude and city come from stored preferences and default to empty strings;
        // the city is stored as JSON and parsed into an AreaInfo only when present.
        requestParam.setLat(AppSharedPreferences.getInstance().getStringValue("location_latitude", ""));
        requestParam.setLon(AppSharedPreferences.getInstance().getStringValue("location_longtitude", ""));
        String cityStr = AppSharedPreferences.getInstance().getStringValue("city", "");
        if (!TextUtils.isEmpty(cityStr)) {
            AreaInfo areaInfo = JSON.parseObject(cityStr, AreaInfo.class);
            requestParam.setAreaid(areaInfo.getAreaid());
            requestParam.setAreaname(areaInfo.getAreaname());
        }
        if (categoryInfo != null) {
            requestParam.setCatid(categoryInfo.getCatid());
        }

        BaseApi.searchTimeList(mContext, requestParam, new RequestHandler<List<TimeInfo>>() {
            // Created in onStart only when showDialog is true, so it stays null for pull
            // refreshes; dismiss is called with it either way.
            CustomLoadingDialog mDialog = null;

            @Override
            protected void onStart() {
                super.onStart();
                if (showDialog) {
                    mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(List<TimeInfo> result) {
                CustomLoadingDialog.dismiss(mDialog);
                // Ends the pull animation whether or not a pull started this request.
                listViewSearch.onRefreshComplete();
                if (isGetMore) {
                    if (result != null) {
                        timeInfos.addAll(result);
                    }
                } else {
                    // A null result on a fresh load empties the list rather than keeping the old
                    // rows.
                    if (result == null) {
                        timeInfos = new ArrayList<TimeInfo>();
                    } else {
                        timeInfos = result;
                    }
                }
                // a load-more with a null result keeps the rows and asks the same page next time
                if (!isGetMore || result != null) {
                    // Example: a fresh search asks for page 1 and leaves page at 2, so the next
                    // pull from the bottom asks for page 2 and leaves page at 3.
                    page++;
                }
                nearByAdapter.setData(timeInfos);

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure the page counter and rows stay as they were, so the same page is
                // asked for again next time.
                listViewSearch.onRefreshComplete();
                CustomLoadingDialog.dismiss(mDialog);
                AppException.handleException(mContext, errorCode, errorMessage);
            }
        });
    }

}
