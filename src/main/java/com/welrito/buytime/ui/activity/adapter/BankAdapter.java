package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.BankInfo;

import java.util.List;

/**
 * 银行列表（ChooseBankActivity）
 */
public class BankAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankInfo> bankInfos;

    public BankAdapter(Context context, List<BankInfo> infos) {
        mContext = context;
        bankInfos = infos;
    }

    public void setData(List<BankInfo> infos) {
        bankInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bankInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return bankInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.activity_bank_item, null);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewTitle.setText(bankInfos.get(position).getBankname());
        return convertView;
    }

    private final class ViewHolder {
        TextView textViewTitle;
    }

}
