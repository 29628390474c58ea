/*
 * Binds user reviews to list rows showing avatar, gender icon, name, date, text and a star image.
 * The list starts empty and is filled only by setData, which turns null into an empty list before
 * refreshing. getView reuses rows through a ViewHolder and rebinds all fields on every call.
 * Tapping a row's info area opens NearByDetailActivity with the review's id.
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

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.UserReview;
import com.welrito.buytime.ui.activity.NearByDetailActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TimeCommentAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader baseImageLoader = null;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	private List<UserReview> userReviews = new ArrayList<UserReview>();

	/**
	 * No list is passed in here, so getCount returns zero until setData is called.
	 */
	public TimeCommentAdapter(Context context, ImageLoader imageLoader ) {
		mContext = context;
		baseImageLoader = imageLoader;
		// Built once and shared by every row, with the round default avatar as its placeholder
		// image.
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
	}
	/**
	 * 刷新数据
	 */
	public void setData(List<UserReview> list) {
		this.userReviews = list;
		// Replacing null with an empty list keeps getCount and getItem from working on a null
		// list.
		if (userReviews == null)
			userReviews = new ArrayList<UserReview>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userReviews.size();
	}

	@Override
	public Object getItem(int position) {
		return userReviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; later binds read them from the
		// holder in the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_time_comment_item, null);

			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
			holder.imageViewStart = (ImageView) convertView.findViewById(R.id.imageViewStart);

			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.textViewComment = (TextView) convertView.findViewById(R.id.textViewComment);
			holder.linearlayoutInfo = (LinearLayout) convertView.findViewById(R.id.linearlayoutInfo);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Final so the click listener below opens the detail page for this row's review.
		final UserReview userReview = userReviews.get(position);
		
		//头像显示
		baseImageLoader.displayImage(userReview.getAvatar(), holder.imageViewIcon, mDisplayImageOptionsPhoto);
		// Only sex "1" shows the female icon; any other value, empty included, shows the male one.
		if (!TextUtils.isEmpty(userReview.getSex()) && userReview.getSex().equalsIgnoreCase("1")) {
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_female);
		} else {
			holder.imageViewGender.setImageResource(R.drawable.icon_gender_male);
		}
		//显示文字
		holder.textViewName.setText(userReview.getTitle());
		holder.textViewTime.setText(userReview.getAddDate());
		holder.textViewComment.setText(userReview.getContent());
		String star = userReview.getStar();
		//显示星级
		if (TextUtils.isEmpty(star)) {
			holder.imageViewStart.setVisibility(View.GONE);
		} else {
			holder.imageViewStart.setVisibility(View.VISIBLE);
			if(star.equals("1")) {
				holder.imageViewStart.setBackgroundResource(R.drawable.icon_start1);
			} else if(star.equals("2")) {
				holder.imageViewStart.setBackgroundResource(R.drawable.icon_start2);
			} else if(star.equals("3")) {
				holder.imageViewStart.setBackgroundResource(R.drawable.icon_start3);
			} else if(star.equals("4")) {
				holder.imageViewStart.setBackgroundResource(R.drawable.icon_start4);
			} else if(star.equals("5")) {
				holder.imageViewStart.setBackgroundResource(R.drawable.icon_start5);
			}
		}
		
		// The listener is set on every bind, so a recycled row opens the review it shows now; the
		// id travels under the key "id".
		holder.linearlayoutInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, NearByDetailActivity.class);
				intent.putExtra("id", userReview.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		TextView textViewName;
		TextView textViewTime;
		TextView textViewComment;

		ImageView imageViewIcon;
		ImageView imageViewGender;
		ImageView imageViewStart;
		
		LinearLayout linearlayoutInfo;
	}

}
