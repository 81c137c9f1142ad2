/*
 * Shows a pull-to-refresh list of nearby photo sets, fetched for the device's current position.
 * onAttach loads the user's extended settings. The view then either starts a location request or
 * shows a prompt whose button turns location service on at the server. Each location fix stores
 * the coordinates and then either restores the cached list, when MainActivity.isNetInfo is false,
 * or fetches the first page; location updates are then stopped. Pulling up sends the ids of every
 * item shown so far and appends the reply to the adapter.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NearbyPagerFragment extends Fragment implements AMapLocationListener{
	private PullToRefreshListView nearbytab_listview;
	private NewHomepagerAdapter adapter;
	private Intent intent;
	private List<PagerBean> data;
	private List<PagerBean> returndata;
	private Button nearbypager_button;
	private MainActivity activity;
	private LinearLayout showlayout;
	private ACache aCache;
	private View view;
	private final static  int showType=2;//这个页面的显示类型
	private String getNextPageNearbyPhotoSetUrl="http://203.0.113.10:8080/photoset/Discovery/getNextPageNearbyPhotoSet";
	/**
	 * Non-null only between a location request and stopLocation; every request replaces it with
	 * LocationManagerProxy.getInstance.
	 */
	private LocationManagerProxy aMapLocManager=null;
	/**
	 * Coordinates of the latest fix, set in onLocationChanged and passed straight to
	 * getNearbyPhotoSet.
	 */
	private Double longitude;
	private Double latitude;
	private String getNearbyPhotoSetUrl="http://203.0.113.10:8080/photoset/Discovery/getNearbyPhotoSet";
	private String updateUserExtendInfoUrl="http://203.0.113.10:8080/photoset/Personal/updateUserExtendInfo";
	/**
	 * Read in onAttach; its locationService flag decides whether location is requested or the
	 * prompt is shown, and it is flipped and written back after a successful updateUserExtendInfo.
	 */
	private LoginBean.ExtInfoBean bean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        activity=(MainActivity) getActivity();
		// The pager may call onCreateView again for the same fragment; the kept view is detached
		// from its old parent first because a View can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = ViewSet();
		}
		// Must exist before onLocationChanged reads the cached list or getNearbyPhotoSet writes
		// it; the same md5 string is also used as the entry key.
		aCache=ACache.get(getActivity(), MD5.md5("NearbyPagerBean"));
		return view;
		
	}

	public NewHomepagerAdapter getListAdapter() {
		return adapter;
	}
	private View ViewSet(){
		View view=View.inflate(getActivity(), R.layout.nearbytab_layout, null);
		showlayout=(LinearLayout) view.findViewById(R.id.showlayout);
		nearbypager_button=(Button) view.findViewById(R.id.nearbypager_button);
		// onAttach runs before onCreateView, so bean is loaded by now. This requests network
		// ("lbs") fixes at a 5000 ms interval and 10 m distance with GPS off, and hides the
		// prompt.
		if (bean.getLocationService()){
			Log.i("activity", ""+activity);
			aMapLocManager=LocationManagerProxy.getInstance(activity);
			aMapLocManager.requestLocationData("lbs", 5000, 10, this);
			aMapLocManager.setGpsEnable(false);
			showlayout.setVisibility(View.GONE);
		}else {
			showlayout.setVisibility(View.VISIBLE);
		}
		
		nearbytab_listview=(PullToRefreshListView) view.findViewById(R.id.nearbytab_listview);	
		nearbypager_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateUserExtendInfo();
			}
		});
		// BOTH enables both directions: pull-down gets a fresh fix and reloads, pull-up pages.
		nearbytab_listview.setMode(PullToRefreshBase.Mode.BOTH);
		nearbytab_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Pull-down makes no server call here; it asks for a new fix (2000 ms interval),
				// and onLocationChanged performs the fetch and closes the indicator. Without
				// location service there is no request, so FinishRefresh closes it.
				if (bean.getLocationService()) {
					aMapLocManager=LocationManagerProxy.getInstance(activity);
					aMapLocManager.requestLocationData("lbs", 2000, 10, NearbyPagerFragment.this);
					aMapLocManager.setGpsEnable(false);
				} else {
					Toast.makeText(activity, "请打开定位设置...", 2000).show();
					showlayout.setVisibility(View.VISIBLE);
					new FinishRefresh().execute();
				}
				

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	
                if (bean.getLocationService()) {
                	
                	// Joins every shown id with commas, e.g. ids 7, 12, 30 give "7,12,30", so the
                	// server receives the whole shown set rather than an offset. With no adapter
                	// yet there is nothing to page, so only the indicator is closed.
                	if (adapter!=null&&adapter.getData()!=null) {
                	String photoSetIdStr = "";
            		for (int i = 0; i < adapter.getData().size(); i++) {
            			if (i == 0) {
            				photoSetIdStr = "" + adapter.getData().get(i).getId();
            			} else {
            				photoSetIdStr = photoSetIdStr + ","
            						+ adapter.getData().get(i).getId();
            			}
            		}
            		getNextPageNearbyPhotoSet(photoSetIdStr);
				}else{
					new FinishRefresh().execute();
				}
                	

				} else {
					Toast.makeText(activity, "请打开定位设置...", 2000).show();
					showlayout.setVisibility(View.VISIBLE);
					new FinishRefresh().execute();
				}
			}
		});
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read from the default cache under the same md5 key that updateUserExtendInfo writes the
		// changed bean back to.
		bean = (LoginBean.ExtInfoBean) ACache.get(activity).getAsObject(MD5.md5("ExtInfo"));
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

	}
	
	/**
	 * Closes the refresh indicator after a one-second background sleep; used on paths that start
	 * no network request whose callback would close it.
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
	 * Loads the first page for the given coordinates, sending the session randomStr and the userId
	 * parsed to a long. Every branch ends with onRefreshComplete, so the indicator never stays
	 * open after a reply.
	 */
	private void getNearbyPhotoSet(Double longitude ,Double latitude) {
		RequestParams requestParams=new RequestParams();
		requestParams.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		requestParams.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		requestParams.put("longitude", longitude);
		requestParams.put("latitude", latitude);
		HttpUtil.get(getNearbyPhotoSetUrl, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000).show();
				nearbytab_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response.optBoolean("status")){
					data=JSON.parseArray(response.optString("data"), PagerBean.class);
					if (data==null||data.size()==0) {
						Toast.makeText(activity, "暂无数据", 2000).show();
						nearbytab_listview.onRefreshComplete();
					}else {
				// A non-empty first page replaces the adapter, dropping any pages appended
				// earlier.
				adapter=new NewHomepagerAdapter(activity,showType,data);
				// The cache therefore always holds the last non-empty first page, which
				// onLocationChanged restores when there is no network.
				aCache.put(MD5.md5("NearbyPagerBean"), (Serializable) data);
				nearbytab_listview.setAdapter(adapter);
				nearbytab_listview.onRefreshComplete();
				}	
			}else {
				Toast.makeText(activity, response.optString("message"), 2000).show();
				nearbytab_listview.onRefreshComplete();
			}
		}
	

		});
	}
	/**
	 * Sends locationService=1 for this user. Only after the server confirms does it flip the local
	 * flag, persist it, hide the prompt and request a fix, and that fix then loads the list.
	 */
	private void updateUserExtendInfo() {
		RequestParams params=new RequestParams();
		params.put("randomStr",ACache.get(activity).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(activity).getAsString(MD5.md5("userId")));
		params.put("key", "locationService");
		params.put("value", 1);
		HttpUtil.post(updateUserExtendInfoUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000).show();
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response.optBoolean("status")){
					bean.setLocationService(true);
					ACache.get(activity).put(MD5.md5("ExtInfo"), bean);		
					showlayout.setVisibility(View.GONE);
					aMapLocManager=LocationManagerProxy.getInstance(activity);
					aMapLocManager.requestLocationData("lbs", 2000, 10, NearbyPagerFragment.this);
					aMapLocManager.setGpsEnable(false);
					
				}else{
					Toast.makeText(activity, response.optString("message"), 2000).show();
				}
			}
		});
	}
	/**
	 * Plain LocationListener callbacks are left empty; only the AMapLocation overload below
	 * handles fixes.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	@Override
	public void onProviderDisabled(String arg0) {	
	}
	@Override
	public void onProviderEnabled(String arg0) {
	
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	/**
	 * Handles a fix: it records the coordinates, fills the list from the cache or from the server,
	 * then stops updates. A null fix is ignored and leaves the request running.
	 */
	@Override
	public void onLocationChanged(AMapLocation arg0) {
		if (arg0 != null) {
			longitude = arg0.getLongitude();
			latitude = arg0.getLatitude();
			Log.i("附近的人longitude", ""+longitude);
			Log.i("附近的人latitude", ""+latitude);
			if (!MainActivity.isNetInfo) {	
				data=(List<PagerBean>) aCache.getAsObject(MD5.md5("NearbyPagerBean"));
				if (data!=null&&data.size()!=0) {
					adapter = new NewHomepagerAdapter(getActivity(), showType, data);	
					nearbytab_listview.setAdapter(adapter);
				}
				// Closes the indicator even when the cache is empty, since no request follows in
				// this branch.
				nearbytab_listview.onRefreshComplete();
			} else {
				getNearbyPhotoSet(longitude, latitude);
			}
			// Stopping after the first fix makes each request yield one load; otherwise every
			// further fix, every 2 to 5 seconds, would refetch and replace the list.
			stopLocation();
		}
	}

	/**
	 * Nulls the field even when it was already null, so the second call from onDestroy after a fix
	 * does nothing.
	 */
	private void stopLocation(){
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
	
	/**
	 * Fetches the next page. Unlike the first page, it sends the userId as a string and sends no
	 * coordinates, only the ids already shown.
	 */
	private void getNextPageNearbyPhotoSet(String photoSetIdStr) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("randomStr", ACache.get(activity).getAsString(MD5.md5("randomStr")));
		requestParams.put("userId", ACache.get(activity).getAsString(MD5.md5("userId")));
		requestParams.put("photoSetIdStr", photoSetIdStr);
		HttpUtil.get(getNextPageNearbyPhotoSetUrl, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000).show();
				nearbytab_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response.optBoolean("status")){					
					List<PagerBean> newData=JSON.parseArray(response.optString("data"), PagerBean.class);
					if (newData==null||newData.size()==0) {
						nearbytab_listview.onRefreshComplete();
					}else {
				// Pull-up calls this only when adapter is non-null, so appending is possible here;
				// an empty reply just closes the indicator.
				adapter.addData(newData);
				nearbytab_listview.onRefreshComplete();
			}
		}else {
			Toast.makeText(activity, response.optString("message"), 2000).show();
			nearbytab_listview.onRefreshComplete();

		}
	}
        });
	}
}
