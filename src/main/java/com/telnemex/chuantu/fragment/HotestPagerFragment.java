/*
 * Shows a pull-to-refresh list of photo sets that it fetches from a server one page at a time. The
 * view is built once and kept in a field, so later onCreateView calls return the same view, and
 * building it sends the request for the first page. Pulling down resets the page counter to 1 and
 * reloads. Pulling up increments the counter and requests the next page. The page field and the
 * isLoad flag are shared between the refresh listener and the asynchronous response handler, which
 * reads page to decide whether to replace the list or append to it.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class HotestPagerFragment extends Fragment {

    private static final int showType = 3;
    private PullToRefreshListView nearbytab_listview;
    private View view;
    private List<PagerBean> data;
    private NewHomepagerAdapter adapter;
    /**
     * Last page requested; while it is 1, the next successful response replaces the list instead
     * of appending to it.
     */
    private int page;
    private  String getHotestPhotoSetUrl = "http://203.0.113.10:8080/photoset/Discovery/getHotestPhotoSet";
    private List<PagerBean> returndata;
    /**
     * Set when a pull-up request is sent and cleared when a response with a true status arrives;
     * while it is set, pull-ups do not request another page.
     */
    private boolean isLoad;


    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {

        // The view is inflated only once; later calls reuse it along with its list, adapter and
        // page position.
        if(view==null){
            page=1;
            isLoad=false;
            view = ViewSet();
        }else{
            // A view that already has a parent cannot be added to another container, so it is
            // removed from its old parent before it is returned.
            ViewGroup parent  = (ViewGroup) view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
        }

        return view;

    }


    /**
     * Returns null until a non-empty first page has loaded.
     */
    public NewHomepagerAdapter getListAdapter() {
        return adapter;
    }

    /**
     * 初始化组件
     */
    private View ViewSet() {
        // The request is sent before the list view is looked up; its handler runs after this
        // method returns, when nearbytab_listview has already been assigned.
        View view = View.inflate(getActivity(), R.layout.nearbytab_layout, null);
        // 初始化并默认请求第1页的数据
        getHotestPhotoSet(page);

        nearbytab_listview = (PullToRefreshListView) view.findViewById(R.id.nearbytab_listview);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        nearbytab_listview.setMode(PullToRefreshBase.Mode.BOTH);
        nearbytab_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getHotestPhotoSet(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Example: with page at 2 and no request pending, a pull-up sets page to 3 and
                // requests page 3; a second pull-up before that response arrives shows the
                // no-more-data toast instead.
                if (!isLoad) {
                    page++;
                    isLoad = true;
                    getHotestPhotoSet(page);
                }else{
                    Toast.makeText(getActivity(), "没有数据了", 2000).show();
                    // Closes the pull-up indicator after a one-second delay, because no request
                    // was sent whose response would close it.
                    new FinishRefresh().execute();
                }
            }
        });
        return view;

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 请求网络
     */

    private void getHotestPhotoSet(int page) {
        RequestParams params = new RequestParams();
        // Both values are read from the cache under MD5-hashed keys; the user id must be stored as
        // a decimal string, since Long.parseLong throws on anything else, including null.
        params.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
        params.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
        params.put("page", page);
        HttpUtil.get(getHotestPhotoSetUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mActivity,
                        "请求失败，请查看网络", 2000).show();
                // Stops the spinner but leaves page and isLoad unchanged.
                nearbytab_listview.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optBoolean("status")) {

                    // Reads the field rather than the parameter, so the choice follows the most
                    // recently requested page at the time the response arrives.
                    if (HotestPagerFragment.this.page == 1) {
                        data = JSON.parseArray(response.optString("data"), PagerBean.class);
                        if (data != null && data.size() != 0) {
                            // Each first page gets a new adapter, which drops any pages loaded
                            // earlier.
                            adapter = new NewHomepagerAdapter(mActivity, showType, data);
                            nearbytab_listview.setAdapter(adapter);
                        } else {
                            Toast.makeText(mActivity, "暂无数据", 2000).show();
                        }

                    // 追加
                    } else {
                        List<PagerBean> newData = JSON.parseArray(response.optString("data"),
                                PagerBean.class);
                        if (newData != null && newData.size() != 0) {
                            // Appending relies on the adapter built by an earlier first page.
                            adapter.addData(newData);
                        } else {
                            Toast.makeText(mActivity, "没有数据了...", 2000).show();
                        }
                    }
                    isLoad = false;
                    nearbytab_listview.onRefreshComplete();
                } else {
                    nearbytab_listview.onRefreshComplete();
                    Toast.makeText(mActivity, response.optString("message"), 2000).show();

                }
            }

        });
    }

    /**
     * Makes a shallow copy, then for each photo set keeps only images that are uploaded and have a
     * non-null URL. The filtered list replaces the image list on the shared beans, so a set with
     * no qualifying images ends up with an empty list.
     */
    private List<PagerBean> getShowData(List<PagerBean> data) {
        returndata = new ArrayList<PagerBean>();
        for (int i = 0; i < data.size(); i++) {
            returndata.add(data.get(i));
        }
        for (int i = 0; i < returndata.size(); i++) {
            List<PagerBean.ImageListBean> newdata = new ArrayList<PagerBean.ImageListBean>();
            for (int j = 0; j < returndata.get(i).getImageList().size(); j++) {
                if (returndata.get(i).getImageList().get(j).getUploaded()) {
                    if (returndata.get(i).getImageList().get(j).getImageUrl() != null) {
                        newdata.add(returndata.get(i).getImageList().get(j));
                    }
                }
            }
            if (newdata.size() != 0) {
                returndata.get(i).setImageList(newdata);
            }
            returndata.get(i).setImageList(newdata);

        }
        return returndata;
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on a background thread so the UI is not blocked; onPostExecute then runs
                // on the UI thread.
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



}
