/*
 * Lists the user's orders in three tabs held by a ViewPager. Each tab has its own pull-to-refresh
 * list, adapter, backing list and page counter. The order field names the tab being loaded: 1, 2
 * and 3 map to pager positions 0, 1 and 2 and to request types 0, 1 and 2. getOrderList fetches
 * one page. A pull-down or the first load replaces the tab's list, and a pull-up appends to it;
 * the page counter advances and the list is cached as JSON in UserSharedPreferences. A broadcast
 * with ACTION_REFRESH_MYORDERS puts all three lists into refreshing; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.OrderInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.HotPageAdapter;
import com.welrito.buytime.ui.activity.adapter.MyOrdersAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {
	private ViewPager mOrdersViewPager;
	/**
	 * Left, mid and right members belong together: pager positions 0, 1 and 2, with order values
	 * 1, 2 and 3.
	 */
	private PullToRefreshListView listViewLeft, listViewMid, listViewRight;
	private MyOrdersAdapter leftListViewAdapter, midListViewAdapter, rightListViewAdapter;
	/**
	 * Backing lists start empty and are swapped for the response list on each refresh, so each
	 * adapter is handed the current list with setData after every load.
	 */
	private List<OrderInfo> orderInfosLeft = new ArrayList<OrderInfo>();
	private List<OrderInfo> orderInfosMid = new ArrayList<OrderInfo>();
	private List<OrderInfo> orderInfosRight = new ArrayList<OrderInfo>();
	private Context mContext;
	/**
	 * Each page counter is the next page to request. It starts at 1, resets to 1 on pull-down, and
	 * goes up by one after every load that returns a list.
	 */
	private int pageLeft = 1, pageMid = 1, pageRight = 1;
	/**
	 * Holds the tab to load, 1 to 3. Tab selection and the refresh listeners set it, and
	 * getOrderList copies it into its final curOrder, so a tab switch during a request does not
	 * redirect that request's response.
	 */
	private int order = 1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_orders);
        mContext = this;
        
        initView();
        initViewPage();
        registerBroadCastReceiver();
        // When the first tab holds no orders, its first page loads behind the loading dialog;
        // otherwise the list's own refresh indicator starts and its refresh listener reloads it.
        if (orderInfosLeft == null || orderInfosLeft.size() == 0) {
            getOrderList(true, false, order);    
        } else {
            listViewLeft.setRefreshing();
        }
	     
	}
	
	private void initView() {
	    getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            AppManager.getInstance().finishActivity();
	        }
	    });
	    hideHeaderButtonRight(true);
	    getHeaderTextViewTitle().setText("我的订单");
	}
	
	private void initViewPage() {
	    // All three tab headers share myOnClickListener, which only moves the pager; the
	    // page-change listener then does the tab work.
	    findViewById(R.id.linearLayoutLeft).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearLayoutMid).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearLayoutRight).setOnClickListener(myOnClickListener);
        // The order of adding fixes the positions 0, 1 and 2 that onPageSelected and
        // myOnClickListener rely on.
        List<View> pageViews = new ArrayList<View>();
        
        pageViews.add(getLeftView());
        pageViews.add(getMidView());
        pageViews.add(getRightView());
        
        mOrdersViewPager = (ViewPager) findViewById(R.id.viewpagerHot);
        HotPageAdapter pageAdapter = new HotPageAdapter(pageViews);
        mOrdersViewPager.setAdapter(pageAdapter);
        mOrdersViewPager.setOnPageChangeListener(new MyOrdersViewPageChangeListener());
        mOrdersViewPager.setCurrentItem(0);
        // The left header is marked selected to match the pager's starting page 0.
        findViewById(R.id.linearLayoutLeft).setSelected(true);
	}
	
	private View getLeftView() {
	    View viewLeft = View.inflate(mContext, R.layout.activity_hot_page_view, null);
         // Each page inflates its own copy of the same layout, so each listViewHot lookup finds a
         // separate list.
         listViewLeft = (PullToRefreshListView) viewLeft.findViewById(R.id.listViewHot);
         leftListViewAdapter = new MyOrdersAdapter(mContext, baseImageLoader, orderInfosLeft);
         
         listViewLeft.setAdapter(leftListViewAdapter);
         listViewLeft.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
             @Override
             public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                 // A pull-down resets the page to 1 and replaces the list; a pull-up requests page
                 // pageLeft and appends. Neither shows the dialog, because the list shows its own
                 // refresh indicator.
                 if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                     pageLeft = 1;
                     order = 1;
                     getOrderList(false, false, order);
                 }  else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                     order = 1;
                     getOrderList(false, true, order);
                 }
             }
         });
	     return viewLeft;
	}
	
	private View getRightView() {
	    View viewRight = View.inflate(mContext, R.layout.activity_hot_page_view, null);
        listViewRight = (PullToRefreshListView) viewRight.findViewById(R.id.listViewHot);
        rightListViewAdapter = new MyOrdersAdapter(mContext, baseImageLoader, orderInfosRight);
        
        listViewRight.setAdapter(rightListViewAdapter);
        listViewRight.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // order is set before the mode is checked, so every refresh of this list targets
                // tab 3.
                order = 3;
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pageRight = 1;
                    getOrderList(false, false, order);
                }  else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    getOrderList(false, true, order);
                }
            }
        });
        return viewRight;
	}
	
	private View getMidView() {
	    View viewMid = View.inflate(mContext, R.layout.activity_hot_page_view, null);
	    listViewMid = (PullToRefreshListView) viewMid.findViewById(R.id.listViewHot);
        midListViewAdapter = new MyOrdersAdapter(mContext, baseImageLoader, orderInfosMid);
        
        listViewMid.setAdapter(midListViewAdapter);
        listViewMid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // As in the right tab, order is set first, so every refresh of this list loads tab
                // 2 with pageMid.
                order = 2;
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pageMid = 1;
                    getOrderList(false, false, order);
                }  else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    getOrderList(false, true, order);
                }
            }
        });
        return viewMid;
	}
	
	/**
	 * Only page selection acts; scroll events are ignored.
	 */
	private final class MyOrdersViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each position maps to its tab method, matching the order in which pageViews were
			// added.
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
	
	private void leftTabOnClick() {
	    order = 1;
	    // The first page is requested only when the tab is empty; a tab that was already loaded
	    // keeps its list and page counter. setData runs right away and shows the current list
	    // until onSuccess sets it again.
	    if (orderInfosLeft == null || orderInfosLeft.size() == 0) {
	        getOrderList(true, false, order);
	    }
	    leftListViewAdapter.setData(orderInfosLeft);
	    // The indicator and the selected header are switched together, so only the chosen tab
	    // shows as active.
	    findViewById(R.id.textViewIndicatorLeft).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.linearLayoutLeft).setSelected(true);
        findViewById(R.id.linearLayoutMid).setSelected(false);
        findViewById(R.id.linearLayoutRight).setSelected(false);
	}
	
	private void midTabOnClick() {
	    order = 2;
	    if (orderInfosMid == null || orderInfosMid.size() == 0) {
            getOrderList(true, false, order);
        }
	    midListViewAdapter.setData(orderInfosMid);
        findViewById(R.id.textViewIndicatorMid).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.linearLayoutLeft).setSelected(false);
        findViewById(R.id.linearLayoutMid).setSelected(true);
        findViewById(R.id.linearLayoutRight).setSelected(false);
	}
	
	private void rightTabOnClick() {
	    order = 3;
	    if (orderInfosRight == null || orderInfosRight.size() == 0) {
            getOrderList(true, false, order);
        }
	    rightListViewAdapter.setData(orderInfosRight);
        findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewIndicatorRight).setVisibility(View.VISIBLE);
        findViewById(R.id.linearLayoutLeft).setSelected(false);
        findViewById(R.id.linearLayoutMid).setSelected(false);
        findViewById(R.id.linearLayoutRight).setSelected(true);
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chosen header only changes the pager's item; onPageSelected then updates order,
			// loads data and sets the indicators.
			switch (v.getId()) {
			case R.id.linearLayoutLeft:
				mOrdersViewPager.setCurrentItem(0);
				break;
			case R.id.linearLayoutMid:
			    mOrdersViewPager.setCurrentItem(1);
				break;
			case R.id.linearLayoutRight:
			    mOrdersViewPager.setCurrentItem(2);
		        break;

			default:
				break;
			}
		}
	};
	
	
    /**
     * curOrder picks the tab's page counter and request type. For example, curOrder 2 with pageMid
     * at 3 asks for type 1, page 3. showDialog controls the loading dialog, and isGetMore decides
     * between appending and replacing.
     */
    private void getOrderList(final boolean showDialog, final boolean isGetMore, final int curOrder) {
        RequestParam requestParam = new RequestParam();
        if (curOrder == 1) {
            requestParam.setPage(pageLeft);
            requestParam.setType(0);
        } else if (curOrder == 2) {
            requestParam.setPage(pageMid);
            requestParam.setType(1);
        } else if (curOrder == 3) {
            requestParam.setPage(pageRight);
            requestParam.setType(2);
        }

        BaseApi.getOrderList(mContext, requestParam,
                new RequestHandler<List<OrderInfo>>() {
                    // mDialog is created only when showDialog is true, so both callbacks pass null
                    // to CustomLoadingDialog.dismiss on refresh-driven loads.
                    CustomLoadingDialog mDialog = null;

                    @Override
                    protected void onStart() {
                        super.onStart();
                        if (showDialog) {
                            mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
                            mDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(List<OrderInfo> result) {
                        CustomLoadingDialog.dismiss(mDialog);
                        if (curOrder == 1) {
                            // The refresh indicator is ended on every success, including
                            // dialog-driven first loads.
                            listViewLeft.onRefreshComplete();
                            if (isGetMore) {
                                // A null result on load-more keeps the orders already loaded, and
                                // the page counter stays.
                                if (result != null) {
                                    orderInfosLeft.addAll(result);
                                }
                            } else {
                                // A null result on refresh empties the tab, and the counter stays
                                // where it was.
                                if (result == null) {
                                    orderInfosLeft = new ArrayList<OrderInfo>();
                                } else {
                                    // The result list itself becomes the backing list, so later
                                    // load-more pages are added into it. Once a refresh returns a
                                    // list, the list allows pulling from both ends.
                                    orderInfosLeft = result;
                                    listViewLeft.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                            // The counter goes up only when a list came back. For example, after
                            // page 3 returns none, the next pull-up asks for page 3 again.
                            if (result != null) {
                                pageLeft++;
                            }
                            // The whole tab list is cached after each success under
                            // "my_orders_info_" plus the tab number, replacing the earlier value.
                            setCacheData(orderInfosLeft, 1);
                            // setData is needed because orderInfosLeft may now be a different list
                            // object from the one the adapter held.
                            leftListViewAdapter.setData(orderInfosLeft);
                        } else if (curOrder == 2) {
                            // The mid and right branches repeat the left logic with their own
                            // list, counter and cache key 2 or 3.
                            listViewMid.onRefreshComplete();
                            if (isGetMore) {
                                if (result != null) {
                                    orderInfosMid.addAll(result);
                                }
                            } else {
                                if (result == null) {
                                    orderInfosMid = new ArrayList<OrderInfo>();
                                } else {
                                    orderInfosMid = result;
                                    listViewMid.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                            if (result != null) {
                                pageMid++;
                            }
                            setCacheData(orderInfosMid, 2);
                            midListViewAdapter.setData(orderInfosMid);
                        } else if (curOrder == 3) {
                            listViewRight.onRefreshComplete();
                            if (isGetMore) {
                                if (result != null) {
                                    orderInfosRight.addAll(result);
                                }
                            } else {
                                if (result == null) {
                                    orderInfosRight = new ArrayList<OrderInfo>();
                                } else {
                                    orderInfosRight = result;
                                    listViewRight.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                            if (result != null) {
                                pageRight++;
                            }
                            setCacheData(orderInfosRight, 3);
                            rightListViewAdapter.setData(orderInfosRight);
                        }
                        
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // On failure the lists, page counters and cache stay as they were, so the
                        // next pull asks for the same page again.
                        CustomLoadingDialog.dismiss(mDialog);
                        AppException.handleException(mContext, errorCode, errorMessage);
                        // Any curOrder other than 1 or 2 ends the right list's refresh indicator.
                        if (curOrder == 1) {
                            listViewLeft.onRefreshComplete();
                        } else if (curOrder == 2) {
                            listViewMid.onRefreshComplete();
                        } else {
                            listViewRight.onRefreshComplete();
                        }
                    }
                });
    }
    
    /**
     * Reads back the JSON that setCacheData stored for the same tab number. A missing or empty
     * value gives a new empty list; otherwise fastjson parses it into OrderInfo objects.
     */
    private List<OrderInfo> getCacheData(int order) {
        String jsonString = UserSharedPreferences.getInstance().getStringValue(
                "my_orders_info_"+order, "");
        List<OrderInfo> OrderInfos = null;
        if (TextUtils.isEmpty(jsonString)) {
            OrderInfos = new ArrayList<OrderInfo>();
        } else {
            OrderInfos = JSON.parseArray(jsonString, OrderInfo.class);
        }
        
        return OrderInfos;
    }
    
    /**
     * The whole list is serialized with fastjson, so the cache holds every page loaded so far for
     * that tab.
     */
    private void setCacheData(List<OrderInfo> OrderInfos, int order) {
        UserSharedPreferences.getInstance().setStringValue(
                "my_orders_info_"+order, JSON.toJSONString(OrderInfos));
    }
    
    private BroadcastReceiver refreshMyOrdersBroadcast;
    /**
     * Broadcasts with this action reach refreshMyOrdersBroadcast while the receiver is registered,
     * between onCreate and onDestroy.
     */
    public static final String ACTION_REFRESH_MYORDERS = "action_refresh_myorders";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so no broadcast reaches the lists
        // after the activity is destroyed.
        unRegisterBroadCastReceiver();
    }
    
    private void registerBroadCastReceiver() {
        refreshMyOrdersBroadcast = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each list enters its refreshing state, and its refresh listener reloads its own
                // tab.
                listViewLeft.setRefreshing();
                listViewMid.setRefreshing();
                listViewRight.setRefreshing();
            }
        };
        // The receiver is registered on this activity's context with a filter for the one refresh
        // action only.
        this.registerReceiver(refreshMyOrdersBroadcast, new IntentFilter(ACTION_REFRESH_MYORDERS));
    }
    
    private void unRegisterBroadCastReceiver() {
        this.unregisterReceiver(refreshMyOrdersBroadcast);
    }
}
