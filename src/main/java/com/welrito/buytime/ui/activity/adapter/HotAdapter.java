/*
 * Binds a list of user order records to rows that show an avatar, a name, a gender icon, and one
 * of three detail lines chosen by the `order` mode given at construction: hours with the number in
 * red, money with the number in red, or a star-grade image. Each row's views are found once and
 * kept in a holder stored in the row's tag, so recycled rows skip the lookups. Tapping a row opens
 * a profile screen for that user. If the row's user id equals the logged-in id, the screen changes
 * to the own-profile activity and carries the cached user record. `setData` swaps in a new list
 * and redraws.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.R;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.http.model.UserOrderInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserOrderInfo> userOrderInfos = new ArrayList<UserOrderInfo>();
	private ImageLoader baseImageLoader;
	/**
	 * Chooses the detail line in `getView`: 1 shows hours, 2 shows money, and any other value
	 * shows the star image. The constructor always overwrites the default.
	 */
	private int order = 1;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	public HotAdapter(Context context, ImageLoader baseImageLoader,
			List<UserOrderInfo> userOrderInfos, int order) {
		mContext = context;
		this.userOrderInfos = userOrderInfos;
		this.order = order;
		this.baseImageLoader = baseImageLoader;
		// Avatar display options that use the round default avatar as the placeholder; `getView`
		// shares them for every row.
		mDisplayImageOptionsPhoto = ImageLoaderUtil
				.initDisplayImageOptions(
						R.drawable.default_avatar_round,
						1000);
	}

	/**
	 * Stores the caller's list by reference and does not copy it. A null list gives a count of 0
	 * until new data arrives.
	 */
	public void setData(List<UserOrderInfo> userOrderInfos) {
		this.userOrderInfos = userOrderInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userOrderInfos != null ? userOrderInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return userOrderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null `convertView` means a new row, which is inflated and gets a fresh holder.
		// Otherwise the holder saved in the tag is reused, so every field below must be set again
		// for this position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_hot_item,
					null);
			holder.imageViewUserHead = (ImageView) convertView
					.findViewById(R.id.imageViewIcon);
			holder.imageViewGender = (ImageView) convertView
					.findViewById(R.id.imageViewGender);
			holder.imageViewStar = (ImageView) convertView
					.findViewById(R.id.imageViewStar);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.textViewSubTitle = (TextView) convertView
					.findViewById(R.id.textViewSubTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserOrderInfo userOrderInfo = userOrderInfos.get(position);

		holder.textViewTitle.setText(userOrderInfo.getUsername());
		baseImageLoader.displayImage(userOrderInfo.getAvatar(),
				holder.imageViewUserHead, mDisplayImageOptionsPhoto);
		// A sex of "1" (compared ignoring case) shows the female icon. Every other value,
		// including null or empty, shows the male icon.
		if (!TextUtils.isEmpty(userOrderInfo.getSex())) {
			if (userOrderInfo.getSex().equalsIgnoreCase("1")) {
				holder.imageViewGender
						.setImageResource(R.drawable.icon_gender_female);
			} else {
				holder.imageViewGender
						.setImageResource(R.drawable.icon_gender_male);
			}
		} else {
			holder.imageViewGender
					.setImageResource(R.drawable.icon_gender_male);
		}

		if (order == 1) {
			// Both visibilities are set in every branch because a recycled row may still hold the
			// other mode's state.
			holder.textViewSubTitle.setVisibility(View.VISIBLE);
			holder.imageViewStar.setVisibility(View.GONE);
			// The hour string is both part of the text and the key that `spanWithKey` colours, so
			// only the number turns red.
			holder.textViewSubTitle.setText(spanWithKey("已成功 "
					+ userOrderInfo.getHour() + " 小时", userOrderInfo.getHour()));
		} else if (order == 2) {
			holder.textViewSubTitle.setVisibility(View.VISIBLE);
			holder.imageViewStar.setVisibility(View.GONE);
			holder.textViewSubTitle.setText(spanWithKey("已赚取 "
					+ userOrderInfo.getMoney() + " 元", userOrderInfo.getMoney()));
		} else {
			// The grade is turned into an int for `setStar`. Any grade outside 0 to 5 leaves the
			// star hidden.
			setStar(holder.imageViewStar,
					Integer.valueOf(userOrderInfo.getGrade()));
			holder.textViewSubTitle.setVisibility(View.GONE);
		}

		// The listener is set on every bind, so a recycled row opens the user it now shows rather
		// than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("userid", userOrderInfo.getUserid());
				// For the logged-in user, the cached "user_info" JSON is parsed and attached. If
				// nothing is cached, the extra is null. `setClass` sends the same intent, with its
				// "userid" extra kept, to `MyInfoActivity` instead.
				if (userOrderInfo.getUserid().equals(
						AppSharedPreferences.getInstance().getUserId())) {
					UserInfo userInfo = null;
					String userString = AppSharedPreferences.getInstance()
							.getStringValue("user_info", "");
					if (!TextUtils.isEmpty(userString)) {
						userInfo = JSON.parseObject(userString, UserInfo.class);
					}
					intent.putExtra("user_info", userInfo);
					intent.setClass(mContext, MyInfoActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void setStar(ImageView imageViewStar, int star) {
		System.err.println("====star:" + star);
		// Hides the star first so any grade with no matching case stays hidden. Cases 1 to 5 show
		// it and set the matching image as the background rather than the image source.
		imageViewStar.setVisibility(View.GONE);
		switch (star) {
		case 0:
			imageViewStar.setVisibility(View.GONE);
			break;
		case 1:
			imageViewStar.setVisibility(View.VISIBLE);
			imageViewStar.setBackgroundResource(R.drawable.icon_start1);
			break;
		case 2:
			imageViewStar.setVisibility(View.VISIBLE);
			imageViewStar.setBackgroundResource(R.drawable.icon_start2);
			break;
		case 3:
			imageViewStar.setVisibility(View.VISIBLE);
			imageViewStar.setBackgroundResource(R.drawable.icon_start3);
			break;
		case 4:
			imageViewStar.setVisibility(View.VISIBLE);
			imageViewStar.setBackgroundResource(R.drawable.icon_start4);
			break;
		case 5:
			imageViewStar.setVisibility(View.VISIBLE);
			imageViewStar.setBackgroundResource(R.drawable.icon_start5);
			break;
		}
	}

	/**
	 * Colours each character of the keyword where it next appears in the text, from left to right.
	 * For "已成功 12 小时" with key "12", "1" and "2" are coloured.
	 */
	private SpannableStringBuilder spanWithKey(String text, String keyWord) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		// Carries each match position into the next search, so repeated digits match in order. For
		// "11", the second "1" is searched from just after the first. A miss resets `start` to -1,
		// so the next character is searched from the start of the text.
		int start = -1;
		char charAtIndex;
		for (int k = 0; k < keyWord.length(); k++) {
			charAtIndex = keyWord.charAt(k);
			// 得到需要出现颜色的文字所处的位置
			start = text.indexOf(charAtIndex + "", start + 1);
			// 得到需要出现颜色的文字结束的位置
			int end = start + 1;
			// 结束位置不超过文本末尾
			if (end >= text.length()) {
				end = text.length() - 1;
			}

			// 未找到该字符时跳过
			if (start != -1) {
				// 设置span为前景色
				ForegroundColorSpan span = new ForegroundColorSpan(mContext
						.getResources().getColor(R.color.text_color_red));
				// 将span的颜色设置为之定义的颜色，并且设置颜色出现的范围
				spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * Holds the row's child views after the first inflate, so rebinding does no `findViewById`
	 * lookups.
	 */
	private final class ViewHolder {
		ImageView imageViewUserHead;
		ImageView imageViewGender;
		ImageView imageViewStar;
		TextView textViewTitle;
		TextView textViewSubTitle;
	}

}
