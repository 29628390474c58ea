/*
 * Shows a purchase confirmation for the TimeInfo passed in the "time_info" extra and creates an
 * order on the server when submit is pressed. onCreate reads the extra before building views,
 * because setTimeData fills the title, date, hours, price and avatar from it. The submit listener
 * trims the note text and passes it to sendOrderMsg, which sends the item id, the cached user id
 * and the price. On success, the same TimeInfo and the server's PublicInfo reply are forwarded to
 * PayActivity.
 */
package com.welrito.buytime.ui.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.PublicInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OrdersActivity extends BaseActivity {

	private Context mContext;
	private EditText editTextNote;

	private ImageView imageViewIcon = null;
	private TextView textViewTitle = null;
	private TextView textViewDate = null;
	private TextView textViewHour = null;
	private TextView textViewPrice = null;

	/**
	 * Set once from the launching intent; if the extra is absent it stays null, and setTimeData
	 * then leaves the views as laid out.
	 */
	private TimeInfo timeInfo = null;

	/**
	 * Display options built around the boy placeholder drawable, handed to the image loader along
	 * with the avatar URL.
	 */
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_orders);
		// Joins the business activity group that PayActivity closes with finishBusinessStack after
		// a successful payment.
		AppManager.getInstance().addBusinessActivity(this);
		mContext = this;
		mDisplayImageOptionsPhoto = ImageLoaderUtil
				.initDisplayImageOptions(R.drawable.default_avatar_boy_rect);
		// Must run before initViews, since initViews ends by calling setTimeData, which reads
		// timeInfo.
		getIntentData();
		initViews();
	}

	private void getIntentData() {
		timeInfo = (TimeInfo) getIntent().getSerializableExtra("time_info");
	}

	private void initViews() {
		editTextNote = (EditText) findViewById(R.id.editTextNote);

		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle1);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewHour = (TextView) findViewById(R.id.textViewHour);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);

		findViewById(R.id.buttonSubmit).setOnClickListener(myClickListener);

		getHeaderButtonLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);

		getHeaderTextViewTitle().setText("立即购买");
		setTimeData();
	}

	private void setTimeData() {
		if (timeInfo != null) {
			textViewTitle.setText(timeInfo.getTitle());
			textViewDate.setText(timeInfo.getStartDate());
			textViewPrice.setText("￥" + timeInfo.getPrice());
			// Concatenating with an empty string turns the hour value into text whatever its type.
			textViewHour.setText(timeInfo.getHour() + "");

			// A non-empty avatar URL is loaded remotely; otherwise a local placeholder is picked
			// by sex, where only the string "1" (any case) gives the girl image and null, empty or
			// any other value gives the boy image.
			if (!TextUtils.isEmpty(timeInfo.getAvatar())) {
				baseImageLoader.displayImage(timeInfo.getAvatar(),
						imageViewIcon, mDisplayImageOptionsPhoto);
			} else {
				if (!TextUtils.isEmpty(timeInfo.getSex())
						&& timeInfo.getSex().equalsIgnoreCase("1")) {
					imageViewIcon
							.setImageResource(R.drawable.default_avatar_girl_rect);
				} else {
					imageViewIcon
							.setImageResource(R.drawable.default_avatar_boy_rect);
				}
			}
		}
	}

	private OnClickListener myClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonSubmit:
				// Trimmed, so a note of only spaces is sent as an empty string; nothing stops an
				// empty note.
				String note = editTextNote.getText().toString().trim();
				sendOrderMsg(note);
				break;
			}
		}
	};

	/**
	 * Builds the order request from timeInfo, which must be non-null here, and the user id cached
	 * in shared preferences.
	 */
	private void sendOrderMsg(String content) {
		RequestParam requestParam = new RequestParam();
		requestParam.setId(timeInfo.getId());
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setMoney(timeInfo.getPrice());
		requestParam.setContent(content);

		BaseApi.sendOrderMsg(mContext, requestParam,
				new RequestHandler<PublicInfo>() {
					// One dialog per request, created in onStart and dismissed in whichever of
					// onSuccess or onFailure runs.
					CustomLoadingDialog mDialog = null;

					@Override
					protected void onStart() {
						super.onStart();
						mDialog = new CustomLoadingDialog.Builder(mContext)
								.setCanCancel(true).create();
						mDialog.show();
					}

					@Override
					public void onSuccess(PublicInfo result) {
						// The reply is processed only while the inherited shouldHandleResponseData
						// flag is true.
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							Intent intentBuy = new Intent(mContext,
									PayActivity.class);
							// PayActivity needs both extras and reads the order id and order
							// number from public_info as soon as it starts.
							intentBuy.putExtra("time_info", timeInfo);
							intentBuy.putExtra("public_info", result);
							startActivity(intentBuy);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							AppException.handleException(mContext, errorCode,
									errorMessage);
						}
					}
				});
	}
}
