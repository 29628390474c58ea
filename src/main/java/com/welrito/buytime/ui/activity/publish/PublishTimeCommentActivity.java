/*
 * Shows a comment form with a rating bar and a text box, and sends the text and star count for the
 * order whose id came in the launching intent. Tapping submit reads the text, and only non-empty
 * text reaches sendOrderPayMsg. That method builds a RequestParam from the id, the stored user id,
 * the text and star, and posts it through BaseApi. A loading dialog shows while the request runs.
 * On success a refresh broadcast goes out and AppManager finishes an activity; on failure the
 * error goes to AppException.
 */
package com.welrito.buytime.ui.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PublishTimeCommentActivity extends BaseActivity {
	private Context mContext;
	private EditText mEditText;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	private RatingBar ratingBar;
	/**
	 * Star count sent with the comment; it stays 5 until the rating bar reports a change.
	 */
	private int star = 5;
	/**
	 * Order id read from the "id" intent extra in onCreate; getStringExtra gives null when the
	 * extra is absent, and the value is sent as is.
	 */
	private String id ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_time_comment);
		AppManager.getInstance().addBusinessActivity(this);
		mContext = this;
		id = getIntent().getStringExtra("id");
		mDisplayImageOptionsPhoto = ImageLoaderUtil
				.initDisplayImageOptions(R.drawable.default_avatar_boy_rect);
		initViews();
	}

	private void initViews() {
		mEditText = (EditText) findViewById(R.id.editTextNote);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		findViewById(R.id.buttonSubmit).setOnClickListener(myClickListener);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("我的点评");
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
			    // The cast drops any fraction, so a rating of 3.5 is sent as 3.
			    star = (int) rating;
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonSubmit:
				// Trimmed, so text made only of spaces counts as empty and shows the prompt
				// instead of sending.
				String note = mEditText.getText().toString().trim();
				sendBroadcast(new Intent("action_refresh_myorders"));
				if (TextUtils.isEmpty(note)) {
					ToastManager.getInstance().showToast(mContext, "请输入评价内容");
				} else {
					sendOrderPayMsg(note);
				}
				break;
			default:
				break;
			}
		}
	};

	private void sendOrderPayMsg(String content) {
		RequestParam requestParam = new RequestParam();
		requestParam.setId(id);
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setContent(content);
		requestParam.setStar(String.valueOf(star));
		BaseApi.sendOrderPayMsg(mContext, requestParam,
				new RequestHandler<String>() {
					CustomLoadingDialog mDialog = null;

					@Override
					protected void onStart() {
						super.onStart();
						// The cancelable dialog is kept in a field of this handler so both
						// callbacks dismiss the same instance.
						mDialog = new CustomLoadingDialog.Builder(mContext)
								.setCanCancel(true).create();
						mDialog.show();
					}

					@Override
					public void onSuccess(String result) {
						// Results are acted on only while shouldHandleResponseData is true;
						// otherwise the dialog and the screen are left as they are.
						if (shouldHandleResponseData) {
							CustomLoadingDialog.dismiss(mDialog);
							sendBroadcast(new Intent("action_refresh_myorders"));
							AppManager.getInstance()
									.finishActivity();
							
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
