/*
 * Collects the fields of a new listing through a form, checks them and posts them to the server.
 * The "type" extra picks the header title and is also sent to CategoryActivity as the category id.
 * Each form row either opens a sub-activity with startActivityForResult or shows a popup.
 * onActivityResult and the popup callbacks write the answers back into the row TextViews. Category
 * and city also keep their whole objects in categoryInfo and areaInfo. On publish, sendTimeMsg
 * reads the TextViews in a fixed order, stops at the first empty one and turns the sex and fee
 * labels into numbers. It then builds one RequestParam, and on success it sends a refresh
 * broadcast and finishes.
 */
package com.welrito.buytime.ui.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.AreaInfo;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.custom.ChooseCityActivity;
import com.welrito.buytime.ui.activity.custom.InputEditActivity;
import com.welrito.buytime.ui.activity.custom.TimeSelectorActivity;
import com.welrito.buytime.utils.ChooseFeeHelper;
import com.welrito.buytime.utils.ChooseGenderHelper;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

public class PublishActivity extends BaseActivity {

	/** 上下文对象 */
	private Context mContext;
	
	/** activity request code */
	public static final int REQUESTCODE_CATEGORY = 10001;
	/**
	 * Each request code picks its case in onActivityResult. The city and time codes come from
	 * ChooseCityActivity and TimeSelectorActivity and share that same switch, so all of them must
	 * stay distinct.
	 */
	public static final int REQUESTCODE_EDIT_INPUT_HOUR = 10002;
	public static final int REQUESTCODE_EDIT_INPUT_PRICE = 10003;
	public static final int REQUESTCODE_EDIT_INPUT_INTRO = 10004;
	public static final int REQUESTCODE_EDIT_INPUT_ADDRESS = 10005;
	public static final int REQUESTCODE_EDIT_INPUT_TOPIC = 10006;
	
	/**
	 * Intent extra that holds the listing type; when it is missing, type stays 0.
	 */
	public static final String TYPE_STRING = "type";
	
	/** 主题 */
	private TextView textViewTopic;
	/** 分类 */
	private TextView textViewCat;
	/** 性别 */
	private TextView textViewSex;
	/** 费用 */
	private TextView textViewFee;
	/** 城市 */
	private TextView textViewCity;
	/** 开始时间 */
	private TextView textViewStartDate;
	/** 时间 */
	private TextView textViewHour;
	/** 价格 */
	private TextView textViewPrice;
	/** 地点 */
	private TextView textViewArea;
	/** 备注 */
	private TextView textViewIntro;
	/** 分类信息 */
	private CategoryInfo categoryInfo;
	/** 省市区信息 */
	private AreaInfo areaInfo;
	
	/** 性别选择辅助类 */
	private ChooseGenderHelper chooseGenderHelper;
	/** 费用选择辅助类 */
	private ChooseFeeHelper chooseFeeHelper;
	
	/** 1 约会 2 服务 3 职业技能 4 知识经验 5 其他*/
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = View.inflate(this, R.layout.activity_publish_date, null);
		setContentLayout(view);

		mContext = this;
		
		// With type 0 or any value outside 1 to 5, no case below matches and the header title is
		// left as it is. CategoryActivity is then still opened with cate_id "0".
		type = getIntent().getIntExtra(TYPE_STRING, 0);

		this.showBaseHeader();
		/** 头部右边按钮 关闭 */
		this.hideHeaderButtonRight(true);
		/**
		 * 标题栏左侧按钮
		 */
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		
		switch (type) {
		case 1:
			getHeaderTextViewTitle().setText("社交约会");
			break;
		case 2:
			getHeaderTextViewTitle().setText("生活服务");
			break;
		case 3:
			getHeaderTextViewTitle().setText("职业技能");
			break;
		case 4:
			getHeaderTextViewTitle().setText("知识经验");
			break;
		case 5:
			getHeaderTextViewTitle().setText("其他");
			break;

		default:
			break;
		}
		
		hideHeaderButtonRight(true);

		// myOnClickListener is a field initializer, so it already exists when onCreate runs. One
		// listener serves every row and the publish button, and it tells them apart by view id.
		findViewById(R.id.buttonPublish).setOnClickListener(myOnClickListener);
		
		findViewById(R.id.linearlayoutTopic).setOnClickListener(myOnClickListener);
		textViewTopic = (TextView) findViewById(R.id.textViewTopic);
		
