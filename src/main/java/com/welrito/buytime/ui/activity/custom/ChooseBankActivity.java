/*
 * Shows a list of banks fetched from the server and hands the one the user taps back to the screen
 * that launched it. onCreate builds the header and binds a BankAdapter to bankInfos, then starts
 * the request. The request handler shows a loading dialog, swaps in the returned list and pushes
 * it to the adapter. A tap puts the chosen BankInfo into the launching Intent under "bank_info",
 * sets RESULT_OK and closes the screen.
 */
package com.welrito.buytime.ui.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.BankInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.ui.activity.adapter.BankAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseBankActivity extends BaseActivity {


	public static final int REQUESTCODE_CHOOSE_CITY = 22220;



	private Context mContext;
	private ListView listViewBank;
	private BankAdapter bankAdapter;
	/**
	 * Starts empty so the adapter has a list before the request returns; onSuccess replaces this
	 * reference, so the new list is also handed to the adapter through setData.
	 */
	private List<BankInfo> bankInfos = new ArrayList<BankInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_bank);
		mContext = this;
		initViews();
		GetBankList();
	}


	private void initViews() {


		//头部按钮
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes without calling setResult, so the caller receives Android's default
				// RESULT_CANCELED.
				AppManager.getInstance().finishActivity();
			}
		});

		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("选择银行");

		listViewBank = (ListView)findViewById(R.id.listViewBank);
		bankAdapter = new BankAdapter(mContext,bankInfos);
		listViewBank.setAdapter(bankAdapter);

		listViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Reads the same list that was last passed to the adapter, so the row position
				// lines up with the item shown.
				BankInfo bankInfo = bankInfos.get(position);

				// Reuses the launching Intent as the result, so any extras the caller passed in
				// come back along with bank_info.
				Intent intent = getIntent();
				intent.putExtra("bank_info", bankInfo);
				setResult(RESULT_OK,intent);
				AppManager.getInstance().finishActivity();
			}
		});
	}


	/**
	 * 获取银行的列表信息
	 */
	private void GetBankList() {
		RequestParam params = new RequestParam();

		BaseApi.GetBankList(mContext, params, new RequestHandler<List<BankInfo>>() {
			// Kept on the handler so onSuccess and onFailure can dismiss the dialog that onStart
			// creates.
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(List<BankInfo> result) {
				// When shouldHandleResponseData is false, the response is ignored and this handler
				// does not dismiss the dialog.
				if (shouldHandleResponseData) {
					if(result == null){
						// A null result becomes an empty list, so the adapter and get(position)
						// never see null.
						bankInfos = new ArrayList<BankInfo>();
					} else {
						bankInfos = result;
					}
					bankAdapter.setData(bankInfos);
					CustomLoadingDialog.dismiss(mDialog);
				}
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, msg);
				}
			}
		});
	}

}
