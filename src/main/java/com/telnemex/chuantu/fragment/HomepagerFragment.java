/*
 * Shows the home feed of photo sets in a pull-to-refresh list and slides the title bar away when
 * the user swipes up. onCreateView opens a cache and calls ViewSet, which shows any cached list
 * and then fetches the first page from the server. Pulling down fetches that first page again,
 * while pulling up asks for the page after the id of the last loaded item and appends it. Every
 * request sends randomStr and userId read from the app's shared cache. MainActivity forwards touch
 * events through a registered listener, dispathTouchEvent starts a translate animation on rl_main,
 * and onAnimationEnd finishes the hide state.
 */
package com.telnemex.chuantu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.FindFriendActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.NewPhotoSetBean;
import com.telnemex.chuantu.bean.OldLoadBean;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.utils.DataHandle;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomepagerFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

	private static final int TAKE_PICTURE = 1; 
	public static final int REQUEST_CODE_LOCAL = 2;

	// 网络请求地址
	private String getInitialPhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/getInitialPhotoSet";
	private String getNewPhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/getNewPhotoSet";
	private String getOnePagePhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/getOnePagePhotoSet";
	private String getCommentAndPraiseInfoUrl = "http://203.0.113.10:8080/photoset/Homepage/getCommentAndPraiseInfo";

	/**
	 * 数据缓存
	 */
	private ACache aCache;

	/**
	 * 监听Touch事件 (处理顶部标题的显示与隐藏)
	 */
	private MainActivity.MyOnTouchListener myOnTouchListener;

	// 给上拉加载的数据
	private List<PagerBean> loadBean;

	// 新相册集返回的根数据模型
	private NewPhotoSetBean newPhotoSetBean;

	// 有评论以及点赞信息的bean
	private OldLoadBean oldLoadBean;

	// 存储相册集数据
	private List<PagerBean> pagerBean;
	/**
	 * Null until cached or fetched data has been shown; the pull-up handler checks this and falls
	 * back to the initial load.
	 */
	public NewHomepagerAdapter adapter;
	/**
	 * 列表控件
	 */
	private ListView listview;

	/**
	 * pulllistview 刷新加载功能
	 */
	private PullToRefreshListView homepager_list;

	/**
	 * 添加好友按钮
	 */
	private LinearLayout homepager_addfriend;

	/**
	 * 顶部标题
	 */
	private RelativeLayout homepager_title_layout;

	/**
	 * Passed to every adapter and to DataHandle.HandleHomePagerShowData, so all lists in this
	 * fragment use the same display type.
	 */
	private static final int showType = 1;

	/**
	 * 内容主体 执行隐藏动画
	 */
	private LinearLayout rl_main;

	private Intent intent;

	private int middleheigth;
	/**
	 * isUp and isDown are recomputed on every qualifying move event, and onAnimationEnd reads isUp
	 * again to tell whether the animation that just ended was a hide.
	 */
	private boolean isDown = false;// 标题需要显示
	private boolean isUp = false;// 标题需要隐藏
	private boolean ismiddleUp = false;// 中间

	private int selectItemIndex;

	/**
	 * Becomes true only when the hide animation ends, but is cleared as soon as the show animation
	 * starts.
	 */
	private boolean mIsTitleHide = false;// 判断当前标题是显示还是隐藏
	private boolean mIsmiddleHide = false;// 判断当前middleLayout是显示还是隐藏
	/**
	 * While true, dispathTouchEvent ignores every event, so no second animation can start on top
	 * of a running one.
	 */
	private boolean mIsAnim = false;// 判断是否正在执行动画效果
	private float lastX = 0;
	private float lastY = 0;

	/**
	 * Set when a hide starts. For the next 11 move events, a move counts as downward only if it
	 * goes the title height plus 20 px further down, so a small bounce right after hiding does not
	 * show the title again.
	 */
	private boolean isOneHide = false;// 判断是否刚刚执行过一次隐藏
	private boolean isMiddleOneHide = false;// 判断中间部分是否刚刚执行过一次隐藏

	/**
	 * 主界面
	 */
	private MainActivity activity;
	
	private int OneHideCount=0;
	private int MiddleOneHideCount=0;
	
	private List<PagerBean> returndata;
	
	
	/**
	 * The cache must exist before ViewSet runs, because ViewSet reads the stored list from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化缓存对象
		aCache = ACache.get(getActivity(), MD5.md5("HomePager"));
		return ViewSet(inflater);

	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@SuppressWarnings("unchecked")
	private View ViewSet(LayoutInflater inflater) {
		
		
		// Null on first launch or when nothing has been stored under this key yet.
		pagerBean = (List<PagerBean>) aCache.getAsObject(MD5.md5("HomeData"));

		View view = inflater.inflate(R.layout.homepager_layout, null);

		// 控件定义
		rl_main = (LinearLayout) view.findViewById(R.id.rl_main);
		homepager_list = (PullToRefreshListView) view
				.findViewById(R.id.homepager_list);
		homepager_addfriend = (LinearLayout) view
				.findViewById(R.id.homepager_addfriend);
		homepager_title_layout = (RelativeLayout) view
				.findViewById(R.id.homepager_title_layout);

		// The pull-to-refresh widget wraps a plain ListView; scroll and selection calls go to that
		// inner view.
		listview = homepager_list.getRefreshableView();

		// 记录当前第一个可见条目的位置
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				selectItemIndex = firstVisibleItem;
			}
		});

		// Registers with the host activity, so getActivity() must already be non-null, which holds
		// once onAttach has run.
		this.initListener();

		// BOTH turns on pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		homepager_list.setMode(PullToRefreshBase.Mode.BOTH);

		// When online, any cached list is shown at once and then replaced by the server response.
		// When offline, only the cache is shown; with no cache the adapter field keeps whatever it
		// held before, possibly null.
		if (MainActivity.isNetInfo) {
			if (pagerBean == null) {
				getInitialPhotoSet();
			} else {
				adapter = new NewHomepagerAdapter(getActivity(), showType, pagerBean);
				listview.setAdapter(adapter);
				getInitialPhotoSet();
			}
		} else {
			if (pagerBean != null) {
				adapter = new NewHomepagerAdapter(getActivity(), showType, pagerBean);
			}
			listview.setAdapter(adapter);
		}

		homepager_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInitialPhotoSet();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				/**
				 * 上拉加载，从最后一条记录之后继续取
				 */
				if (adapter == null || adapter.getData().size() == 0) {
					getInitialPhotoSet();
					return;
				}
				getOnePagePhotoSet(
						adapter.getData().get(adapter.getData().size() - 1)
								.getId());
			}

		});

		homepager_addfriend.setOnClickListener(this);

		return view;
	}


	/**
	 * 获取新相册集
	 */
	@SuppressWarnings("deprecation")
	protected void getNewPhotoSet(String photoSetIdStr) {

		// Merges newly arrived photo sets into pagerBean through
		// DataHandle.HandleHomePagerCacheData. The full merged list is cached, but the adapter
		// gets the list filtered by HandleHomePagerShowData.
		RequestParams params = new RequestParams();
		// 取缓存randomStr
		params.put("randomStr", ACache.get(getActivity()).getAsString(
				MD5.md5("randomStr")));
		// 取缓存userId
		params.put("userId",
				ACache.get(getActivity()).getAsString(MD5.md5("userId")));

		params.put("photoSetIdStr", photoSetIdStr);

		HttpUtil.get(getNewPhotoSetUrl, params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getActivity(), "请求失败，请查看网络", 2000).show();
				homepager_list.onRefreshComplete();
			}

			// 当访问成功时调用
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 对象response是服务器返回的一个json格式的字符串，可以通过工具类解析成需要的类型
				if (response.optBoolean("status")) {
					newPhotoSetBean = JSON.parseObject(response.optString("data"),
							NewPhotoSetBean.class);
					// 处理数据
					pagerBean = DataHandle.HandleHomePagerCacheData(newPhotoSetBean,
							pagerBean);

					// 存照片集内容
					aCache.put(MD5.md5("HomeData"), (Serializable) pagerBean);

					// Hides the prompt view owned by the host activity once fresh data has
					// arrived.
					if (activity.homepager_prompt.isShown()) {
						activity.homepager_prompt.setVisibility(View.INVISIBLE);
					}
					adapter = new NewHomepagerAdapter(getActivity(), showType,
							DataHandle.HandleHomePagerShowData(pagerBean, showType));
					listview.setAdapter(adapter);
					homepager_list.onRefreshComplete();
				} else {
					Toast.makeText(getActivity(), response.optString("message"),
							2000).show();
					homepager_list.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress dialog is a static field on MainActivity, shared across screens; setting it
		// to null makes later isShowing checks skip it.
		if (MainActivity.progress != null && MainActivity.progress.isShowing()) {
			MainActivity.progress.dismiss();
			MainActivity.progress = null;
		}
	}

	@Override
	public void onClick(View v) {

		// Only the add-friend button is registered with this listener, and it opens
		// FindFriendActivity.
		switch (v.getId()) {
			case R.id.homepager_addfriend:
				intent = new Intent(getActivity(), FindFriendActivity.class);
				startActivity(intent);
			default:
				break;
		}
	}

	/**
	 * 获取首页初始相册集
	 */
	private void getInitialPhotoSet() {

		// Replaces the whole list with the server's first page and writes it to the cache, so the
		// next launch can show it before the network answers.
		RequestParams params = new RequestParams();
		// 取缓存randomStr
		params.put("randomStr", ACache.get(getActivity()).getAsString(
				MD5.md5("randomStr")));
		// 取缓存userId
		params.put("userId",
				ACache.get(getActivity()).getAsString(MD5.md5("userId")));

		HttpUtil.get(getInitialPhotoSetUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// getActivity() returns null when the response arrives after the fragment
						// has been detached; returning early avoids using a null context.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败，请查看网络", 2000).show();
						homepager_list.onRefreshComplete();
						if (MainActivity.progress != null
								&& MainActivity.progress.isShowing()) {
							MainActivity.progress.dismiss();
							MainActivity.progress = null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (getActivity() == null) {
							return;
						}
						if (response.optBoolean("status")) {
							pagerBean = JSON.parseArray(response.optString("data"), PagerBean.class);
							// An empty result only shows a toast. The adapter and the cache keep
							// the earlier list, while pagerBean now holds the empty or null
							// result.
							if (pagerBean == null || pagerBean.size() == 0) {
								Toast.makeText(getActivity(), "暂无数据", 2000).show();
							} else {
								// 存照片集内容
								aCache.put(MD5.md5("HomeData"),(Serializable) pagerBean);

								adapter = new NewHomepagerAdapter(getActivity(), showType,pagerBean);
								listview.setAdapter(adapter);
								aCache.put(MD5.md5("HomeData"),(Serializable) pagerBean);// 重新存照片集内容
							}
							if (activity.homepager_prompt.isShown()) {
								activity.homepager_prompt
										.setVisibility(View.INVISIBLE);
							}
							// The shared progress dialog is closed on both success and error
							// status, so a first load never leaves it on screen.
							if (MainActivity.progress != null
									&& MainActivity.progress.isShowing()) {
								MainActivity.progress.dismiss();
								MainActivity.progress = null;
							}
						} else {
							Toast.makeText(getActivity(),
									response.optString("message"), 2000).show();
							if (MainActivity.progress != null
									&& MainActivity.progress.isShowing()) {
								MainActivity.progress.dismiss();
								MainActivity.progress = null;
							}
						}
						// Stops the refresh spinner for both status branches; the detached early
						// return skips this.
						homepager_list.onRefreshComplete();
					}
				});
	}

	/**
	 * 上拉加载下一页相册集
	 */
	private void getOnePagePhotoSet(long recordId) {
		// Appended pages go only into the adapter, never into the cache, so the cache holds just
		// the first page.
		RequestParams params = new RequestParams();
		// 取缓存randomStr
		params.put("randomStr", ACache.get(getActivity()).getAsString(
				MD5.md5("randomStr")));
		// 取缓存userId
		params.put("userId",
				ACache.get(getActivity()).getAsString(MD5.md5("userId")));
		// 数据库记录的ID
		params.put("recordId", recordId);
		HttpUtil.get(getOnePagePhotoSetUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败，请查看网络", 2000).show();
						homepager_list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (getActivity() == null) {
							return;
						}
						if (response.optBoolean("status")) {
							loadBean = JSON.parseArray(
									response.optString("data"),
									PagerBean.class);
							if (loadBean == null || loadBean.size() == 0) {
								Toast.makeText(activity, "没有更多数据...", 2000)
										.show();
							} else {
								// adapter is non-null here, because onPullUpToRefresh only calls
								// this method after checking that the adapter has data.
								adapter.addData(loadBean);
							}
						} else {
							Toast.makeText(getActivity(),
									response.optString("message"), 2000).show();
						}
						homepager_list.onRefreshComplete();
					}
				});
	}

	/**
	 * Only stores the parsed comment and praise data in oldLoadBean; it does not touch the list or
	 * the refresh state.
	 */
	private void getCommentAndPraiseInfo(String photoSetIdStr) {
		Log.i("旧相片集的ID集合的字符串", photoSetIdStr);

		RequestParams params = new RequestParams();
		// 取缓存randomStr
		params.put("randomStr", ACache.get(getActivity()).getAsString(
				MD5.md5("randomStr")));
		// 取缓存userId
		params.put("userId",
				ACache.get(getActivity()).getAsString(MD5.md5("userId")));

		params.put("photoSetIdStr", photoSetIdStr);

		HttpUtil.get(getCommentAndPraiseInfoUrl, params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(getActivity(), "请求失败，请查看网络", 2000).show();
					}

					// 当访问成功时调用
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 对象response是服务器返回的一个json格式的字符串，可以通过工具类解析成需要的类型
						if (response.optBoolean("status")) {
							oldLoadBean = JSON.parseObject(
									response.optString("data"),
									OldLoadBean.class);

						} else {
							Toast.makeText(getActivity(),
									response.optString("message"), 2000).show();
						}
					}
				});
	}


	/**
	 * Public entry point for reloading the first page from outside the fragment.
	 */
	public void refreshData() {
		getInitialPhotoSet();
	}

	/**
	 * Call only after an adapter exists; the field stays null until some data has been shown.
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * setSelection jumps straight to the position without scrolling animation.
	 */
	public void setScrollTo(int position) {
		this.listview.setSelection(position);
	}

	/**
	 * 处理界面隐藏
	 */
	private void initListener() {
		// The listener wrapper returns the result of dispathTouchEvent, which is always false.
		myOnTouchListener = new MainActivity.MyOnTouchListener() {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return dispathTouchEvent(ev);
			}
		};
		((MainActivity) getActivity())
				.registerMyOnTouchListener(myOnTouchListener);
	}


	// 处理触摸事件，根据滑动方向隐藏或显示顶部标题
	private boolean dispathTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN, ACTION_UP and ACTION_MOVE are handled. ACTION_UP resets both post-hide
		// windows, so every new gesture starts with the plain direction check.
		if (mIsAnim) {// 当前正有动画执行则直接返回
			return false;
		}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_UP:
				// 重置隐藏后的计数状态
				isOneHide=false;
				isMiddleOneHide=false;
				OneHideCount=0;
				MiddleOneHideCount=0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Both distances are measured from the previous event, not from the start of the
				// gesture, because lastX and lastY are updated on every move.
				float dY = Math.abs(y - lastY);
				float dX = Math.abs(x - lastX);
				boolean down = y > lastY;


				// 刚隐藏后的若干次移动里，按标题高度修正方向判断
				if(isMiddleOneHide){
					down = y-20 > lastY;
					
					MiddleOneHideCount++;
					
					if(MiddleOneHideCount>10){
						MiddleOneHideCount=0;
						this.isMiddleOneHide=false;
					}
				}else if(isOneHide){
					// Inside the post-hide window, the finger must travel the title height plus 20
					// px downward before the move counts as "down".
					down = y-homepager_title_layout.getHeight()-20 > lastY;
					
					OneHideCount++;
					
					if(OneHideCount>10){
						OneHideCount=0;
						this.isOneHide=false;
					}
				}
				
				lastY = y;
				lastX = x;

				// A move qualifies only if it is mostly vertical: less than 8 px sideways and more
				// than 8 px up or down. For example, going from (100,300) to (103,288) gives dX=3
				// and dY=12 with down false, so a visible title is hidden.
				isUp = (dX < 8) && (dY > 8) && !mIsTitleHide && !down;// 标题需要隐藏，向上滑动
				isDown = (dX < 8) && (dY > 8) && mIsTitleHide && down;// 标题需要显示，向下滑动

				if (isUp) {
					if (middleheigth == 0) {
						middleheigth = 0;
					}
					// Slides the content up by exactly the title's height. The title is set GONE
					// only when the animation ends.
					float[] f = new float[] { 0,-(homepager_title_layout.getHeight())};
					isOneHide = true;

					TranslateAnimation animator = new TranslateAnimation(0, 0, f[0], f[1]);
					animator.setInterpolator(new LinearInterpolator());
					animator.setDuration(300);
					animator.setAnimationListener(this);
					rl_main.startAnimation(animator);
				} else if (isDown) {
					// The title is made visible before the animation starts, and the content
					// slides from minus the title height back to 0, so it moves down together with
					// the title.
					mIsTitleHide = false;
					// 从标题高度处下移回原位
					float[] f = new float[] { -(homepager_title_layout.getHeight()),  0};
					 homepager_title_layout.setVisibility(View.VISIBLE);
					TranslateAnimation animator = new TranslateAnimation(0,0, f[0], f[1]);
					animator.setInterpolator(new LinearInterpolator());
					animator.setDuration(300);
					animator.setAnimationListener(this);
					rl_main.startAnimation(animator);
				} else {
					// 不满足隐藏或显示的条件，不执行动画
					break;
				}
				// Reached only after one of the two animations has started; the no-animation
				// branch breaks out before this line.
				mIsAnim = true;
				break;
		}
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// isUp still describes the animation that is ending, because touch handling is ignored
		// while mIsAnim is set, so it cannot be recomputed in between.
		if (isUp) {
			rl_main.clearAnimation();
			mIsTitleHide = true;
			homepager_title_layout.setVisibility(View.GONE);
		} else if (ismiddleUp) {
			rl_main.clearAnimation();
			mIsmiddleHide = true;
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	
	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Does no background work; its only effect is to call onRefreshComplete on the UI thread once
	 * the task has been executed.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			homepager_list.onRefreshComplete();
		}
	}
}
