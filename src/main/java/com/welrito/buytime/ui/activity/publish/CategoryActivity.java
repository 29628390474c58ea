/*
 * Shows a pull-to-refresh list of categories fetched from the server and returns the tapped
 * CategoryInfo to the caller as an activity result. The request uses the category id from the
 * "cate_id" extra, and the header title comes from the "title" extra. onCreate must build the
 * adapter in initViews before getCategotyList starts, because the request callback pushes its list
 * into that adapter. The categoryInfos field is shared: the callback replaces it and the item
 * click reads from it, so clicks index the same list the adapter shows.
 */
package com.welrito.buytime.ui.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.ui.activity.adapter.CategoryAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity {

	/**
	 * Extra key under which the chosen CategoryInfo goes into the result intent; PublishActivity
	 * reads it back with this same constant.
	 */
	public static String CATEGORY = "category";
	
	/** 上下文 **/
	private Context mContext;

	/** 分类列表 **/
	private PullToRefreshListView listViewCat;
	private CategoryAdapter categoryAdapter;
	/** 分类id **/
	private String catid;
	/** 分类信息 **/
	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_category);
		
		mContext = this;
		
		// 初始化组件
		initViews();
		
		// Read before the request starts, since getCategotyList sends this value as the catid
		// parameter; PublishActivity passes its type here as a string, e.g. "2".
		catid = getIntent().getStringExtra("cate_id");
		
		getCategotyList();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		/**
		 * 标题栏左侧按钮
		 */
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(false);
		hideHeaderButtonRight(true);

		/**
		 * 显示标题
		 */
		getHeaderTextViewTitle().setText(getIntent().getStringExtra("title"));

		listViewCat = (PullToRefreshListView) findViewById(R.id.listViewCat);
		categoryAdapter = new CategoryAdapter(mContext, categoryInfos);
		listViewCat.setAdapter(categoryAdapter);
		listViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 is the refresh header row, so tapping the first category arrives as
			// position 1 and reads categoryInfos.get(0).
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// 列表带有下拉刷新头部，位置需减一
				CategoryInfo categoryInfo = categoryInfos.get(arg2 - 1);
				// Reuses the launching intent, so the result carries the incoming "title" and
				// "cate_id" extras along with the category.
				Intent intent = getIntent();
				intent.putExtra(CATEGORY, categoryInfo);
				setResult(RESULT_OK, intent);
				AppManager.getInstance().finishActivity();
			}
		});
	}

	/**
	 * 获取分类
	 */
	private void getCategotyList() {
		RequestParam requestParam = new RequestParam();
		requestParam.setCatid(catid);
		BaseApi.getCategotyList(mContext, requestParam,
				new RequestHandler<List<CategoryInfo>>() {
					CustomLoadingDialog mDialog = null;

					@Override
					protected void onStart() {
						super.onStart();

						mDialog = new CustomLoadingDialog.Builder(mContext)
								.setCanCancel(true).create();
						mDialog.show();
					}

					@Override
					public void onSuccess(List<CategoryInfo> result) {
						if (shouldHandleResponseData) {
							// A null result becomes an empty list, so the adapter and later clicks
							// never see null.
							if (result == null) {
								categoryInfos = new ArrayList<CategoryInfo>();
							} else {
								categoryInfos = result;
							}
							// The list must be handed to the adapter again because categoryInfos
							// was reassigned to a new object, not filled in place.
							categoryAdapter.setData(categoryInfos);
							CustomLoadingDialog.dismiss(mDialog);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (shouldHandleResponseData) {
							CustomLoadingDialog.dismiss(mDialog);
							AppException.handleException(mContext, errorCode,
									errorMessage);
						}
					}
				});
	}

}
