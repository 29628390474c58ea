/*
 * Shows the user's financial records as a paged pull-to-refresh list. onCreate builds the views,
 * then requests the first page with a waiting dialog; later pulls request pages without one. The
 * page counter and listDetails are shared by two parts. The refresh listener resets or keeps page.
 * The request callback advances page, replaces or extends the list, and hands it to the adapter.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.FinancialDetail;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.FinancialDetailAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务明细activity
 * 
 */
public class FinancialDetailActivity extends BaseActivity {

	private PullToRefreshListView listViewFinancialDetail;

	private FinancialDetailAdapter financialDetailAdapter;

	private Context mContext;
	/**
	 * Number of the next page to request; it starts at 1 and only moves forward after a successful
	 * non-null result.
	 */
	private int page = 1;
	private List<FinancialDetail> listDetails = new ArrayList<FinancialDetail>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_financial_detail);
		mContext = this;

		initViews();
		// Only this first load shows the loading dialog; pull refreshes pass false because the
		// list's own pull indicator is already visible.
		GetConsumeList(true);
	}

	private void initViews() {
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(false);
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("财务明细");
		listViewFinancialDetail = (PullToRefreshListView) findViewById(R.id.listViewFinancialDetail);
		financialDetailAdapter = new FinancialDetailAdapter(mContext);
		listViewFinancialDetail.setAdapter(financialDetailAdapter);

		listViewFinancialDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top starts again at page 1. Pulling from the bottom asks for the
				// next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					 GetConsumeList(false);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					 GetConsumeList(false);
				}
			}
		});
	}

	/**
	 * 获取财务明细列表
	 * 
	 * @param showDialog
	 *            是否显示等待对话框
	 */
	private void GetConsumeList(final boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setPage(page);

		// Both callbacks end the pull indicator, so the list leaves its refreshing state whether
		// the request succeeds or fails.
		BaseApi.GetConsumeList(mContext, requestParam, new RequestHandler<List<FinancialDetail>>() {
			private CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(final List<FinancialDetail> result) {
				// mDialog stays null when showDialog was false, and it is passed to dismiss as it
				// is.
				CustomLoadingDialog.dismiss(mDialog);
				listViewFinancialDetail.onRefreshComplete();

				// With page above 1, a non-null result is appended and the page advances; a null
				// result keeps the list and the page. On page 1 a non-null result replaces the list.
				if (page > 1) {
					if (result != null) {
						page += 1;
						listDetails.addAll(result);
					}
				} else {
					if (result == null) {
						listDetails = new ArrayList<FinancialDetail>();
					} else {
						// The adapter is given the result list itself, not a copy. A load-more
						// then appends to this list.
						listDetails = result;
						page += 1;
						// Example: page 1 returns 10 records, so the list becomes those 10 and
						// page becomes 2. This mode then allows pulling from the end, which
						// requests page 2, appends it and moves page to 3.
						listViewFinancialDetail.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				financialDetailAdapter.setData(listDetails);
			}

			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				listViewFinancialDetail.onRefreshComplete();

				// page is not changed on failure, so the next pull from the end asks for the same
				// page again.
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
}
