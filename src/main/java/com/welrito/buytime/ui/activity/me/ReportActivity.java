/*
 * Lets the user file a complaint against another user. A complaint type picked from a popup window
 * and a free-text description are checked when the confirm button is pressed. They are then sent
 * together with the logged-in user's id and the reported user's id. A successful submit shows a
 * toast and closes the screen; a failure goes to AppException and leaves the screen open for
 * another try.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.welrito.buytime.view.ReportTypeSelectorWindow;

public class ReportActivity extends BaseActivity {

	private Context mContext;

	private EditText editTextFeedback;

	private TextView textViewType;

	// 被投诉用户的id
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_report);

		mContext = this;
		initView();

		// The reported user's id comes from the "userid" extra. Reading it after initView is
		// enough, since it is only used when the confirm button sends the report.
		userId = getIntent().getStringExtra("userid");
	}

	private void initView() {
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});

		hideHeaderButtonRight(true);

		showViewBottomLine();

		getHeaderTextViewTitle().setText("投诉");

		editTextFeedback = (EditText) findViewById(R.id.editTextFeedback);

		textViewType = (TextView) findViewById(R.id.textViewType);

		findViewById(R.id.linearlayoutType).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new selector window is built on each tap and anchored to the tapped row. The
				// chosen type string is written into textViewType, which is the only place the
				// selected type is kept.
				ReportTypeSelectorWindow window = new ReportTypeSelectorWindow(mContext);
				window.setSelectReportTypeInterface(new ReportTypeSelectorWindow.SelectReportTypeInterface() {

					@Override
					public void selectedReportType(String typeString) {
						textViewType.setText(typeString);
					}
				});
				window.show(v);
			}
		});

		findViewById(R.id.buttonSure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editTextFeedback.getText().toString();
				String type = textViewType.getText().toString();

				// The description is checked before the type, so when both are missing only the
				// description prompt appears.
				if (TextUtils.isEmpty(content)) {
					ToastManager.getInstance().showToast(mContext, "请输入描述");
				} else if (TextUtils.isEmpty(type)) {
					ToastManager.getInstance().showToast(mContext, "请选择投诉类型");
				} else {
					// The submit always shows the loading dialog, and the type sent is the text
					// currently shown in textViewType.
					sendReportMsg(true, type, content);
				}
			}
		});

	}

	/**
	 * 提交投诉
	 * 
	 * @param showDialog
	 */
	private void sendReportMsg(final boolean showDialog, String type, String content) {
		RequestParam requestParam = new RequestParam();
		// myuserid is the sender, taken from preferences, and userid is the user being reported.
		requestParam.setMyuserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setContent(content);
		requestParam.setUserid(userId);
		requestParam.setTypename(type);

		BaseApi.sendReportMsg(mContext, requestParam, new RequestHandler<String>() {

			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			};

			@Override
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);
				ToastManager.getInstance().showToast(mContext, "提交成功");
				// The screen closes only after a successful submit.
				AppManager.getInstance().finishActivity();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
}
