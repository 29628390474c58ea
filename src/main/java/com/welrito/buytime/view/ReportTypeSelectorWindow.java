/*
 * Shows a two-option popup for choosing a report reason, placed below an anchor view and centred
 * on it horizontally. The constructor inflates the layout and fixes the width. It makes the popup
 * focusable and lets outside touches close it. Each option passes a fixed label string to the
 * registered SelectReportTypeInterface and then dismisses the popup. show() toggles: a call while
 * the popup is showing closes it instead. If no callback is set, a click only dismisses.
 */
package com.welrito.buytime.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welrito.buytime.R;
import com.welrito.buytime.utils.DeviceUtils;

public class ReportTypeSelectorWindow extends PopupWindow{

	private Context mContext;
	
	private SelectReportTypeInterface selectReportTypeInterface;
	
	
	
	public SelectReportTypeInterface getSelectReportTypeInterface() {
		return selectReportTypeInterface;
	}

	public void setSelectReportTypeInterface(
			SelectReportTypeInterface selectReportTypeInterface) {
		this.selectReportTypeInterface = selectReportTypeInterface;
	}

	public ReportTypeSelectorWindow(Context context){
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = inflater.inflate(R.layout.popup_choose_reporttype,
				null);
		setContentView(conentView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 160 dp is converted to pixels, and show() relies on this width to centre the popup.
		setWidth(DeviceUtils.dip2Px(mContext, 160));
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		conentView.findViewById(R.id.textViewMsgUnwell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectReportTypeInterface != null) {
					selectReportTypeInterface.selectedReportType("信息不良");
				}
				dismiss();
			}});
		conentView.findViewById(R.id.textViewMsgFalse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectReportTypeInterface != null) {
					selectReportTypeInterface.selectedReportType("虚假消息");
				}
				dismiss();
			}});
	}
	public void show(View anchor){
		if (!isShowing()){
			// Example: for an anchor 300 px wide and a popup 200 px wide, the x offset is 150 -
			// 100 = 50, which centres the popup under the anchor.
			showAsDropDown(anchor, anchor.getWidth()/2-getWidth()/2, 0);
		}else{
			dismiss();
		}
	}
	
	/**
	 * Receives the chosen option's label from the click handler, before the popup is dismissed.
	 */
	public interface SelectReportTypeInterface{
		public void selectedReportType(String report);
	}
}