		findViewById(R.id.linearlayoutCat).setOnClickListener(myOnClickListener);
		textViewCat = (TextView) findViewById(R.id.textViewCat);
		
		findViewById(R.id.linearlayoutObject).setOnClickListener(myOnClickListener);
		textViewSex = (TextView) findViewById(R.id.textViewObject);
		
		findViewById(R.id.linearlayoutFee).setOnClickListener(myOnClickListener);
		textViewFee = (TextView) findViewById(R.id.textViewFee);
		
		findViewById(R.id.linearlayoutCity).setOnClickListener(myOnClickListener);
		textViewCity = (TextView) findViewById(R.id.textViewCity);
		
		findViewById(R.id.linearlayoutStartDate).setOnClickListener(myOnClickListener);
		textViewStartDate = (TextView) findViewById(R.id.textViewStartDate);
		
		findViewById(R.id.linearlayoutHour).setOnClickListener(myOnClickListener);
		textViewHour = (TextView) findViewById(R.id.textViewHour);
		
		findViewById(R.id.linearlayoutPrice).setOnClickListener(myOnClickListener);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		
		findViewById(R.id.linearlayoutArea).setOnClickListener(myOnClickListener);
		textViewArea = (TextView) findViewById(R.id.textViewArea);
		
		findViewById(R.id.linearlayoutIntro).setOnClickListener(myOnClickListener);
		textViewIntro = (TextView) findViewById(R.id.textViewIntro);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child activity leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CATEGORY:
				// The whole CategoryInfo is kept because sendTimeMsg sends its catid, while the
				// TextView only shows the name.
				categoryInfo = (CategoryInfo) data.getSerializableExtra(CategoryActivity.CATEGORY);
				textViewCat.setText(categoryInfo.getCatname());
				break;
			case REQUESTCODE_EDIT_INPUT_TOPIC:
				// Every InputEditActivity result comes back under "edit_input_value", the same key
				// used to prefill the editor. The request code alone decides which TextView
				// receives it.
				textViewTopic.setText(data.getStringExtra("edit_input_value"));
				break;
			case REQUESTCODE_EDIT_INPUT_HOUR:
				textViewHour.setText(data.getStringExtra("edit_input_value"));
				break;
			case REQUESTCODE_EDIT_INPUT_PRICE:
				textViewPrice.setText(data.getStringExtra("edit_input_value"));
				break;
			case REQUESTCODE_EDIT_INPUT_ADDRESS:
				textViewArea.setText(data.getStringExtra("edit_input_value"));
				break;
			case REQUESTCODE_EDIT_INPUT_INTRO:
				textViewIntro.setText(data.getStringExtra("edit_input_value"));
				break;
			case ChooseCityActivity.REQUESTCODE_CHOOSE_CITY:
				// Both the id and the name of areaInfo are sent on publish; the city TextView only
				// shows the name.
				areaInfo = (AreaInfo) data.getSerializableExtra("city");
				textViewCity.setText(areaInfo.getAreaname());
				break;
			case TimeSelectorActivity.REQUESTCODE_SELECT_TIME:
				String strDateString = data.getStringExtra("date");
				// An empty date is ignored, so the previous selection stays.
				if (!TextUtils.isEmpty(strDateString)) {
					// The full value is kept so that the next tap on the start-date row hands it
					// back to TimeSelectorActivity. The display drops the last three characters,
					// so a value ending in "10:30:00" shows as ending in "10:30".
					strSendDateString = strDateString;
					// 去掉末尾的秒
					textViewStartDate.setText(strSendDateString.substring(0, strSendDateString.length() - 3));
				}
				break;
			}
		}
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linearlayoutTopic:
				Intent intentTopic = new Intent(mContext, InputEditActivity.class);
				// The current text is passed in, so the editor opens with what the user typed
				// before. The topic editor is titled with the header title, while the other
				// editors use fixed titles.
				intentTopic.putExtra("edit_input_value", textViewTopic.getText());
				intentTopic.putExtra("edit_input_value_hint", "请输入主题");
				intentTopic.putExtra("edit_title", PublishActivity.this.getHeaderTextViewTitle().getText().toString());
				startActivityForResult(intentTopic, REQUESTCODE_EDIT_INPUT_TOPIC);
				break;
			case R.id.linearlayoutCat:
				Intent intentCat = new Intent(mContext, CategoryActivity.class);
				intentCat.putExtra("title", PublishActivity.this.getHeaderTextViewTitle().getText().toString());
				// type becomes a string here; for example, type 3 is sent as "3".
				intentCat.putExtra("cate_id", type + "");
				startActivityForResult(intentCat, REQUESTCODE_CATEGORY);
				break;
			case R.id.linearlayoutObject:
				// The popup helper is built and wired only on the first tap and then reused. Its
				// callback writes the chosen label into textViewSex, and sendTimeMsg later maps
				// that label to a number.
				if (chooseGenderHelper == null) {
					chooseGenderHelper = new ChooseGenderHelper(mContext);
					chooseGenderHelper.setShowOther(true);
					chooseGenderHelper.initChooseGenderPopup(findViewById(R.id.mainLayout));
					chooseGenderHelper.setChooseGenderInterface(new ChooseGenderHelper.ChooseGenderInterface() {
						@Override
						public void chooseGender(String gender) {
							textViewSex.setText(gender);
						}
					});
				}
				chooseGenderHelper.genderChoosePopupShow();
				break;
			case R.id.linearlayoutFee:
				// Built lazily like the gender helper; the chosen fee label is written into
				// textViewFee.
				if (chooseFeeHelper == null) {
					chooseFeeHelper = new ChooseFeeHelper(mContext);
					chooseFeeHelper.initChooseFeePopup(findViewById(R.id.mainLayout));
					chooseFeeHelper.setChooseFeeInterface(new ChooseFeeHelper.ChooseFeeInterface() {
						@Override
						public void chooseFee(String fee) {
							textViewFee.setText(fee);
						}
					});
				}
				chooseFeeHelper.feeChoosePopupShow();
				break;
			case R.id.linearlayoutCity:
				Intent citylist = new Intent(mContext, ChooseCityActivity.class);
				startActivityForResult(citylist, ChooseCityActivity.REQUESTCODE_CHOOSE_CITY);
				break;
			case R.id.linearlayoutStartDate:
				Intent intent = new Intent(mContext, TimeSelectorActivity.class);
				// strSendDateString is "" until a date has been picked, so the first visit to the
				// selector receives an empty date.
				intent.putExtra("date", strSendDateString);
				startActivityForResult(intent, TimeSelectorActivity.REQUESTCODE_SELECT_TIME);
				break;
			case R.id.linearlayoutHour:
				Intent intentHour = new Intent(mContext, InputEditActivity.class);
				intentHour.putExtra("edit_input_value", textViewHour.getText());
				intentHour.putExtra("edit_input_value_hint", "请输入时间（不超过999小时）");
				intentHour.putExtra("edit_title", "时间");
				startActivityForResult(intentHour, REQUESTCODE_EDIT_INPUT_HOUR);
				break;
			case R.id.linearlayoutPrice:
				Intent intentPrice = new Intent(mContext, InputEditActivity.class);
				intentPrice.putExtra("edit_input_value", textViewPrice.getText());
				intentPrice.putExtra("edit_input_value_hint", "请输入价格（不超过9999元）");
				intentPrice.putExtra("edit_title", "价格");
				startActivityForResult(intentPrice, REQUESTCODE_EDIT_INPUT_PRICE);
				break;
			case R.id.linearlayoutArea:
				Intent intentArea = new Intent(mContext, InputEditActivity.class);
				intentArea.putExtra("edit_input_value", textViewArea.getText());
				intentArea.putExtra("edit_input_value_hint", "请输入地点");
				intentArea.putExtra("edit_title", "地点");
				startActivityForResult(intentArea, REQUESTCODE_EDIT_INPUT_ADDRESS);
				break;
			case R.id.linearlayoutIntro:
				Intent intentIntro = new Intent(mContext, InputEditActivity.class);
				intentIntro.putExtra("edit_input_value", textViewIntro.getText());
				intentIntro.putExtra("edit_input_value_hint", "请输入说明");
				intentIntro.putExtra("edit_title", "说明");
				startActivityForResult(intentIntro, REQUESTCODE_EDIT_INPUT_INTRO);
				break;
			case R.id.buttonPublish:
				sendTimeMsg();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 发布 
	 */
	private void sendTimeMsg() {
		// The checks follow the form order, and each one shows its own toast and returns at the
		// first empty field. A later empty field is not reported until the earlier ones are
		// filled.
		String topic = textViewTopic.getText().toString();
		if (TextUtils.isEmpty(topic)) {
			ToastManager.getInstance().showToast(mContext, "请输入主题");
			return;
		}
		
		String cat = textViewCat.getText().toString();
		if (TextUtils.isEmpty(cat)) {
			ToastManager.getInstance().showToast(mContext, "请选择类型");
			return;
		}
		
		String sex = textViewSex.getText().toString();
		if (TextUtils.isEmpty(sex)) {
			ToastManager.getInstance().showToast(mContext, "请选择性别");
			return;
		}
		// "男" maps to 1, "女" to 2 and "不限" to 0. Any other non-empty label also falls through to
		// 0.
		int sexInt = 0;
		if (sex.equals("男")) {
			sexInt = 1;
		}else if (sex.equals("女")) {
			sexInt = 2;
		}else if (sex.equals("不限")) {
			sexInt = 0;
		}

		String fee = textViewFee.getText().toString();
		if (TextUtils.isEmpty(fee)) {
			ToastManager.getInstance().showToast(mContext, "请选择费用");
			return;
		}
		// "无" maps to 0, "我请客" to 1 and "费用AA" to 2. Any other label also gives 0.
		int feeInt = 0;
		if (fee.equals("无")) {
			feeInt = 0;
		}else if (fee.equals("我请客")) {
			feeInt = 1;
		}else if (fee.equals("费用AA")) {
			feeInt = 2;
		}
		
		String area = textViewCity.getText().toString();
		if (TextUtils.isEmpty(area)) {
			ToastManager.getInstance().showToast(mContext, "请选择城市");
			return;
		}
		
		// The displayed text, with its last three characters removed, is what goes out as
		// startdate, not the full strSendDateString.
		String startdate = textViewStartDate.getText().toString();
		if (TextUtils.isEmpty(startdate)) {
			ToastManager.getInstance().showToast(mContext, "请选择开始时间");
			return;
		}
		
		String hour = textViewHour.getText().toString();
		if (TextUtils.isEmpty(hour)) {
			ToastManager.getInstance().showToast(mContext, "请输入时间");
			return;
		}
		
		String price = textViewPrice.getText().toString();
		if (TextUtils.isEmpty(price)) {
			ToastManager.getInstance().showToast(mContext, "请输入价格");
			return;
		}
		
		String address = textViewArea.getText().toString();
		if (TextUtils.isEmpty(address)) {
			ToastManager.getInstance().showToast(mContext, "请输入地点");
			return;
		}
		
		String description = textViewIntro.getText().toString();
		if (TextUtils.isEmpty(description)) {
			ToastManager.getInstance().showToast(mContext, "请输入备注");
			return;
		}
		
		// categoryInfo and areaInfo are read directly here. They are assigned in onActivityResult
		// together with the category and city text checked above.
		RequestParam requestParam = new RequestParam();
		requestParam.setTitle(topic);
		requestParam.setCatid(categoryInfo.getCatid());
		requestParam.setSex(sexInt);
		requestParam.setFee(feeInt);
		requestParam.setAreaid(areaInfo.getAreaid());
		requestParam.setAreaname(areaInfo.getAreaname());
		// Latitude and longitude come from stored preferences and are sent as "" when nothing has
		// been stored yet.
		requestParam.setLat(AppSharedPreferences.getInstance().getStringValue("location_latitude",""));
		requestParam.setLon(AppSharedPreferences.getInstance().getStringValue("location_longtitude", ""));
		requestParam.setStartdate(startdate);
		requestParam.setHour(hour);
		requestParam.setPrice(price);
		requestParam.setAddress(address);
		requestParam.setDescription(description);
		
		BaseApi.sendTimeMsg(mContext, requestParam, new RequestHandler<String>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();

				// The dialog is created when the request starts and is dismissed on both success
				// and failure.
				mDialog = new CustomLoadingDialog.Builder(
						PublishActivity.this.mContext).setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(String result) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					
					// The "action_message_refresh" broadcast goes out before the activity
					// finishes, so listening screens can reload and show the new listing.
					sendBroadcast(new Intent("action_message_refresh"));
					AppManager.getInstance().finishActivity();
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					// On failure, the form stays open with its values intact, so the user can try
					// again.
					AppException.handleException(PublishActivity.this.mContext,
							errorCode, errorMessage);
				}
			}
		});
		
	}
	
	/** 发布时间 */
	private  String strSendDateString = "";
	
}
