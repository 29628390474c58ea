/*
 * Shows the details of a single order. onCreate reads the order id from the launching intent's
 * "id" extra, prepares the avatar display options, looks up the views and then requests the order.
 * getOrderDetail sends that id with the stored user id through BaseApi and keeps a cancellable
 * loading dialog open while it waits. On success the returned OrderInfo goes to setViewData, which
 * fills the texts, avatar, gender icon and dial button; on failure the error goes to
 * AppException.handleException.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.OrderInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MyOrderDetailActivity extends BaseActivity {
	private ImageView imageViewIcon, imageViewGender, imageViewCall;
	private TextView textViewName, textViewPrice, textViewTime,
			textViewHour, textViewAddress, textViewPhone,
			textViewContactName, textViewOrderNo, textViewOrderComment, textViewOrderTime, textViewOrderPay;

	/**
	 * Order id taken from the intent's "id" extra; getStringExtra gives null when the extra is
	 * absent, and that value is sent as it is.
	 */
	private String id;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_orders_detail);
        mContext = this;
        
        // The round default avatar is the placeholder shown while the order's avatar URL loads or
        // when it cannot be shown.
        mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
        
        id = getIntent().getStringExtra("id");
        
        // initViews has to run first, because the request callback writes into the view fields it
        // assigns.
        initViews();
        getOrderDetail();
	}
	
	private void initViews() {
		// The header's left button closes this screen through AppManager.
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(false);
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("订单详情");
		
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewHour = (TextView) findViewById(R.id.textViewHour);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		
		textViewContactName = (TextView) findViewById(R.id.textViewContactName);
		textViewOrderNo = (TextView) findViewById(R.id.textViewOrderNo);
		textViewOrderComment = (TextView) findViewById(R.id.textViewOrderComment);
		textViewOrderTime = (TextView) findViewById(R.id.textViewOrderTime);
		textViewOrderPay = (TextView) findViewById(R.id.textViewOrderPay);
		
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		imageViewGender = (ImageView) findViewById(R.id.imageViewGender);
		imageViewCall = (ImageView) findViewById(R.id.imageViewCall);
	}
	
	/**
	 * A null result returns before any view is touched, so the layout's own contents stay on
	 * screen.
	 */
	private void setViewData(final OrderInfo orderInfo) {
	    if (orderInfo == null) {
	        return;
	    }
		textViewPrice.setText(orderInfo.getPrice());
		textViewName.setText(orderInfo.getTitle());
		textViewTime.setText(orderInfo.getStartdate());
		// Price and hours are joined into one label; for example, a price of "50" and an hour of
		// "2" give "价格：￥50元  2小时".
		textViewHour.setText("价格：￥"+orderInfo.getPrice()+"元  "+orderInfo.getHour()+"小时");
		textViewAddress.setText(orderInfo.getAddress());
		textViewPhone.setText(orderInfo.getMobile());
		// With no mobile number the call icon becomes INVISIBLE rather than GONE, so it still
		// takes its place in the layout.
		if (!TextUtils.isEmpty(orderInfo.getMobile())) {
            imageViewCall.setVisibility(View.VISIBLE);
		} else {
		    imageViewCall.setVisibility(View.INVISIBLE);
		}
		
		textViewContactName.setText(orderInfo.getUsername());
		textViewOrderNo.setText(orderInfo.getOrdersn());
		textViewOrderComment.setText(orderInfo.getRemark());
		textViewOrderTime.setText(orderInfo.getOrdertime());
		textViewOrderPay.setText(orderInfo.getPaymentname());
		
		baseImageLoader.displayImage(orderInfo.getAvatar(), imageViewIcon, mDisplayImageOptionsPhoto);
		// The isEmpty check runs first, so equalsIgnoreCase is never called on null; any value
		// other than "1", including null or empty, shows the female icon.
		if (TextUtils.isEmpty(orderInfo.getDatingsex()) || !orderInfo.getDatingsex().equalsIgnoreCase("1")) {//性别，0：女，1：男
            imageViewGender.setImageResource(R.drawable.icon_gender_female);
		} else {
            imageViewGender.setImageResource(R.drawable.icon_gender_male);
		}
		// The listener captures the bound orderInfo, so it dials the number of the order shown in
		// this call.
		imageViewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startDialer(mContext, orderInfo.getMobile());
            }
        });
	}


  //获取订单详情
    private void getOrderDetail() {
        RequestParam requestParam = new RequestParam();
        requestParam.setId(id);
        requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
        
        BaseApi.getOrderDetail(mContext, requestParam,
                new RequestHandler<OrderInfo>() {
                    // Each request keeps its own dialog, created in onStart and dismissed by
                    // whichever result callback runs.
                    CustomLoadingDialog mDialog = null;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
                        mDialog.show();
                    }

                    @Override
                    public void onSuccess(OrderInfo result) {
                        // When the handler's shouldHandleResponseData flag is false, this returns
                        // before the dialog is dismissed or the views are filled.
                        if (!shouldHandleResponseData) {
                            return;
                        }
                        CustomLoadingDialog.dismiss(mDialog);
                        // The dialog is dismissed before the views are filled; a null result still
                        // dismisses it.
                        setViewData(result);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // The same flag gate applies to failures, so the error is neither shown
                        // nor the dialog dismissed while it is false.
                        if (!shouldHandleResponseData) {
                            return;
                        }
                        CustomLoadingDialog.dismiss(mDialog);
                        AppException.handleException(mContext, errorCode, errorMessage);
                    }
                });
    }
}
