/*
 * Shows every equipment category as a heading above a grid of its subcategories, built from a list
 * fetched from the server. onCreate sets the layout, wires the header through initViews, then
 * calls getCategotyAllList, whose success callback hands the list to setCategotyView.
 * setCategotyView inflates one block per group and appends it to subjectLayout, so initViews must
 * run before any response arrives. Tapping a heading or a grid cell opens a search for that
 * category through ActivityGotoUtils. The field mContext is shared by the listeners and the
 * request callbacks and is set once in onCreate.
 */
package com.welrito.buytime.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.AllCategoryInfo;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.ui.activity.adapter.ChooseCategoryAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ActivityGotoUtils;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器材种类
 */
public class ChooseCategoryActivity extends BaseActivity {
	/**
	 * Holds this activity as a Context so the anonymous listeners and request callbacks below can
	 * use it; it stays null until onCreate assigns it.
	 */
	private Context mContext ;
	
	/**
	 * Container that receives one inflated block per top-level category; it stays null until
	 * initViews looks it up.
	 */
	private LinearLayout subjectLayout;
	private List<TimeInfo> timeInfos = new ArrayList<TimeInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_category);
		// Assigned before initViews and the request, because both read mContext.
		mContext = this;
		initViews();
		// Passing true makes the request show a cancelable loading dialog while it runs.
		getCategotyAllList(true);
	}
	
	/**
	 * Builds seven groups in memory with one to seven children each and renders them through the
	 * same path as a server response, without a network call.
	 */
	private void test(){
		List<AllCategoryInfo> allCategoryInfos = new ArrayList<AllCategoryInfo>();
		AllCategoryInfo allCategoryInfo = new AllCategoryInfo();
		allCategoryInfo.setCatid("1");
		allCategoryInfo.setCatname("1");
		List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
		// The bound i <= 0 makes this loop run exactly once, so this group has a single child.
		for (int i = 0; i <= 0; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"去DVD");
			categoryInfo.setCatname("我的v"+i);
			categoryInfos.add(categoryInfo);
		}
		allCategoryInfo.setCat(categoryInfos);
		allCategoryInfos.add(allCategoryInfo);
		
		AllCategoryInfo allCategoryInfo2 = new AllCategoryInfo();
		allCategoryInfo2.setCatid("2");
		allCategoryInfo2.setCatname("cvas废物费2");
		List<CategoryInfo> categoryInfos2 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 2; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname("废物"+i);
			categoryInfos2.add(categoryInfo);
		}
		allCategoryInfo2.setCat(categoryInfos2);
		allCategoryInfos.add(allCategoryInfo2);
		
		AllCategoryInfo allCategoryInfo3 = new AllCategoryInfo();
		allCategoryInfo3.setCatid("3");
		allCategoryInfo3.setCatname("废物3");
		List<CategoryInfo> categoryInfos3 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 3; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname("废物"+i);
			categoryInfos3.add(categoryInfo);
		}
		allCategoryInfo3.setCat(categoryInfos3);
		allCategoryInfos.add(allCategoryInfo3);
		AllCategoryInfo allCategoryInfo4 = new AllCategoryInfo();
		allCategoryInfo4.setCatid("1");
		allCategoryInfo4.setCatname("废物1");
		List<CategoryInfo> categoryInfos4 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 4; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname(i+"");
			categoryInfos4.add(categoryInfo);
		}
		allCategoryInfo4.setCat(categoryInfos4);
		allCategoryInfos.add(allCategoryInfo4);
		AllCategoryInfo allCategoryInfo15 = new AllCategoryInfo();
		allCategoryInfo15.setCatid("1");
		allCategoryInfo15.setCatname("1");
		List<CategoryInfo> categoryInfos15 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 5; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname(i+"");
			categoryInfos15.add(categoryInfo);
		}
		allCategoryInfo15.setCat(categoryInfos15);
		allCategoryInfos.add(allCategoryInfo15);
		AllCategoryInfo allCategoryInfo16 = new AllCategoryInfo();
		allCategoryInfo16.setCatid("16");
		allCategoryInfo16.setCatname("16");
		List<CategoryInfo> categoryInfos16 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 6; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname(i+"");
			categoryInfos16.add(categoryInfo);
		}
		allCategoryInfo16.setCat(categoryInfos16);
		allCategoryInfos.add(allCategoryInfo16);
		AllCategoryInfo allCategoryInfo17 = new AllCategoryInfo();
		allCategoryInfo17.setCatid("1");
		allCategoryInfo17.setCatname("废物1");
		List<CategoryInfo> categoryInfos17 = new ArrayList<CategoryInfo>();
		for (int i = 0; i < 7; i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setCatid(i+"");
			categoryInfo.setCatname("废物"+i);
			categoryInfos17.add(categoryInfo);
		}
		allCategoryInfo17.setCat(categoryInfos17);
		allCategoryInfos.add(allCategoryInfo17);
		
		setCategotyView(allCategoryInfos);
	}

	/**
	 * 初始化View
	 */
	private void initViews(){
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回上一层
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("分类");
		
		// Must be found here, before the request in onCreate can succeed, because setCategotyView
		// adds every block to this layout.
		subjectLayout = (LinearLayout)findViewById(R.id.subject_view_layout);
	}
	
	/**
	 * 设置分类界面
	 * 
	 */
	private void setCategotyView(List<AllCategoryInfo> allCategoryInfos){
		// Blocks are appended in list order, and existing children are kept. Calling this twice
		// therefore shows each group twice. An empty list adds nothing.
		for (int i = 0,size = allCategoryInfos.size(); i < size; i++) {
			// Declared final so that both click listeners below can capture the group for this
			// pass of the loop.
			final AllCategoryInfo subject = allCategoryInfos.get(i);
			View v = View.inflate(mContext, R.layout.activity_choose_category_view, null);
			TextView text = (TextView)v.findViewById(R.id.subject_text);
			text.setText(subject.getCatname());
			text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A heading tap searches for the parent category itself, so a new CategoryInfo
					// is built from just the group's id and name.
					CategoryInfo categoryInfo = new CategoryInfo();
					categoryInfo.setCatid(subject.getCatid());
					categoryInfo.setCatname(subject.getCatname());
					ActivityGotoUtils.gotoSearch(mContext,categoryInfo);
				}
			});
			GridView grid = (GridView)v.findViewById(R.id.subject_grid);
			// The adapter shows the group's child list, the same list that onItemClick indexes
			// below.
			ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(mContext, subject.getCat());
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same list the adapter was built from, so cell 2 maps to
					// subject.getCat().get(2).
					CategoryInfo categoryInfo = subject.getCat().get(position);
					ActivityGotoUtils.gotoSearch(mContext,categoryInfo);
				}
			});
			// Called after setAdapter so that UiHelper can size the grid from the cells the
			// adapter now supplies.
			UiHelper.setGridViewHeightBasedOnChildren(mContext, grid, 0);
			
			subjectLayout.addView(v);
		}
		
	}
	
	
	/**
	 * 获取全部科目列表。
	 */
	private void getCategotyAllList(final boolean showDialog) {

		RequestParam requestParam = new RequestParam();
		BaseApi.getCategotyAllList(mContext, requestParam, new RequestHandler<List<AllCategoryInfo>>() {
			// Stays null when showDialog is false. Both callbacks pass it to dismiss in either
			// case.
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					// 显示加载框
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(List<AllCategoryInfo> result) {
				// 消除加载框
				CustomLoadingDialog.dismiss(mDialog);
				// The dialog is dismissed before the server's groups are rendered into
				// subjectLayout.
				setCategotyView(result);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				// 消除加载框
				CustomLoadingDialog.dismiss(mDialog);
				// 统一处理异常。
				AppException.handleException(mContext, errorCode, errorMessage);
			}

		});

	}
	
	
}
