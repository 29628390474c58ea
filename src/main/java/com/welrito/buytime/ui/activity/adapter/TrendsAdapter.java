/*
 * Backs a list of trend posts, where each row shows the author's avatar, name and gender icon, the
 * text, the time, a four-column picture grid and an optional delete button. setData replaces the
 * backing list, and getView binds rows through a recycled ViewHolder. Tapping delete sends a
 * request through BaseApi. Only when the server reports success is the item removed from the local
 * list and an "action_refresh_trends" broadcast sent. Picture cell size and grid spacing are
 * worked out once in the constructor from the screen width.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TrendInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomGridView;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TrendsAdapter extends BaseAdapter {
	
	private Context mContext;
	private ImageLoader baseImageLoader;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	/**
	 * Starts as an empty list so getCount and getView work before setData is first called.
	 */
	private List<TrendInfo> listTrends = new ArrayList<TrendInfo>();
	/**
	 * Width in pixels handed to each row's ImageAdapter, set to a sixth of the screen width.
	 */
	private int imageSize;
	/**
	 * Gap between grid cells, both horizontal and vertical: a sixth of imageSize, using integer
	 * division.
	 */
	private int space = 0;
	/**
	 * Fixed for the adapter's lifetime, so every row either shows or hides the delete button.
	 */
	private boolean showDelete = false;
	public TrendsAdapter(Context context, ImageLoader imageLoader,boolean isShowDelete) {
		mContext = context;
		baseImageLoader = imageLoader;
		showDelete = isShowDelete;
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives round(180.0) = 180 for imageSize, and 180 / 6 = 30
		// for space. A 720 px screen gives 120 and 20.
		imageSize = Math.round(screenWidth / 6F);
		space = imageSize/6;
	}
	
	private final class ViewHolder {
		ImageView imageViewUserHead;
		ImageView imageViewGender;
		TextView  textViewUserName;
		TextView  textViewDelete;
		TextView  textViewContent;
		TextView  textViewTime;
		CustomGridView customGridView;
		LinearLayout linearLayoutPicture;
	}
	
	/**
	 * The list is kept by reference, so deleteTalk later removes items from the caller's own list.
	 * A null argument becomes an empty list, which keeps getCount and getItem from failing.
	 */
	public void setData(List<TrendInfo> trends){
		listTrends = trends;
		if(listTrends == null){
			listTrends = new ArrayList<TrendInfo>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listTrends.size();
	}

	@Override
	public Object getItem(int position) {
		return listTrends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it shifts when an earlier item is deleted.
		return position;
	}

	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row's child views are looked up once and cached in the tag. A recycled convertView
		// reuses that holder instead of searching the view tree again.
		if (convertView == null) {
			holder = new ViewHolder();  
            convertView = View.inflate(mContext, R.layout.activity_my_trends_item, null);
            holder.imageViewUserHead = (ImageView) convertView.findViewById(R.id.imageViewUserHead);
            holder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
            holder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
            holder.textViewDelete = (TextView) convertView.findViewById(R.id.textViewDelete);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.customGridView = (CustomGridView) convertView.findViewById(R.id.customGridView);
            holder.linearLayoutPicture = (LinearLayout) convertView.findViewById(R.id.linearLayoutPicture);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();  
		}
		final TrendInfo trendInfo = listTrends.get(position);
		// INVISIBLE rather than GONE keeps the button's space, so row layouts match whether or not
		// deleting is allowed.
		if(showDelete){
			holder.textViewDelete.setVisibility(View.VISIBLE);
		}else{
			holder.textViewDelete.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind so that a recycled row deletes its current item,
		// not the one it showed before.
		holder.textViewDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelTalkMsg(trendInfo.getId());
			}
		});
		
		holder.textViewContent.setText(trendInfo.getContent());
		holder.textViewTime.setText(trendInfo.getAddDate());
		holder.textViewUserName.setText(trendInfo.getUsername());
		baseImageLoader.displayImage(trendInfo.getAvatar(), holder.imageViewUserHead, mDisplayImageOptionsPhoto);
		// An empty sex value or "0" shows the male icon, and any other value shows the female
		// icon.
		if(TextUtils.isEmpty(trendInfo.getSex())||trendInfo.getSex().equalsIgnoreCase("0")){
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
		}else{
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
		}
		
		// A new grid adapter is built on every bind. The column width comes back from it, based on
		// the imageSize passed in.
		ImageAdapter imageAdapter = new ImageAdapter(mContext, trendInfo.getSmallpic(),trendInfo.getBigpic(),imageSize, baseImageLoader);
		
		holder.customGridView.setColumnWidth(imageAdapter.getItemViewWidth());  
		holder.customGridView.setNumColumns(4);  
		holder.customGridView.setHorizontalSpacing(space);  
		holder.customGridView.setVerticalSpacing(space);  
		holder.customGridView.setAdapter(imageAdapter);
		return convertView;
	}
	
	
	/**
	 * Scans from the end and removes only the first match found, which is the last item with that
	 * id, comparing ids without regard to case. notifyDataSetChanged runs even when no item
	 * matched.
	 */
	private void deleteTalk(String id){
		for(int i=listTrends.size()-1;i>=0;i--){
			TrendInfo trendInfo = listTrends.get(i);
			if(trendInfo.getId().equalsIgnoreCase(id)){
				listTrends.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The request carries the logged-in user's id from preferences along with the trend id to
	 * delete.
	 */
	private void DelTalkMsg(final String id) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setId(id);
		BaseApi.DelTalkMsg(mContext, requestParam, new RequestHandler<String>() {
			// Each request gets its own loading dialog. It is created in onStart and dismissed in
			// both onSuccess and onFailure.
			private CustomLoadingDialog mDialog = null;
			@Override
			protected void onStart() {
				super.onStart();
	    		mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}
			@Override
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);
				// The local list changes only after the server confirms the delete, so a failed
				// request leaves the row in place.
				deleteTalk(id);
				mContext.sendBroadcast(new Intent("action_refresh_trends"));
			}
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
	

}
