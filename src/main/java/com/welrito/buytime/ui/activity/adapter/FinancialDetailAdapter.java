/*
 * Shows financial records as rows with a name, date, balance and a signed, colored amount. setData
 * replaces the list, turning null into an empty list. getView binds each record through a recycled
 * ViewHolder.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.FinancialDetail;

import java.util.ArrayList;
import java.util.List;

public class FinancialDetailAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty and is never null, so getCount works before setData is called.
	 */
	private List<FinancialDetail> financialDetails = new ArrayList<FinancialDetail>();
	
	public FinancialDetailAdapter(Context context){
		mContext = context;
	}
	
	public void setData(List<FinancialDetail> financialDetails){
		this.financialDetails = financialDetails;
		if(this.financialDetails == null){
			this.financialDetails = new ArrayList<FinancialDetail>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return financialDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return financialDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates the layout once and caches its four TextViews in the tag; recycled
		// rows reuse them.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_financial_detail_item, null);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			holder.textViewBalance = (TextView) convertView.findViewById(R.id.textViewBalance);
			holder.textViewFinancialDetail = (TextView) convertView.findViewById(R.id.textViewFinancialDetail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		FinancialDetail financialDetail = financialDetails.get(position);
		holder.textViewTitle.setText(financialDetail.getName());
		holder.textViewDate.setText(financialDetail.getAdddate());
		holder.textViewBalance.setText(financialDetail.getBalance());
		// With status 0, an amount of 20 reads "+20" in green; any other status, say 1, reads
		// "-20" in orange. The sign is prepended to the amount as given.
		if(financialDetail.getStatus() == 0){
			holder.textViewFinancialDetail.setText("+" + financialDetail.getAmount());
			holder.textViewFinancialDetail.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
		}else{
			holder.textViewFinancialDetail.setText("-" + financialDetail.getAmount());
			holder.textViewFinancialDetail.setTextColor(mContext.getResources().getColor(R.color.text_color_orange));
		}
		return convertView;
	}
	
	private final class ViewHolder{
		TextView textViewTitle;
		TextView textViewDate;
		TextView textViewBalance;
		TextView textViewFinancialDetail;
	}
}
