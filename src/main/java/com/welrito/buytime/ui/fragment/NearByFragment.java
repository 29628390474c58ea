/*
 * Shows a pull-to-refresh list of time entries for the chosen area, sorted one of two ways: order
 * 3 (time) or order 2 (distance). Each order keeps its own list, page counter and cache key.
 * onActivityCreated loads the cached order-3 list, builds the view, then either triggers a refresh
 * or fetches with a loading dialog. getTimeList sends the order, page, area and stored
 * coordinates; onSuccess replaces or appends to the list for the order captured when the request
 * was made, and shows it only if that order is still selected. Two broadcast receivers let other
 * screens swap in one changed entry or force a refresh.
 */
package com.welrito.buytime.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.AreaInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.NearByDetailActivity;
import com.welrito.buytime.ui.activity.SearchActivity;
import com.welrito.buytime.ui.activity.adapter.NearByAdapter;
import com.welrito.buytime.ui.activity.base.BaseFragment;
import com.welrito.buytime.ui.activity.custom.ChooseCityActivity;
import com.welrito.buytime.utils.ActivityGotoUtils;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends BaseFragment{

    /**
     * Broadcast action whose intent carries a "time_info" extra that replaces the matching entry
     * by id in both lists.
     */
    public static final String ACTION_MESSAGE_UPDATE = "action_message_update";
    /**
     * Broadcast action that starts a pull-to-refresh on the list.
     */
    public static final String ACTION_MESSAGE_REFRESH = "action_message_refresh";
    private BroadcastReceiver updateMessageBroadcast;
    private BroadcastReceiver refreshMessageBroadcast;

    private LinearLayout linearlayoutDistance,linearlayoutTime;

    /**
     * Lists are replaced, not cleared, on a fresh load, so the adapter has to be pointed at the
     * new instance through setData each time.
     */
    private List<TimeInfo> timeInfosDistance = new ArrayList<TimeInfo>();
    private List<TimeInfo> timeInfosTime = new ArrayList<TimeInfo>();
    private PullToRefreshListView listViewNearBy;
    private NearByAdapter nearByAdapter;

    private AreaInfo areaInfo;
    private TextView textViewCity;

    private Context mContext;
    /**
     * Next page to request for each order. Each starts at 1, goes back to 1 on a pull from the top
     * or a tab switch, and grows after successful loads.
     */
    private int pageDistance=1,pageTime=1;
    /**
     * Selects which list is shown and clicked (2 distance, 3 time); it is also sent to the server
     * and used in the cache key.
     */
    private int order=3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receivers are registered on the hosting activity each time the view is created;
        // onDestroy removes them.
        registerBroadCastReceiver();
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        View view = getView();
        // Must run before initView, because the adapter is built on the timeInfosTime instance
        // that this call assigns.
        getCacheData();
        initView(view);
        // In the pull-to-refresh library, setRefreshing invokes the refresh listener, so cached
        // items show at once while page 1 reloads without a dialog; with no cache, a dialog fetch
        // runs instead.
        if(timeInfosTime!=null && timeInfosTime.size()>0){
            listViewNearBy.setRefreshing();
        }else{
            getTimeList(true, false);
        }
    }

    private void initView(View view) {
        textViewCity = (TextView) view.findViewById(R.id.textViewCity);
        textViewCity.setText(AppSharedPreferences.getInstance().getStringValue("location_city", ""));
        areaInfo = new AreaInfo();
        // Only the name is set here; the area id stays at AreaInfo's default until a city is
        // picked in ChooseCityActivity.
        areaInfo.setAreaname(AppSharedPreferences.getInstance().getStringValue("location_city", ""));
        view.findViewById(R.id.linearlayoutCity).setOnClickListener(myOnClickListener);
        view.findViewById(R.id.framelayoutSearch).setOnClickListener(myOnClickListener);

        //listview
        listViewNearBy = (PullToRefreshListView) view.findViewById(R.id.listViewNearBy);
        nearByAdapter = new NearByAdapter(mContext, baseImageLoader, timeInfosTime);
        listViewNearBy.setAdapter(nearByAdapter);
        listViewNearBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeInfo timeinfo;
                // Position 0 is the list's header row, so data index is position-1; tapping
                // position 3 opens element 2 of the selected list.
                if (position > 0) {
                    if(order==2){
                        timeinfo = timeInfosDistance.get(position-1);
                    }
                    else
                        timeinfo = timeInfosTime.get(position-1);
                    // The business stack is cleared and CLEAR_TOP set so that only one detail
                    // screen is stacked.
                    AppManager.getInstance().clearBussinessStack();
                    Intent intent = new Intent(mContext, NearByDetailActivity.class);
                    intent.putExtra("time_info", timeinfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        listViewNearBy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top resets the current order's page and replaces its list; a
                // pull from the bottom requests the next page and appends.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if(order==2)
                        pageDistance=1;
                    else
                        pageTime=1;
                    getTimeList(false, false);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    getTimeList(false, true);
                }
            }
        });



        linearlayoutDistance = (LinearLayout) view.findViewById(R.id.linearlayoutDistance);
        linearlayoutDistance.setOnClickListener(myOnClickListener);

        linearlayoutTime = (LinearLayout) view.findViewById(R.id.linearlayoutTime);
        linearlayoutTime.setOnClickListener(myOnClickListener);
        // Matches the initial order of 3.
        linearlayoutTime.setSelected(true);

        view.findViewById(R.id.linearlayoutRecommend).setOnClickListener(myOnClickListener);

    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearlayoutCity:
                    startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), ChooseCityActivity.REQUESTCODE_CHOOSE_CITY);
                    break;
                case R.id.framelayoutSearch:
                    startActivity(new Intent(mContext, SearchActivity.class));
                    break;
                // Switching tabs shows that order's in-memory list at once, then refreshes it, or
                // fetches with a dialog if it is empty.
                case R.id.linearlayoutTime:
                    linearlayoutDistance.setSelected(false);
                    linearlayoutTime.setSelected(true);
                    order=3;
                    pageTime=1;
                    nearByAdapter.setData(timeInfosTime);
                    if(timeInfosTime!=null && timeInfosTime.size()>0){
                        listViewNearBy.setRefreshing();
                    }else{
                        getTimeList(true, false);
                    }
                    break;
                case R.id.linearlayoutDistance:
                    linearlayoutDistance.setSelected(true);
                    linearlayoutTime.setSelected(false);
                    order=2;
                    pageDistance=1;
                    nearByAdapter.setData(timeInfosDistance);
                    // The distance list is never loaded from cache, so the first switch to it
                    // always takes the dialog fetch path.
                    if(timeInfosDistance!=null && timeInfosDistance.size()>0){
                        listViewNearBy.setRefreshing();
                    }else{
                        getTimeList(true, false);
                    }
                    break;
                case R.id.linearlayoutRecommend:
                    ActivityGotoUtils.gotoCategoryAll(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ChooseCityActivity.REQUESTCODE_CHOOSE_CITY:
                    // data is expected to be non-null whenever the result is RESULT_OK.
                    areaInfo = (AreaInfo) data.getSerializableExtra("city");
                    //设置最后一次城市
                    AppSharedPreferences.getInstance().setStringValue("city", JSON.toJSONString(areaInfo));

                    textViewCity.setText(areaInfo.getAreaname());
                    // A city change always returns to the time tab; onSuccess for order 3 then
                    // puts the time list into the adapter.
                    pageTime=1;
                    order=3;
                    linearlayoutDistance.setSelected(false);
                    linearlayoutTime.setSelected(true);

                    getTimeList(true, false);
                    break;
            }
        }
    }

    private void getTimeList(boolean showDialog, final boolean isGetMore) {
        // The order is captured at request time, so a tab switch during the request still stores
        // the response in the right list. The check of NearByFragment.this.order in onSuccess then
        // decides whether to show it.
        final int order = this.order;
        RequestParam params = new RequestParam();
        params.setOrder(order);
        if(order==2)
            params.setPage(pageDistance);
        else if(order==3)
            params.setPage(pageTime);
        params.setAreaid(areaInfo.getAreaid());
        params.setAreaname(areaInfo.getAreaname());
        params.setLat(AppSharedPreferences.getInstance().getStringValue("location_latitude", ""));
        params.setLon(AppSharedPreferences.getInstance().getStringValue("location_longtitude", ""));
        BaseApi.getTimeList(mContext, params, new RequestHandler<List<TimeInfo>>() {
            CustomLoadingDialog mDialog = null;

            @Override
            protected void onStart() {
                super.onStart();
                if (showDialog) {
                    mDialog = new CustomLoadingDialog.Builder(mContext)
                            .setCanCancel(true)
                            .create();
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(List<TimeInfo> result) {
                // The dialog is only created when showDialog is true; mDialog stays null
                // otherwise.
                CustomLoadingDialog.dismiss(mDialog);
                listViewNearBy.onRefreshComplete();
                if(order==2){
                    if (isGetMore) {
                        if (result != null) {
                            timeInfosDistance.addAll(result);
                        }
                    } else {
                        if (result == null) {
                            timeInfosDistance = new ArrayList<TimeInfo>();
                        } else {
                            timeInfosDistance = result;
                        }
                    }
                    // The page advances after every fresh load, but after a load-more only if data
                    // came back. Example: refresh fetches page 1, so the counter becomes 2;
                    // load-more fetches page 2, so it becomes 3; a null result leaves it at 3 for
                    // the next try.
                    if (!isGetMore || result != null)
                        pageDistance += 1;
                    // The whole list, including appended pages, is cached under "nearby_info_2".
                    setCacheData(timeInfosDistance,2);
                    if (NearByFragment.this.order == 2)
                        nearByAdapter.setData(timeInfosDistance);
                }
                else if (order==3){
                    if (isGetMore) {
                        if (result != null) {
                            timeInfosTime.addAll(result);
                        }
                    } else {
                        if (result == null) {
                            timeInfosTime = new ArrayList<TimeInfo>();
                        } else {
                            timeInfosTime = result;
                        }
                    }
                    if (!isGetMore || result != null)
                        pageTime += 1;
                    // Cached under "nearby_info_3", which getCacheData reads on the next start.
                    setCacheData(timeInfosTime, 3);
                    if (NearByFragment.this.order == 3)
                        nearByAdapter.setData(timeInfosTime);
                }

            }

            @Override
            public void onFailure(String code, String dsc) {
                // The refresh indicator is stopped on failure too, otherwise the list would stay
                // in its refreshing state.
                listViewNearBy.onRefreshComplete();
                CustomLoadingDialog.dismiss(mDialog);
                AppException.handleException(mContext, code, dsc);
            }
        });
    }

    private void registerBroadCastReceiver() {
        updateMessageBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a TimeInfo extra are ignored.
                TimeInfo timeInfo = null;
                if (intent != null && intent.getExtras() != null) {
                    if (intent.hasExtra("time_info")) {
                        timeInfo = (TimeInfo) intent.getSerializableExtra("time_info");
                    }
                }
                if (timeInfo != null) {
                    updateTimeInfoData(timeInfo);
                }
            }
        };
        getActivity().registerReceiver(updateMessageBroadcast, new IntentFilter(ACTION_MESSAGE_UPDATE));
        refreshMessageBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Goes through the refresh listener, so it resets the current order's page and
                // reloads it.
                listViewNearBy.setRefreshing();
            }
        };
        getActivity().registerReceiver(refreshMessageBroadcast, new IntentFilter(ACTION_MESSAGE_REFRESH));
    }

    private void unRegisterBroadCastReceiver() {
        // Unregistering a receiver that is not registered throws, so errors are caught and printed
        // rather than crashing onDestroy.
        try {
            getActivity().unregisterReceiver(updateMessageBroadcast);
            getActivity().unregisterReceiver(refreshMessageBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadCastReceiver();
    }

    /**
     * A null entry only re-binds the current order's list. Otherwise the adapter patches its own
     * copy, and both lists are patched and re-cached, since the same entry may appear in each.
     */
    private void updateTimeInfoData(TimeInfo timeInfo) {
        if (timeInfo == null) {
            if(order==2)
                nearByAdapter.setData(timeInfosDistance);
            else
                nearByAdapter.setData(timeInfosTime);
        } else {
            nearByAdapter.updateData(timeInfo);
        }
        updateData(timeInfo, timeInfosDistance);
        updateData(timeInfo, timeInfosTime);
        setCacheData(timeInfosDistance,2);
        setCacheData(timeInfosTime,3);
    }

    /**
     * 更新数据
     */
    private void updateData(TimeInfo timeInfo, List<TimeInfo> timeInfos) {
        // Replaces only the first entry whose id matches ignoring case, keeping its position. With
        // no match the list is left unchanged and the entry is not added. timeInfo's id must be
        // non-null.
        if (timeInfo == null || timeInfos == null) {
            return;
        }
        int intCount = timeInfos.size();
        for (int i = 0; i < intCount; i++) {
            if (timeInfo.getId().equalsIgnoreCase(timeInfos.get(i).getId())) {
                timeInfos.remove(i);
                timeInfos.add(i, timeInfo);
                return;
            }
        }
    }



    /**
     * Called while order still holds its initial 3, so it fills timeInfosTime from
     * "nearby_info_3". An empty or missing value gives a new empty list.
     */
    private void getCacheData() {
        String cacheStr=UserSharedPreferences.getInstance().getStringValue("nearby_info_"+order,"");
        if(TextUtils.isEmpty(cacheStr))
            timeInfosTime=new ArrayList<TimeInfo>();
        else
            timeInfosTime=JSON.parseArray(cacheStr,TimeInfo.class);
    }

    /**
     * The key is "nearby_info_" plus the given order, for example "nearby_info_2"; the list is
     * stored as a JSON array string.
     */
    private void setCacheData(List<TimeInfo> timeInfos,int order) {
        UserSharedPreferences.getInstance().setStringValue("nearby_info_" + order, JSON.toJSONString(timeInfos));
    }
}
