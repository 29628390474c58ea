/*
 * Serves a list of strings to a wheel. getItem returns null for any index outside 0 to size - 1
 * and shifts valid indices by minValue. The maximum length is reported as 0.
 */
package com.welrito.buytime.view;

import java.util.List;

/**
 * Wheel adapter backed by a list of strings
 */
public class StringWheelAdapter implements WheelAdapter {

	private List<String> mList;
	
	private int minValue;
	public StringWheelAdapter(List<String> list){
		mList = list;
	}
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return mList.get(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public int getMaximumLength() {
		return 0;
	}

}
