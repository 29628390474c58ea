/*
 * Binds a list of nearby time offers to list rows, each showing poster, category, schedule, fee
 * and gender terms, price, distance, counts and a status badge. The hosting screen passes in a
 * shared image loader and the list; setData swaps the whole list, while updateData replaces one
 * entry whose id matches. getView reuses rows through a ViewHolder kept in the view tag and
 * rebinds every field and click listener on each call. Clicks on share, avatar and category open
 * sharing, the poster's home page or a category search through the utility classes.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.utils.ActivityGotoUtils;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ShareUtils;
import com.welrito.buytime.utils.UiHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NearByAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader baseImageLoader = null;
	/**
	 * Built once in the constructor and reused for every avatar, with the round default avatar as
	 * its placeholder image.
	 */
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	private List<TimeInfo> timeInfos = new ArrayList<TimeInfo>();

	public NearByAdapter(Context context, ImageLoader imageLoader, List<TimeInfo> listData) {
		mContext = context;
		baseImageLoader = imageLoader;
		// The caller's list object is kept as is, so updateData edits that same list and the
		// caller sees the replaced entry.
		timeInfos = listData;
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
	}

	/**
	 * 刷新数据
	 */
	public void setData(List<TimeInfo> list) {
		this.timeInfos = list;
		notifyDataSetChanged();
	}
	/**
	 * 读取到新的数据再次加载显示
	 */
	public void updateData(TimeInfo bean) {
		// Finds the first entry whose id equals the new item's id, ignoring case, and puts the new
		// item at that same index so row order is kept; with no match the list is unchanged but
		// the view still refreshes.
		if (bean == null || timeInfos == null)
			return;
		int intCount = timeInfos.size();
		for (int i = 0; i < intCount; i++) {
			if (bean.getId().equalsIgnoreCase(timeInfos.get(i).getId())) {
				timeInfos.remove(i);
				timeInfos.add(i, bean);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return timeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return timeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids shift when entries move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; the holder rides in the
		// view tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_nearby_item, null);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
			holder.textViewCategory = (TextView) convertView.findViewById(R.id.textViewCategory);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewChargeType = (TextView) convertView.findViewById(R.id.textViewChargeType);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.textViewLocation = (TextView) convertView.findViewById(R.id.textViewLocation);
			holder.textViewDistance = (TextView) convertView.findViewById(R.id.textViewDistance);
			holder.textViewDescription = (TextView) convertView.findViewById(R.id.textViewIntro);
			holder.textViewCommentCount = (TextView) convertView.findViewById(R.id.textViewCommentCount);
			holder.textViewScanCount = (TextView) convertView.findViewById(R.id.textViewScanCount);
			holder.textViewHour = (TextView) convertView.findViewById(R.id.textViewHour);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);

			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
			holder.imageViewStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);

			holder.linearLayoutComment = (LinearLayout) convertView.findViewById(R.id.linearLayoutComment);
			holder.linearLayoutShare = (LinearLayout) convertView.findViewById(R.id.linearLayoutShare);
			holder.linearLayoutScan =  (LinearLayout) convertView.findViewById(R.id.linearLayoutScan);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Final so the click listeners below capture this row's item.
		final TimeInfo timeInfo = timeInfos.get(position);

		holder.textViewTitle.setText(timeInfo.getTitle());
		holder.textViewName.setText(timeInfo.getUsername());
		holder.textViewDesc.setText(timeInfo.getIntros());
		holder.textViewCategory.setText(timeInfo.getCatname());
		holder.textViewTime.setText(timeInfo.getStartDate());
		holder.textViewHour.setText(timeInfo.getHour());
		// The label joins the fee text with a gender text after three spaces; for example fee "2"
		// with datingsex "1" gives the AA text plus "   男". An unknown fee leaves the first part
		// empty, and any datingsex other than "0" or "1", empty included, adds the last label.
		String chargeCondition ="" ;
		if(timeInfo.getFee().equals("0"))
			chargeCondition = "无";
		else if(timeInfo.getFee().equals("1"))
			chargeCondition = "我请客";
		else if(timeInfo.getFee().equals("2"))
			chargeCondition = "费用AA";
		if(!TextUtils.isEmpty(timeInfo.getDatingsex())&&timeInfo.getDatingsex().equalsIgnoreCase("0"))
			chargeCondition +="   不限";
		else if(!TextUtils.isEmpty(timeInfo.getDatingsex())&&timeInfo.getDatingsex().equalsIgnoreCase("1"))
			chargeCondition +="   男";
		else
			chargeCondition +="   女";
		holder.textViewChargeType.setText(chargeCondition);
		holder.textViewPrice.setText("￥" + timeInfo.getPrice()+"元");
		holder.textViewLocation.setText(timeInfo.getAddress());
		// Longitude goes first, then latitude, and the number returned by UiHelper.GetDistance is
		// shown as metres.
		holder.textViewDistance.setText("距离您" + String.valueOf(UiHelper.GetDistance(timeInfo.getLon(),timeInfo.getLat()))+"米");
		holder.textViewDescription.setText(timeInfo.getDescription());
		holder.textViewCommentCount.setText(timeInfo.getCommentnum());
		holder.textViewScanCount.setText(timeInfo.getViewnum());
		// Listeners are set again on every bind because rows are recycled; each one acts on the
		// item of the current position, not the one the row was made for.
		holder.linearLayoutShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShareUtils.showShare(mContext, timeInfo.getTitle());
			}
		});
		// icon
		baseImageLoader.displayImage(timeInfo.getAvatar(), holder.imageViewIcon, mDisplayImageOptionsPhoto);
		// Only sex "1" shows the female icon; every other value, empty included, shows the male
		// one.
		if (!TextUtils.isEmpty(timeInfo.getSex()) && timeInfo.getSex().equalsIgnoreCase("1")) {
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
		} else {
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
		}
		holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityGotoUtils.gotoPersonalHome(mContext, timeInfo.getUserid());
			}
		});
		
		// Every branch sets both text and background, so a recycled row never keeps the badge of
		// the item it showed before.
		String status = timeInfo.getStatus();
		// Statuses "3" to "7" have a text and icon; any other status shows neither, as the layout
		// starts.
		if("3".equals(status)) {
			holder.textViewStatus.setText("小时");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_green);
		} else if ("4".equals(status)) {
			holder.textViewStatus.setText("已付款");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_red);
		} else if ("5".equals(status)) {
			holder.textViewStatus.setText("完成");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
		} else if ("6".equals(status)) {
			holder.textViewStatus.setText("失败");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
		} else if ("7".equals(status)) {
			holder.textViewStatus.setText("已过期");
			holder.imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
		} else {
			holder.textViewStatus.setText("");
			holder.imageViewStatus.setBackgroundResource(0);
		}
		
		holder.textViewCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CategoryInfo info = new CategoryInfo();
				// The category id is turned into a string by adding an empty string before it goes
				// into the search request.
				info.setCatid(timeInfo.getCatid() + "");
				info.setCatname(timeInfo.getCatname());
				ActivityGotoUtils.gotoSearch(mContext, info);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		TextView textViewTitle;
		TextView textViewName;
		TextView textViewDesc;
		TextView textViewCategory;
		TextView textViewTime;
		TextView textViewChargeType;
		TextView textViewPrice;
		TextView textViewLocation;
		TextView textViewDistance;
		TextView textViewDescription;
		TextView textViewCommentCount;
		TextView textViewScanCount;
		TextView textViewHour;
		TextView textViewStatus;
		
		ImageView imageViewIcon;
		ImageView imageViewGender;
		ImageView imageViewStatus;
		
		LinearLayout linearLayoutComment;
		LinearLayout linearLayoutShare;
		LinearLayout linearLayoutScan;

	}

}
