/*
 * Binds a list of CommentInfo to comment rows showing the sender's avatar, name, content and date.
 * setData swaps the list and refreshes the view. getView reuses row views through ViewHolder and
 * loads avatars with the shared ImageLoader.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CommentInfo;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * May be null; getCount then reports 0, so the ListView asks for no rows.
	 */
	private List<CommentInfo> commentInfos;
	private ImageLoader baseImageLoader = null;
	private DisplayImageOptions mDisplayImageOptionsHead = null;
	
	public CommentAdapter(Context context,ImageLoader baseImageLoader,List<CommentInfo> commentInfos){
		mContext = context;
		this.commentInfos = commentInfos;
		if(commentInfos == null){
			new ArrayList<CommentInfo>();
		}
		this.baseImageLoader = baseImageLoader;
		// Avatar options are built once here with the round placeholder and reused for every row.
		mDisplayImageOptionsHead = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round,1000);
	}
	
	public void setData(List<CommentInfo> commentInfos){
		// The list reference is replaced without copying, and notifyDataSetChanged makes the
		// ListView re-query getCount and rebind visible rows.
		this.commentInfos = commentInfos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return commentInfos != null ? commentInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_comment_item, null);
			holder.imageViewSenderUserHead = (ImageView) convertView.findViewById(R.id.imageViewSenderUserHead);
			holder.textViewMessageCommentSender = (TextView) convertView.findViewById(R.id.textViewMessageCommentSender);
			holder.textViewMessageCommentValue = (TextView) convertView.findViewById(R.id.textViewMessageCommentValue);
			holder.textViewMessageCommentTime = (TextView) convertView.findViewById(R.id.textViewMessageCommentTime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo commentInfo = commentInfos.get(position);
		// The round placeholder is set as background on every bind, so it sits behind whatever
		// image the loader sets in front.
		holder.imageViewSenderUserHead.setBackgroundResource(R.drawable.default_avatar_round);
		baseImageLoader.displayImage(commentInfo.getAvatar(), holder.imageViewSenderUserHead, mDisplayImageOptionsHead);
		holder.textViewMessageCommentSender.setText(commentInfo.getUsername());
		holder.textViewMessageCommentValue.setText(commentInfo.getContent());
		// The add date is shown as the model returns it, with no formatting.
		holder.textViewMessageCommentTime.setText(commentInfo.getAddDate());
		return convertView;
	}
	
	private final class ViewHolder{
		ImageView imageViewSenderUserHead;
		TextView textViewMessageCommentSender;
		TextView textViewMessageCommentValue;
		TextView textViewMessageCommentTime;
	}
}
