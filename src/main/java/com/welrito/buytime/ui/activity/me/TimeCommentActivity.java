/*
 * Lists time reviews for the user whose id arrives in the "userid" extra, loading them page by
 * page into a pull-to-refresh list. page holds the number of the next page to request. Pulling
 * down resets it to 1 and replaces the list, pulling up requests that page and appends, and each
 * non-null result advances it by one. The first load shows a loading dialog; refreshes do not.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserReview;
import com.welrito.buytime.ui.activity.adapter.TimeCommentAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *	时间点评
 */
public class TimeCommentActivity extends BaseActivity {
	/**
	 * The next page to fetch; it starts at 1 and only a non-null result advances it.
	 */
	private int page = 1;
	private String userId;
	private Context mContext;

	private PullToRefreshListView listViewTimeComment;
	private TimeCommentAdapter timeCommentAdapter;

	/**
	 * Reviews gathered across all loaded pages, handed whole to the adapter after each success.
	 */
	private List<UserReview> userReviews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_time_comment);

		userId = getIntent().getStringExtra("userid");

		mContext = this;

		initViews();

		getUserReviewsList(true);
	}

	private void initViews() {
		hideViewBottomLine();

		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});

		hideHeaderButtonRight(true);

		getHeaderTextViewTitle().setText("时间点评");

		listViewTimeComment = (PullToRefreshListView) findViewById(R.id.listViewTimeComment);
		timeCommentAdapter = new TimeCommentAdapter(mContext, baseImageLoader);
		listViewTimeComment.setAdapter(timeCommentAdapter);

		listViewTimeComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over from page 1. Pull-up keeps page as the last success left
				// it, so a failed or null page is requested again.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					getUserReviewsList(false);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					getUserReviewsList(false);
				}
			}
		});
	}

	/**
	 * 获取时间点评列表
	 * 
	 * @param showDialog
	 */
	private void getUserReviewsList(final boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(userId);
		requestParam.setPage(page);

		BaseApi.getUserReviewsList(mContext, requestParam, new RequestHandler<List<UserReview>>() {

			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			};

			@Override
			public void onSuccess(List<UserReview> result) {
				// Both callbacks do nothing while shouldHandleResponseData is false, leaving the
				// dialog and the refresh state as they are.
				if (shouldHandleResponseData) {
					listViewTimeComment.onRefreshComplete();
					CustomLoadingDialog.dismiss(mDialog);
					// On page 1 a non-null result replaces the list: 10 reviews give a list of 10
					// and page 2. A later pull-up returning 5 appends them, for 15 reviews and
					// page 3. A null result leaves both the list and page unchanged.
					if (page == 1) {
						if (result != null) {
							page++;
							userReviews = result;
						}

						// Pull-up is enabled once the first page has answered, even when its
						// result was null.
						listViewTimeComment.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						if (result != null) {
							page++;

							if (userReviews == null) {
								userReviews = new ArrayList<UserReview>();
							}

							userReviews.addAll(result);
						}
					}

					// The adapter gets the whole list each time, which is still null if no page
					// has returned data yet.
					timeCommentAdapter.setData(userReviews);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					// page is not changed on failure, so the next pull retries the same page.
					listViewTimeComment.onRefreshComplete();
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}
}
