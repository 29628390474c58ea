/*
 * Shows a three-tab paged list of order entries fetched from the server. Tapping a header moves
 * the pager, and swiping does the same; both end in onPageSelected, which sets the shared order
 * field and switches the indicators. Each tab owns a pull-to-refresh list, an adapter, a data list
 * and a page counter. getUserOrderList reads order and the matching counter, and its callback
 * writes the result back into that tab's list, counter and preference cache. Pulling from the
 * start resets the counter and replaces the list, while pulling from the end appends the next
 * page.
 */
package com.welrito.buytime.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserOrderInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.HotAdapter;
import com.welrito.buytime.ui.activity.adapter.HotPageAdapter;
import com.welrito.buytime.ui.activity.base.BaseFragment;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 热夺购买界面
 */
public class HotFragment extends BaseFragment{
	
	/**
	 * Set from the host activity in onCreateView; the request and its loading dialog both use it.
	 */
	private Context mContext;
	
	/**
	 * One list per tab, each inflated from the same page layout by getLeftView, getMidView or
	 * getRightView.
	 */
	private PullToRefreshListView listViewLeft;
	private PullToRefreshListView listViewMid;
	private PullToRefreshListView listViewRight;
	
	/**
	 * Backing rows per tab. The response callback may swap these references for new lists rather
	 * than change them in place, so every change is followed by setData on the adapter.
	 */
	private List<UserOrderInfo> orderInfosLeft = new ArrayList<UserOrderInfo>();	
	private List<UserOrderInfo> orderInfosMid = new ArrayList<UserOrderInfo>();	
	private List<UserOrderInfo> orderInfosRight = new ArrayList<UserOrderInfo>();	
	private HotAdapter leftListViewAdapter;
	private HotAdapter midListViewAdapter;
	private HotAdapter rightListViewAdapter;
	
	/**
	 * Next page to request per tab, starting at 1. A pull-down resets it to 1, and each applied
	 * response moves it up by one.
	 */
	private int pageLeft = 1;
	private int pageMid = 1;
	private int pageRight = 1;
	
	/**
	 * The selected tab. Each request captures it, so its answer lands in the tab it was asked for.
	 */
	private int order = 1;
	
	/**
	 * Holds the pages in the order left, mid, right, so pager positions 0, 1 and 2 map to order
	 * values 1, 2 and 3.
	 */
	private ViewPager hotViewPager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = this.getActivity();
		return inflater.inflate(R.layout.fragment_hot, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = this.getView();
		
		// Must run before the load below, since it creates listViewLeft and the adapters that the
		// callback writes to.
		initViewPage(view);
		
		// getLeftView already filled orderInfosLeft from the cache. With nothing cached, the first
		// page is fetched without a dialog; otherwise the cached rows stay shown and the list is
		// put into its refreshing state.
		if(orderInfosLeft == null || orderInfosLeft.size() == 0) {
			getUserOrderList(false,false);
		}else {
			listViewLeft.setRefreshing();
		}
	}

	private void initViewPage(View view) {
		// All three headers share one listener that only moves the pager; tab state is then
		// changed by the page-change listener.
		getView().findViewById(R.id.linearLayoutLeft).setOnClickListener(myOnClickListener);
		getView().findViewById(R.id.linearLayoutMid).setOnClickListener(myOnClickListener);
		getView().findViewById(R.id.linearLayoutRight).setOnClickListener(myOnClickListener);
		
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(getLeftView());
		pageViews.add(getMidView());
		pageViews.add(getRightView());
		
		hotViewPager = (ViewPager) view.findViewById(R.id.viewpagerHot);
		HotPageAdapter pageAdapter = new HotPageAdapter(pageViews);
		hotViewPager.setAdapter(pageAdapter);
		hotViewPager.setOnPageChangeListener(new HotViewPageChangeListener());
		// The pager already sits at position 0 here, so no page-selected callback fires and the
		// left header is marked selected by hand below.
		hotViewPager.setCurrentItem(0);
		getView().findViewById(R.id.linearLayoutLeft).setSelected(true);
	}

