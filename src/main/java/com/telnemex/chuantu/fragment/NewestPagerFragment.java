/*
 * Shows the newest photo sets in a pull-to-refresh list: the first page is loaded when the view is
 * first built, pull-down reloads it and pull-up pages onward from the last item's id. A single
 * response handler serves both cases, and the isStart flag, set before each request and read when
 * the reply arrives, decides whether the reply replaces the adapter or is appended to it.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewestPagerFragment extends Fragment {
	private boolean isLoad;
	/**
	 * True means the next reply replaces the adapter; false means it is appended. Because it is
	 * read at reply time, it must be set before getNewestPhotoSet is called.
	 */
	private boolean isStart;
	private PullToRefreshListView nearbytab_listview;
	private NewHomepagerAdapter adapter;
	private List<PagerBean> data;
	private List<PagerBean> returndata;
	private View view;
	private Activity mActivity;
	private final static int showType = 4;// 这个页面的显示类型
	private String getNewestPhotoSetUrl = "http://203.0.113.10:8080/photoset/Discovery/getNewestPhotoSet";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The kept view is detached from its previous parent before reuse because a View can have
		// only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// These are reset only when the view is first built, so the initial load in ViewSet
			// replaces the adapter.
			isLoad = false;
			isStart = true;
			view = ViewSet();
		}
		return view;
	}

	private View ViewSet() {
		View view = View.inflate(getActivity(), R.layout.nearbytab_layout,
				null);
		nearbytab_listview = (PullToRefreshListView) view
				.findViewById(R.id.nearbytab_listview);
		nearbytab_listview.setMode(PullToRefreshBase.Mode.BOTH);
		nearbytab_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						isStart = true;
						getNewestPhotoSet(null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {					
						// 上拉加载
						if (adapter!=null&&adapter.getData()!=null&&!adapter.getData().isEmpty()) {
							isStart = false;
							getNewestPhotoSet(adapter
								.getData().get(adapter.getData().size() - 1)
								.getId());
						} else {
							new FinishRefresh().execute();
						}
					}
				});

		// Initial load, with a null recordId and with isStart already true.
		getNewestPhotoSet(null);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the toasts and the adapter built inside the network callbacks.
		mActivity = activity;
	}

	public NewHomepagerAdapter getListAdapter() {
		return adapter;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

	}

	/**
	 * Closes the refresh indicator after a one-second background sleep, for the pull-up path that
	 * sends no request.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			nearbytab_listview.onRefreshComplete();
		}
	}

	/**
	 * Passing null asks for the first page, and an id asks for the records after it. The userId is
	 * parsed to a long before sending.
	 */
	private void getNewestPhotoSet(Long recordId) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		requestParams.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		requestParams.put("recordId", recordId);
		HttpUtil.get(getNewestPhotoSetUrl, requestParams,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(mActivity, "请求失败，请查看网络", 2000).show();
				nearbytab_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response.optBoolean("status")){
					if (isStart) {
						data=JSON.parseArray(response.optString("data"), PagerBean.class);
						if (data.size()!=0) {
						// The new adapter drops any appended pages, so pull-down always shows just
						// the first page.
						adapter=new NewHomepagerAdapter(mActivity, showType, data);
						nearbytab_listview.setAdapter(adapter);
						nearbytab_listview.onRefreshComplete();
						}else {
							Toast.makeText(mActivity, "暂无数据", 2000).show();
						}
					} else {
						 List<PagerBean>  newData=JSON.parseArray(response.optString("data"), PagerBean.class);
						adapter.addData(newData);
					}	
					// Every successful reply closes the indicator here, including the empty-data
					// case, which only shows a toast above.
					nearbytab_listview.onRefreshComplete();

				}else {
					Toast.makeText(mActivity, response.optString("message"), 2000).show();
					nearbytab_listview.onRefreshComplete();

				}
			}
			});
	}
}
