/*
 * Shows the help center as a single list loaded once when the screen opens. initViews sets up the
 * header and a list with pulling turned off. GetHelpList then fetches the entries with a waiting
 * dialog and passes them to the adapter. A failure goes to the app's shared error handling.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.HelpInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.ui.activity.adapter.HelpAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.List;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity {

	private PullToRefreshListView listViewHelp;
	private HelpAdapter helpAdapter;
	
	private Context mContext;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_help);
		mContext = this;
		
		initViews();
		
		GetHelpList(true);
	}

	private void initViews() {
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		showViewBottomLine();
		getHeaderTextViewTitle().setText("帮助中心");
		
		listViewHelp = (PullToRefreshListView) findViewById(R.id.listViewTimeComment);
		// No refresh listener is set and pulling is off, so the only load is the call made in
		// onCreate.
		listViewHelp.setMode(PullToRefreshBase.Mode.DISABLED);
		helpAdapter = new HelpAdapter(mContext);
		listViewHelp.setAdapter(helpAdapter);
	}

	/**
	 * 获取帮助信息
	 * 
	 * @param showDialog
	 *            是否显示等待对话框
	 */
	private void GetHelpList(final boolean showDialog) {
		// The request is sent with no fields set, unlike the paged lists, which set a page and the
		// user id.
		RequestParam requestParam = new RequestParam();

		BaseApi.GetHelpList(mContext, requestParam, new RequestHandler<List<HelpInfo>>() {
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
			public void onSuccess(final List<HelpInfo> result) {
				// Both callbacks act only when shouldHandleResponseData, inherited from
				// RequestHandler, is true. When it is false the dialog is not dismissed here and
				// the adapter keeps its old data.
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					helpAdapter.setData(result);
				}
			}

			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					listViewHelp.onRefreshComplete();

					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}
}
