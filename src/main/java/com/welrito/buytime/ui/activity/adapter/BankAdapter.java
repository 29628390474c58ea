/*
 * Bank list adapter that shows each BankInfo's bank name as one row, using the bank item layout
 * and its title TextView through TextRowAdapter.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;

import com.welrito.buytime.R;
import com.welrito.buytime.http.model.BankInfo;

import java.util.List;

/**
 * 银行列表（ChooseBankActivity）
 */
public class BankAdapter extends TextRowAdapter<BankInfo> {

    public BankAdapter(Context context, List<BankInfo> infos) {
        super(context, infos, R.layout.activity_bank_item, R.id.textViewTitle);
    }

    @Override
    protected String textOf(BankInfo info) {
        return info.getBankname();
    }
}
