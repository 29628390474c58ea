/*
 * Lists help topics by title and opens each topic's URL in WebViewActivity when its row is tapped.
 * setData swaps in the list of HelpInfo and refreshes the view. getView binds the title and
 * attaches the click listener.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.HelpInfo;
import com.welrito.buytime.ui.activity.webView.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Starts empty, so the list shows no rows before setData.
	 */
	private List<HelpInfo> helpInfos = new ArrayList<HelpInfo>();
	
	public HelpAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * Null is not replaced here, so a null list makes getCount throw.
	 */
	public void setData(List<HelpInfo> infos){
		helpInfos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return helpInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return helpInfos.get(position);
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
			convertView = View.inflate(mContext, R.layout.activity_help_item, null);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener captures this row's HelpInfo; the listener is reset on each
		// bind, so a recycled row opens its current topic.
		final HelpInfo helpInfo = helpInfos.get(position);
		holder.textViewTitle.setText(helpInfo.getTitle());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new WebViewActivity with the topic's own URL and title as the
				// "url" and "title" extras.
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", helpInfo.getUrl());
				intent.putExtra("title", helpInfo.getTitle());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private final class ViewHolder{
		TextView textViewTitle;
	}

}
