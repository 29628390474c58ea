/*
 * Binds a list of the user's orders to rows that show the counterpart's avatar, a gender icon, the
 * order number, a status label, the title, price, hours and start date. getView reuses inflated
 * rows through a tag-stored ViewHolder and rebinds every field and listener each time, so recycled
 * rows never keep an earlier order's handlers. Tapping a row opens the order detail screen and the
 * comment button opens the comment screen, both passing the order id as a string extra. The cancel
 * path first drops the order from the shared list and then calls the server, which broadcasts a
 * refresh on success.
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
import com.welrito.buytime.http.model.OrderInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.me.MyOrderDetailActivity;
import com.welrito.buytime.ui.activity.publish.PublishTimeCommentActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 * 
 */
public class MyOrdersAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader baseImageLoader;
	/**
	 * Built once in the constructor, so every row shares the same placeholder avatar and display
	 * settings.
	 */
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	/**
	 * Never null after the constructor or setData; the caller's list is kept by reference, so the
	 * removals in deleteOrderInfo also change that list and it must support remove.
	 */
	private List<OrderInfo> orderInfos;

	public MyOrdersAdapter(Context context,ImageLoader baseImageLoader,List<OrderInfo> orderInfos){
		mContext = context;
		this.baseImageLoader = baseImageLoader;
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		this.orderInfos = orderInfos;
		if(this.orderInfos == null){
			this.orderInfos = new ArrayList<OrderInfo>();
		}
	}
	
	/**
	 * Swaps in a new list, treating null as empty, and redraws the list view; a null list then
	 * shows zero rows.
	 */
	public void setData(List<OrderInfo> orderInfos){
		this.orderInfos = orderInfos;
		if(this.orderInfos == null){
			this.orderInfos = new ArrayList<OrderInfo>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row: inflate it once, look up its views and keep them
		// in the tag so later binds skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_my_orders_item, null);
			holder.imageViewUserHead = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
			holder.textViewOrderNo = (TextView) convertView.findViewById(R.id.textViewOrderNo);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.buttonComment = (Button) convertView.findViewById(R.id.buttonComment);
			holder.buttonCancel = (Button) convertView.findViewById(R.id.buttonCancel);
			holder.linearLayoutOp = (LinearLayout) convertView.findViewById(R.id.linearLayoutOp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the click listeners below act on this row's order even after the
		// row is recycled.
		final OrderInfo orderInfo = orderInfos.get(position);
		baseImageLoader.displayImage(orderInfo.getAvatar(), holder.imageViewUserHead, mDisplayImageOptionsPhoto);
		
		// Only a non-empty datingsex of "1" picks the male icon; null, empty and every other value
		// fall through to the female icon.
		if(!TextUtils.isEmpty(orderInfo.getDatingsex()) && orderInfo.getDatingsex().equalsIgnoreCase("1")){//男
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
		}else{//女
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
		}
			
		// Reset on every bind and not reopened below, so a recycled row never carries over a
		// visible cancel button.
		holder.buttonCancel.setVisibility(View.GONE);
		
		holder.textViewOrderNo.setText(orderInfo.getOrdersn());
		
		String status = orderInfo.getStatus();
		
		// The known statuses set the label and the operation bar explicitly, and any other status
		// clears the label, because a recycled row may still show them from an earlier order.
		if(status.equals("4")){//已付款
			holder.textViewStatus.setText("已付款");
			holder.textViewStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
			holder.linearLayoutOp.setVisibility(View.VISIBLE);
		}else if(status.equals("5")){
			holder.textViewStatus.setText("完成");
			holder.textViewStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
			holder.linearLayoutOp.setVisibility(View.GONE);
		}else if(status.equals("6")){
			holder.textViewStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_gray1));
			holder.textViewStatus.setText("无效订单");
			holder.linearLayoutOp.setVisibility(View.GONE);
		}else{
			holder.textViewStatus.setText("");
			holder.linearLayoutOp.setVisibility(View.GONE);
		}
		
		holder.textViewName.setText(orderInfo.getTitle());
		// For price "50" and hour "2" this yields "价格：50元   2小时".
		String price = "价格：" + orderInfo.getPrice() + "元" + "   " + orderInfo.getHour() + "小时";
		holder.textViewPrice.setText(price);
		holder.textViewTime.setText(orderInfo.getStartdate());
		
		// Listeners are replaced on every bind because the holder's views are shared across
		// orders.
		holder.buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The row is removed locally before the request starts, so it disappears even if
				// the server call later fails.
				deleteOrderInfo(orderInfo.getId());
				boolean showDialog = true;
				UpdateOrderMsg(showDialog, orderInfo.getId());
			}
		});
		
		holder.buttonComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PublishTimeCommentActivity.class);
				// The int id is turned into a string extra, so the target screens read "id" as a
				// String.
				intent.putExtra("id", orderInfo.getId() + "");
				mContext.startActivity(new Intent(intent));
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
				intent.putExtra("id", orderInfo.getId() + "");
				mContext.startActivity(new Intent(intent));
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views; created only when a row is first inflated and then stored as
	 * its tag.
	 */
	private final class ViewHolder{
		ImageView imageViewUserHead;
		ImageView imageViewGender;//性别
		
		TextView textViewOrderNo;
		TextView textViewStatus;
		TextView textViewName;
		TextView textViewPrice;
		TextView textViewTime;
		
		Button buttonComment;
		Button buttonCancel;
		
		LinearLayout linearLayoutOp;
	}

	/**
	 * Walks from the end and stops at the first match, so if the same id appears twice only the
	 * last one is removed; the view is refreshed even when nothing matched.
	 */
	private void deleteOrderInfo(int id){
		for (int i = orderInfos.size() - 1; i >= 0; i--) {
			OrderInfo info = orderInfos.get(i);
			if (info.getId() == id) {
				orderInfos.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the current user's id from shared preferences and the order id as a string; the dialog
	 * flag is read later inside onStart.
	 */
	private void UpdateOrderMsg(final boolean showDialog,int id){
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setId(id + "");
		BaseApi.updateOrderMsg(mContext, requestParam, new RequestHandler<String>(){
			// Each request gets its own handler, so the dialog field belongs to one call and is
			// null when no dialog was shown.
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
				// A broadcast, not a local update, tells listeners to reload the order list from
				// the server.
				mContext.sendBroadcast(new Intent("action_refresh_myorders"));
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				// Errors are passed on with their code and message so the shared handler decides
				// what to show.
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
}
