/*
 * Binds the times the user has published to list rows showing title, category, address, start
 * date, price, description, hours, a status label with a colored marker, and a fee-and-gender
 * line. When an entry carries at least one buyer, the first buyer's avatar, gender, names, phone
 * and order time are shown with a tap-to-dial icon and the operation bar is hidden; otherwise only
 * the operation bar is shown. Rows are recycled through a tag-stored ViewHolder, and every text,
 * visibility and listener is set again on each bind. The cancel button appears only for status
 * "3"; pressing it removes the entry from the shared list, then asks the server to delete it and
 * broadcasts a refresh on success.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.MyTimeInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的
 * 
 */
public class MyPublishedAdapter extends BaseAdapter {
	private Context mContext;
	
	private ImageLoader baseImageLoader;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	
	/**
	 * Never null after the constructor or setData; held by reference, so deleteTime also removes
	 * from the caller's list, which must support remove.
	 */
	private List<MyTimeInfo> myTimeInfos = null;
	
	public MyPublishedAdapter(Context context,ImageLoader baseImageLoader,List<MyTimeInfo> myTimeInfos){
		mContext = context;
		this.baseImageLoader = baseImageLoader;
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		this.myTimeInfos = myTimeInfos;
		if(this.myTimeInfos == null){
			this.myTimeInfos = new ArrayList<MyTimeInfo>();
		}
	}
	