	/**
	 * 点击tab响应
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		// Maps header ids to pager positions 0, 1 and 2; onPageSelected follows only when the
		// position actually changes.
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.linearLayoutLeft:
				hotViewPager.setCurrentItem(0);
				break;
			case R.id.linearLayoutMid:
				hotViewPager.setCurrentItem(1);
				
				break;
			case R.id.linearLayoutRight:
				hotViewPager.setCurrentItem(2);
			
				break;
			}
		}
	};
	
	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	private final class HotViewPageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float arg1, int arg2) {}
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				leftTabOnClick();
				break;
			case 1:
				midTabOnClick();
				break;
			case 2:
				rightTabOnClick();
				break;
			}	
		}
	}
	
	/**
	 * Builds the left page, which is the only one seeded from the cache (key suffix 1). The mid
	 * and right pages start empty and load when first selected.
	 */
	private View getLeftView() {
		View viewLeft = View.inflate(this.getActivity(), R.layout.activity_hot_page_view, null);
		listViewLeft = (PullToRefreshListView) viewLeft.findViewById(R.id.listViewHot);
		orderInfosLeft = getCacheData(1);
		leftListViewAdapter = new HotAdapter(this.getActivity(), baseImageLoader, orderInfosLeft,1);
		listViewLeft.setAdapter(leftListViewAdapter);		
		listViewLeft.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before the request so getUserOrderList reads this tab's page counter and
				// sends the answer here.
				order = 1;
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
        			// 下拉刷新
        			pageLeft = 1;
        			// Asks for page 1; with isGetMore false the callback replaces the list and
        			// moves the counter to 2.
        			getUserOrderList(false,false);
        		}else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
        			// 上拉加载更多
        			getUserOrderList(false,true);
        		}
			}
		});
		return viewLeft;
	}	
	
	/**
	 * Same as the left page but for order 3, with no cache seeding.
	 */
	private View getRightView() {
		View viewRight = View.inflate(this.getActivity(), R.layout.activity_hot_page_view, null);
		listViewRight = (PullToRefreshListView) viewRight.findViewById(R.id.listViewHot);
		rightListViewAdapter = new HotAdapter(this.getActivity(), baseImageLoader, orderInfosRight,3);
		listViewRight.setAdapter(rightListViewAdapter);
		listViewRight.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				order = 3;
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
        			// 下拉刷新
        			pageRight = 1;
        			getUserOrderList(false,false);
        		}else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
        			// 上拉加载更多
        			getUserOrderList(false,true);
        		}
			}
		});
		return viewRight;
	}
	
	/**
	 * Same as the left page but for order 2, with no cache seeding.
	 */
	private View getMidView() {
		View viewMid = View.inflate(this.getActivity(), R.layout.activity_hot_page_view, null);
		listViewMid = (PullToRefreshListView) viewMid.findViewById(R.id.listViewHot);
		midListViewAdapter = new HotAdapter(this.getActivity(), baseImageLoader, orderInfosMid,2);
		listViewMid.setAdapter(midListViewAdapter);
		listViewMid.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				order = 2;
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
        			// 下拉刷新
        			pageMid = 1;
        			getUserOrderList(false,false);
        		}else if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
        			// 上拉加载更多
        			getUserOrderList(false,true);
        		}
			}
		});
		return viewMid;
	}
	
	/**
	 * An empty tab is fetched with a loading dialog. The adapter is pointed at the current list at
	 * once, then exactly one indicator and one header are made active.
	 */
	private void leftTabOnClick() {
		order = 1;
		if(orderInfosLeft == null || orderInfosLeft.size() == 0) {
			getUserOrderList(true,false);
		}
		leftListViewAdapter.setData(orderInfosLeft);
		getView().findViewById(R.id.textViewIndicatorLeft).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.linearLayoutLeft).setSelected(true);
		getView().findViewById(R.id.linearLayoutMid).setSelected(false);
		getView().findViewById(R.id.linearLayoutRight).setSelected(false);
	
	}
	
	/**
	 * Mid-tab version of leftTabOnClick, for order 2.
	 */
	private void midTabOnClick() {
		order = 2;
		if(orderInfosMid == null || orderInfosMid.size() == 0) {
			getUserOrderList(true,false);
		}
		midListViewAdapter.setData(orderInfosMid);
		getView().findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.textViewIndicatorMid).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.linearLayoutLeft).setSelected(false);
		getView().findViewById(R.id.linearLayoutMid).setSelected(true);
		getView().findViewById(R.id.linearLayoutRight).setSelected(false);
		
	}
	
	/**
	 * Right-tab version of leftTabOnClick, for order 3.
	 */
	private void rightTabOnClick() {
		order = 3;
		if(orderInfosRight == null || orderInfosRight.size() == 0) {
			getUserOrderList(true,false);
		}
		rightListViewAdapter.setData(orderInfosRight);
		getView().findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.textViewIndicatorRight).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.linearLayoutLeft).setSelected(false);
		getView().findViewById(R.id.linearLayoutMid).setSelected(false);
		getView().findViewById(R.id.linearLayoutRight).setSelected(true);
	}

	
	/**
	 * 获取热门信息列表
	 * @param showDialog 是否显示加载框
	 * @param isGetMore 是否为上拉加载更多
	 */
	private void getUserOrderList(final boolean showDialog,final boolean isGetMore) {
		final int order = this.order;
		RequestParam requestParam = new RequestParam();
		requestParam.setOrder(order);
		// Picks the page counter of the captured tab; an order outside 1 to 3 leaves the page
		// unset on the request.
		if(order == 1) {
			requestParam.setPage(pageLeft);
		}else if(order == 2) {
			requestParam.setPage(pageMid);
		}else if(order == 3) {
			requestParam.setPage(pageRight);
		}
		// Location comes from app preferences as strings, with an empty string when nothing was
		// stored.
		requestParam.setLat(AppSharedPreferences.getInstance().getStringValue("location_latitude", ""));
		requestParam.setLon(AppSharedPreferences.getInstance().getStringValue("location_longtitude", ""));
		
		BaseApi.getUserOrderList(mContext, requestParam, new RequestHandler<List<UserOrderInfo>>() {
			
			// Created only when showDialog is true and otherwise stays null; both outcomes pass it
			// to CustomLoadingDialog.dismiss.
			CustomLoadingDialog mDialog = null;
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			};
			
			@Override
			public void onSuccess(List<UserOrderInfo> result) {
				CustomLoadingDialog.dismiss(mDialog);
				// In each branch a load-more appends a non-null result and ignores a null one. A
				// refresh replaces the list with the result, or with a new empty list on null.
				// Mode.BOTH is set only after a non-null refresh, which enables pulling from the
				// end.
				if(order == 1) {
					listViewLeft.onRefreshComplete();
					if(isGetMore) {
						if(result != null) {
							orderInfosLeft.addAll(result);
						}
					}else {
						if(result == null) {
							orderInfosLeft = new ArrayList<UserOrderInfo>();
						}else {
							orderInfosLeft = result;
							listViewLeft.setMode(Mode.BOTH);
						}
					}
					// Advances unless a load-more got a null result, which asks the same page again. For
					// example, if page 1 is loaded, the next load-more requests page 2.
					if(!isGetMore || result != null) {
						pageLeft++;
					}
					// The list is saved under hot_order_info_ plus the order, appended pages
					// included, and then handed to the adapter because its reference may be new.
					setCacheData(orderInfosLeft, 1);
					leftListViewAdapter.setData(orderInfosLeft);
				}else if(order == 2) {
					listViewMid.onRefreshComplete();
					if(isGetMore) {
						if(result != null) {
							orderInfosMid.addAll(result);
						}
					}else {
						if(result == null) {
							orderInfosMid = new ArrayList<UserOrderInfo>();
						}else {
							orderInfosMid = result;
							listViewMid.setMode(Mode.BOTH);
						}
					}
					// Same page rule as the left tab: a refresh from page 1 leaves the counter at
					// 2.
					if(!isGetMore || result != null) {
						pageMid++;
					}
					setCacheData(orderInfosMid, 2);
					midListViewAdapter.setData(orderInfosMid);
				}else if(order == 3) {
					listViewRight.onRefreshComplete();
					if(isGetMore) {
						if(result != null) {
							orderInfosRight.addAll(result);
						}
					}else {
						if(result == null) {
							orderInfosRight = new ArrayList<UserOrderInfo>();
						}else {
							orderInfosRight = result;
							listViewRight.setMode(Mode.BOTH);
						}
					}
					if(!isGetMore || result != null) {
						pageRight++;
					}
					setCacheData(orderInfosRight, 3);
					rightListViewAdapter.setData(orderInfosRight);
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
				if(order == 1) {
					listViewLeft.onRefreshComplete();
				}else if(order == 2) {
					listViewMid.onRefreshComplete();
				}else {
					listViewRight.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Parses the JSON array stored under hot_order_info_ plus the order. A missing or empty value
	 * gives a new empty ArrayList.
	 */
	private List<UserOrderInfo> getCacheData(int order) {
		List<UserOrderInfo> userOrderInfos = null;
		String jsonString = UserSharedPreferences.getInstance().getStringValue("hot_order_info_"+order, "");
		if(TextUtils.isEmpty(jsonString)) {
			userOrderInfos = new ArrayList<UserOrderInfo>();
		}else {
			userOrderInfos = JSON.parseArray(jsonString, UserOrderInfo.class);
		}
		return userOrderInfos;
	}
	
	/**
	 * Serialises the whole list with fastjson under the key that getCacheData reads.
	 */
	private void setCacheData(List<UserOrderInfo> userOrderInfos,int order) {
		UserSharedPreferences.getInstance().setStringValue("hot_order_info_"+order, JSON.toJSONString(userOrderInfos));
	}
}
