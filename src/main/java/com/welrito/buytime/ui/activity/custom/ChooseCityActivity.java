/*
 * Lets the user pick a city and returns it to the caller as an AreaInfo under "city", with
 * RESULT_OK. The city can come from a server-loaded area list, that list filtered by a search box,
 * or the stored location city. areaInfos holds the full list and mSearchList the current matches.
 * On each edit, the text watcher rebuilds mSearchList through doSearch and switches the adapter
 * between the two lists. An item click reads from whichever list the adapter is showing:
 * mSearchList when it is non-empty and the position fits, otherwise areaInfos.
 */
package com.welrito.buytime.ui.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.AreaInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.CityAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {


	public static final int REQUESTCODE_CHOOSE_CITY = 22220;



	private Context mContext;
	private ListView listViewCity;
	private TextView textViewLocationCity;
	private CityAdapter cityAdapter;
	/**
	 * The full list from the server. onSuccess replaces it as a whole, so code must read this
	 * field rather than keep an older reference.
	 */
	private List<AreaInfo> areaInfos = new ArrayList<AreaInfo>();
	/**
	 * Matches for the current keyword. It is cleared before every search and when the box is
	 * emptied, so an empty list means the adapter is showing areaInfos.
	 */
	private List<AreaInfo> mSearchList = new ArrayList<AreaInfo>();
	private EditText editTextCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_city);
		mContext = this;
		initViews();
		getAreaList();
	}


	private void initViews() {
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		textViewLocationCity = (TextView) findViewById(R.id.textViewLocationCity);
		// Shows the value stored under "location_city", or an empty label if none is stored;
		// tapping the label returns this exact text.
		textViewLocationCity.setText(AppSharedPreferences.getInstance().getStringValue("location_city", ""));

		//头部按钮
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});

		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("选择城市");

		listViewCity = (ListView)findViewById(R.id.listViewCity);
		cityAdapter = new CityAdapter(mContext,areaInfos);
		listViewCity.setAdapter(cityAdapter);

		textViewLocationCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Only the area name is filled in, so an empty label returns an AreaInfo with
					// an empty name.
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setAreaname(textViewLocationCity.getText().toString());
					Intent intent = getIntent();
					intent.putExtra("city", areaInfo);
					setResult(RESULT_OK,intent);
					AppManager.getInstance().finishActivity();
			}
		});

		listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				AreaInfo areaInfo;
				// Example: if a keyword matches 3 cities, mSearchList holds those 3 and the
				// adapter shows them, so position 2 maps to mSearchList.get(2).
				if (mSearchList != null && mSearchList.size()>0 && position < mSearchList.size()) {
					 areaInfo = mSearchList.get(position);
				}else{
					 areaInfo = areaInfos.get(position);
				}
				Intent intent = getIntent();
				intent.putExtra("city", areaInfo);
				setResult(RESULT_OK,intent);
				AppManager.getInstance().finishActivity();
			}
		});

		editTextCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so a box holding only spaces counts as empty and brings back the full
				// list.
				String keyword = s.toString().trim();
				if(TextUtils.isEmpty(keyword)) {
					mSearchList.clear();
					cityAdapter.setData(areaInfos);
				} else {
					// Cleared first because doSearch only appends; without this, matches from
					// earlier keystrokes would pile up.
					mSearchList.clear();
					doSearch(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}


	private void doSearch(String keyword) {
		// A case-sensitive substring test over the full list that keeps list order; for example,
		// "jing" matches "Beijing" but "JING" does not.
		for(AreaInfo city : areaInfos) {
			String areaName = city.getAreaname();
			if(areaName.contains(keyword)) {
				mSearchList.add(city);
			}
		}
		// With no matches the full areaInfos is shown, which is what clicks index while
		// mSearchList is empty.
		if (mSearchList.size()>0) {
			if (cityAdapter == null) {
				cityAdapter = new CityAdapter(mContext,mSearchList);
			listViewCity.setAdapter(cityAdapter);
			}else{
				// Shows the fresh matches; the adapter built in initViews already exists once
				// typing is possible.
				cityAdapter.setData(mSearchList);
			}
		} else {
			cityAdapter.setData(areaInfos);
		}

	}
	/**
	 * 获取城市的列表信息
	 */
	private void getAreaList() {
		RequestParam params = new RequestParam();

		BaseApi.getAreaList(mContext, params, new RequestHandler<List<AreaInfo>>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(List<AreaInfo> result) {
				if (shouldHandleResponseData) {
					if(result == null){
						// A null result becomes an empty list, so doSearch and the click handler
						// always have a list to iterate or index.
						areaInfos = new ArrayList<AreaInfo>();
					} else {
						areaInfos = result;
					}
					// Shows the new full list even if the search box already holds text; the
					// filter is applied again only on the next edit.
					cityAdapter.setData(areaInfos);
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