	/**
	 * Replaces the data, mapping null to an empty list, and redraws; the next getCount then
	 * reflects the new size.
	 */
	public void setData(List<MyTimeInfo> myTimeInfos){
		this.myTimeInfos = myTimeInfos;
		if(this.myTimeInfos == null){
			this.myTimeInfos = new ArrayList<MyTimeInfo>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return myTimeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return myTimeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the id, so it does not follow an entry after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// First use of a row: inflate it and cache every child view in a holder stored as its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_my_published_item, null);
			holder.imageViewUserHead = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
			holder.imageViewCall = (ImageView) convertView.findViewById(R.id.imageViewCall);
			holder.imageViewStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewCategory = (TextView) convertView.findViewById(R.id.textViewCategory);
			holder.textViewLocation = (TextView) convertView.findViewById(R.id.textViewLocation);
			holder.textViewIntro = (TextView) convertView.findViewById(R.id.textViewIntro);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewRealName = (TextView) convertView.findViewById(R.id.textViewRealName);
			holder.textViewPhone = (TextView) convertView.findViewById(R.id.textViewPhone);
			holder.textViewOrderTime = (TextView) convertView.findViewById(R.id.textViewOrderTime);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.textViewChargeType = (TextView) convertView.findViewById(R.id.textViewChargeType);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
			holder.textViewHour = (TextView) convertView.findViewById(R.id.textViewHour);
			
			holder.linearLayoutBuyer = (LinearLayout) convertView.findViewById(R.id.linearLayoutBuyer);
			holder.linearLayoutOp = (LinearLayout) convertView.findViewById(R.id.linearLayoutOp);
			holder.buttonCancel = (Button) convertView.findViewById(R.id.buttonCancel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the dial and cancel listeners keep this entry even after the row is reused for
		// another one.
		final MyTimeInfo timeInfo = myTimeInfos.get(position);
		
		holder.textViewTitle.setText(timeInfo.getTitle());
		holder.textViewCategory.setText(timeInfo.getCatname());
		holder.textViewLocation.setText(timeInfo.getAddress());
		holder.textViewTime.setText(timeInfo.getStartDate());
		holder.textViewPrice.setText("￥" + timeInfo.getPrice() + "元");
		holder.textViewIntro.setText(timeInfo.getDescription());
		holder.textViewHour.setText(timeInfo.getHour());
		
		// Each branch sets both the label and the marker drawable, so a recycled row cannot keep
		// an earlier entry's marker; "3" and any unknown status share the same label and green
		// marker.
		String status = timeInfo.getStatus();
				
		if(status.equals("3")){
			holder.textViewStatus.setText("小时");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_green);
		}else if(status.equals("4")){//已付款
			holder.textViewStatus.setText("已付款");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_red);
		}else if(status.equals("5")){//完成
			holder.textViewStatus.setText("完成");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_red);
		}else if(status.equals("6")){//失败
			holder.textViewStatus.setText("失败");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
		}else if(status.equals("7")){//已过期
			holder.textViewStatus.setText("已过期");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
		}else{
			holder.textViewStatus.setText("小时");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_green);
		}
		
		// Fee "0", "1" and "2" each get their own label; any other fee leaves the label empty, so
		// only the gender part follows.
		String type = "";
		if(timeInfo.getFee().equals("0")){
			type = "无";
		}else if(timeInfo.getFee().equals("1")){
			type = "我请客";
		}else if(timeInfo.getFee().equals("2")){
			type = "费用AA";
		}
		
		// Gender is appended after three spaces: "0" and "1" get their own labels, and null, empty
		// or any other value fall to the last label; for fee "2" and datingsex "0" the line reads
		// "费用AA   不限".
		if(!TextUtils.isEmpty(timeInfo.getDatingsex()) && timeInfo.getDatingsex().equalsIgnoreCase("0")){//不限
			type += "   不限";
		}else if(!TextUtils.isEmpty(timeInfo.getDatingsex()) && timeInfo.getDatingsex().equalsIgnoreCase("1")){//男
			type += "   男";
		}else{
			type += "   女";
		}
		
		holder.textViewChargeType.setText(type);
		
		
		// Only the first buyer is shown even when the list holds more than one; a null or empty
		// list counts as no buyer.
		if(timeInfo.getUser() != null && timeInfo.getUser().size() > 0){
			final UserInfo user = timeInfo.getUser().get(0);
			baseImageLoader.displayImage(user.getAvatar(), holder.imageViewUserHead, mDisplayImageOptionsPhoto);
			
			// Here a numeric sex of 0 picks the male icon, and every other value picks the female
			// one.
			if(user.getSex() == 0){//男
				holder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
			}else{//女
				holder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
			}
			
			holder.imageViewCall.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Dials the mobile number of the buyer captured for this row.
					UiHelper.startDialer(mContext, user.getMobile());
				}
			});
			holder.textViewName.setText(user.getUsername());
			holder.textViewRealName.setText(user.getRealname());
			holder.textViewPhone.setText(user.getMobile());
			
			holder.textViewOrderTime.setText(user.getOrdertime());
			
			// With a buyer the buyer section replaces the operation bar, and without one the
			// reverse, so exactly one of the two is visible.
			holder.linearLayoutOp.setVisibility(View.GONE);
			holder.linearLayoutBuyer.setVisibility(View.VISIBLE);
		}else{
			holder.linearLayoutOp.setVisibility(View.VISIBLE);
			holder.linearLayoutBuyer.setVisibility(View.GONE);
		}
		
		// Cancel is offered only for status "3", matched exactly as a string.
		if(status.equals("3")){
			holder.buttonCancel.setVisibility(View.VISIBLE);
		}else{
			holder.buttonCancel.setVisibility(View.GONE);
		}
		
		holder.buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Local removal happens first, so the row vanishes at once whatever the server
				// replies.
				deleteTime(timeInfo.getId());
				boolean showDialog = true;
				delTime(showDialog, timeInfo.getId());
			}
		});
		
		return convertView;
	}

	/**
	 * Ids are compared ignoring case; the search runs from the end and stops at the first hit, and
	 * the list redraws even when no id matched.
	 */
	private void deleteTime(String id){
		for (int i = myTimeInfos.size() - 1; i >= 0; i--) {
			MyTimeInfo info = myTimeInfos.get(i);
			if (info.getId().equalsIgnoreCase(id)) {
				myTimeInfos.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the stored user id and the entry id; the dialog flag is final so the handler's onStart
	 * can read it.
	 */
	private void delTime(final boolean showDialog,String id){
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setId(id);
		BaseApi.delTime(mContext, requestParam, new RequestHandler<String>(){
			// One dialog slot per request, left null when no dialog was asked for.
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if(showDialog){
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}
			
			@Override
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);	
				// Signals listeners to reload the published list from the server.
				mContext.sendBroadcast(new Intent("action_refresh_mypublish"));
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				// The error code and message are handed to the shared handler to report.
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
	
	/**
	 * Holds one row's child views so binding skips repeated lookups; created only when a row is
	 * first inflated.
	 */
	private final class ViewHolder{
		ImageView imageViewUserHead;
		ImageView imageViewGender;//性别
		ImageView imageViewCall;//电话
		ImageView imageViewStatus;
		
		TextView textViewTitle;
		TextView textViewCategory;
		TextView textViewLocation;
		TextView textViewIntro;//描述
		TextView textViewName;
		TextView textViewRealName;
		TextView textViewPhone;
		TextView textViewPrice;
		TextView textViewTime;
		TextView textViewChargeType;
		TextView textViewStatus;
		TextView textViewHour;
		
		TextView textViewOrderTime;
		
		LinearLayout linearLayoutBuyer;
		LinearLayout linearLayoutOp;
		Button buttonCancel;
	}
}
