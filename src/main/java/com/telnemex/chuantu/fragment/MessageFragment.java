/*
 * Shows the user's notices in a pull-to-refresh list, with a header row holding the
 * private-message count and a button that opens friend search. On creation it reads the last
 * notice list from ACache; offline it shows that cached list, and online it asks the server for
 * new notices, sending cached=true when a non-empty cached list exists so the new entries are
 * prepended to it. Pull-down reloads the whole list, while pull-up asks for older notices after
 * the id of the last loaded row and appends them. The inner ListAdapter renders each notice by its
 * type and wires per-row delete and open actions, and deleteNotice removes the row and rewrites
 * the cache. The shared progress dialog is created again on demand by row clicks and is dismissed
 * and cleared after each delete response and in onDestroy.
 */
package com.telnemex.chuantu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.FindFriendActivity;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.activity.PrivateMessageActivity;
import com.telnemex.chuantu.bean.PersonalBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 通知碎片页
 *
 */
public class MessageFragment extends Fragment implements OnClickListener {

	/**
	 * 获取新的推送通知
	 */
	private String getNewNoticeUrl = "http://203.0.113.1:8080/photoset/Notice/getNewNotice";
	/**
	 * 获取通知
	 */
	private String getNoticeUrl = "http://203.0.113.1:8080/photoset/Notice/getNotice";
	/**
	 * 删除通知
	 */
	private String deleteNoticeUrl = "http://203.0.113.1:8080/photoset/Notice/deleteNotice";
	private PullToRefreshListView message_listview;
	private ListView list;
	private LinearLayout message_addfriend;
	private View head;
	private TextView privatemessage_count;
	/**
	 * Zero hides the badge but still sets its text to "0", and any other value, including a
	 * negative one, shows it. This needs ViewSet to have run first, because privatemessage_count
	 * is assigned there.
	 */
	public void setPrivateMessageCount(int count){
		if (count != 0) {
			privatemessage_count.setVisibility(View.VISIBLE);
			privatemessage_count.setText(count+"");
		}else if(count == 0){
			privatemessage_count.setText(count+"");
			privatemessage_count.setVisibility(View.INVISIBLE);
		}
	}
	private Intent intent;
	private ListAdapter adapter;
	private CustomProgress progress;
	/**
	 * Starts as the cached copy and is null when nothing is cached. An adapter built from it holds
	 * the same list object, so addData and removeItem change this list too.
	 */
	private List<PersonalBean> personalBean;
	private List<PersonalBean> countBean;
	private MainActivity activity;
	private ACache aCache;
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the progress field so that onDestroy and the delete callbacks can dismiss it.
		progress = CustomProgress.show(getActivity(), "请稍等...", false, null);
		aCache = ACache.get(getActivity());
		activity = (MainActivity) getActivity(); 
		// getNewNotice and deleteNotice store the list under this same key as a Serializable, and
		// the unchecked cast here is why the method suppresses the warning.
		personalBean = (List<PersonalBean>) aCache.getAsObject(MD5.md5("PersonalBean"));
		return ViewSet(inflater);
	}

	private View ViewSet(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.message_layout, null);
		message_listview = (PullToRefreshListView) view
				.findViewById(R.id.message_listview);
		message_addfriend = (LinearLayout) view
				.findViewById(R.id.message_addfriend);
		message_addfriend.setOnClickListener(this);
		head = View.inflate(getActivity(), R.layout.privatemessage_headitem_layout, null);
		privatemessage_count = (TextView) head.findViewById(R.id.privatemessage_count);
		//判断网络是否可用
		if (!MainActivity.isNetInfo) {
			// Offline, the cached list is shown as it is, even when it is null, because getCount
			// treats a null list as empty.
			adapter = new ListAdapter(personalBean);
			message_listview.setAdapter(adapter);
			message_listview.onRefreshComplete();
		}else if (personalBean != null && personalBean.size() != 0) {
			// A non-empty cache exists, so the response is prepended to it. For example, 20 cached
			// notices plus 3 new ones give a list of 23 with the 3 new ones first.
			getNewNotice(true);
		} else {
			// With no usable cache, the response replaces personalBean entirely.
			getNewNotice(false);
		}
		// 设置刷新模式
		message_listview.setMode(Mode.BOTH);
		// 设置刷新监听
		message_listview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Always passes false, so a pull-down replaces the list with the server's
						// data rather than merging it.
						getNewNotice(false);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last row's id is the paging cursor: with 15 rows loaded, getNotice
						// receives data.get(14).getId(). With no adapter or no rows, the spinner
						// is simply stopped so it does not keep spinning.
						if (adapter != null && adapter.getData() != null && adapter.getData().size() != 0) {
							getNotice(adapter.getData().get(
									adapter.getData().size() - 1).getId());
						} else {
							message_listview.onRefreshComplete();
						}

					}
				});
		list = message_listview.getLV();
		// Sets the initial badge from MainActivity's count, using the same visibility rule as
		// setPrivateMessageCount.
		if (activity.getPrivateMessageCount() == 0) {
			privatemessage_count.setVisibility(View.INVISIBLE);			
		}else {
			privatemessage_count.setVisibility(View.VISIBLE);
			privatemessage_count.setText(activity.getPrivateMessageCount() + "");
		}
		// The header sits above the notice rows, and tapping it opens PrivateMessageActivity.
		list.addHeaderView(head);
		head.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), PrivateMessageActivity.class);
				startActivity(intent);				
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses and clears the shared dialog so that it does not outlive the fragment.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Posts the delete for recordId along with the stored randomStr and userId; p is the adapter
	 * position to drop and v is the tapped delete button. The local row is removed and the cache
	 * rewritten only when status is true; otherwise a toast is shown and the list stays unchanged.
	 * The dialog is dismissed in every outcome.
	 */
	private void deleteNotice(long recordId, final int p,
			final ListAdapter adapter,final View v) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		// If no userId is cached, parseLong throws before any request is sent.
		params.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		params.put("recordId", recordId);
		HttpUtil.post(deleteNoticeUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000)
						.show();
				if(progress != null && progress.isShowing()){
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// status is read with optBoolean, so a missing or non-boolean field counts as a
				// failure.
				if (response.optBoolean("status")) {
					Log.i("删除item通知", "成功");
					// The steps run in order: hide the button, remove row p, persist the shortened
					// list so the cache matches the screen, refresh, then scroll to position p.
					v.setVisibility(View.GONE);
					adapter.removeItem(p);
					aCache.put(MD5.md5("PersonalBean"), (Serializable) adapter.getData());
					adapter.notifyDataSetChanged();
					ListView list = message_listview.getRefreshableView();
					list.setSelection(p);
					if(progress != null && progress.isShowing()){
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(activity,
							response.optString("message"), 2000).show();
					if(progress != null && progress.isShowing()){
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the add-friend layout is registered with this listener, so any other id does
		// nothing.
		switch (view.getId()) {
		case R.id.message_addfriend:
			intent = new Intent(getActivity(), FindFriendActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取通知
	 */
	private void getNewNotice(final boolean cached) {
		// Sends the same credentials as deleteNotice. On success, cached also decides whether the
		// response is prepended to personalBean or replaces it.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		params.put("cached", cached);
		HttpUtil.get(getNewNoticeUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000)
						.show();
				message_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					countBean = JSON.parseArray(response.optString("data"),PersonalBean.class);
					if(cached){
						List<PersonalBean> newData = JSON.parseArray(
								response.optString("data"),
								PersonalBean.class);
						if (newData != null) {
							// Insertion at index 0 puts the new notices before the older cached
							// ones. personalBean is non-null here because ViewSet passes true only
							// when the cache is non-empty.
							personalBean.addAll(0, newData);
						}
					}else{
						personalBean = JSON.parseArray(
								response.optString("data"),
								PersonalBean.class);
					}
					// A fresh adapter binds the list view to the updated list, and the whole list
					// is written back under the key read in onCreateView. An empty or null result
					// only shows a toast and leaves the previous adapter in place.
					if (personalBean != null && personalBean.size() != 0) {
						adapter = new ListAdapter(personalBean);
						message_listview.setAdapter(adapter);
						message_listview.onRefreshComplete();
						aCache.put(MD5.md5("PersonalBean"), (Serializable) personalBean);
					} else {
						Toast.makeText(activity, "暂无数据",
								2000).show();
						message_listview.onRefreshComplete();
					}
				} else {
					Toast.makeText(activity,
							response.optString("message"), 2000)
							.show();
					message_listview.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * 加载更多
	 */
	private void getNotice(long recordId) {
		// Appends older notices after recordId through adapter.addData, which also notifies the
		// list. The cache is not written here, so these pages are persisted only when a later
		// delete rewrites the cache from adapter.getData().
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		params.put("recordId", recordId);
		HttpUtil.get(getNoticeUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(activity, "请求失败，请查看网络", 2000)
						.show();
				message_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					List<PersonalBean> newData = JSON.parseArray(
							response.optString("data"),
							PersonalBean.class);
					if (newData != null && newData.size() != 0) {
						adapter.addData(newData);
					} else {
						Toast.makeText(activity, "没有数据了",
								2000).show();
					}
				} else {
					Toast.makeText(activity,
							response.optString("message"), 2000)
							.show();
				}
				// Runs after every success outcome so that the pull-up spinner always stops.
				message_listview.onRefreshComplete();
			}
		});
	}

	/**
	 * Wraps a notice list by reference without copying it, so the rows always reflect the list
	 * passed in.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<PersonalBean> data;
		private Unit_pxRodp pxRodp;

		public ListAdapter(List<PersonalBean> data) {
			this.data = data;
			pxRodp = new Unit_pxRodp(getActivity());
		}

		public int getCount() {
			// A null list gives zero rows, which is how the offline path with no cache ends up
			// showing an empty list.
			return data != null ? data.size() : 0;
		}

		/**
		 * Expects a non-null list. This holds when getNotice calls it, because a pull-up only
		 * requests data when rows are present.
		 */
		public void addData(List<PersonalBean> add) {
			data.addAll(add);
			notifyDataSetChanged();
		}

		public List<PersonalBean> getData() {
			return data;
		}

		/**
		 * Returns the position itself rather than a notice, so code here reads rows through
		 * getData instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public void removeItem(int position){
			data.remove(position);
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Holder pattern: a new row inflates the layout and stores its child views in the tag,
			// and a recycled row reuses them.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.message_list_item_layout, null);
				vh = new ViewHolder();
				vh.image = (ImageView) convertView
						.findViewById(R.id.message_photosetImage);
				vh.vlogo = (ImageView) convertView.findViewById(R.id.vlogo);
				vh.headimage = (CircleImageView) convertView
						.findViewById(R.id.message_item_image);
				vh.name = (TextView) convertView
						.findViewById(R.id.message_item_name);
				vh.from = (TextView) convertView
						.findViewById(R.id.message_item_from);
				vh.itemclicklayout=(RelativeLayout) convertView.findViewById(R.id.itemclicklayout);
				vh.deletebut=(TextView) convertView.findViewById(R.id.deletebut);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}	
			Picasso.with(getActivity())
			.load(data.get(position).getHeadImageUrl())
			.centerCrop()
			.resize(80,80)
			.error(R.drawable.default_headimage)
			.into(vh.headimage);
			// A triggerUserId of -1 shows the vlogo badge, and any other id hides it.
			if (data.get(position).getTriggerUserId() == -1) {
				vh.vlogo.setVisibility(View.VISIBLE);
			}else {
				vh.vlogo.setVisibility(View.INVISIBLE);
			}
			// Both views are made visible again for every row before the type switch, because a
			// recycled row may have had its image hidden by a type 1, 5, 6 or 7 notice.
			vh.image.setVisibility(View.VISIBLE);
			vh.deletebut.setVisibility(View.VISIBLE);
			Picasso.with(getActivity())
			.load(data.get(position).getImageUrl())
			.centerCrop()
			.resize(80,80)
			.placeholder(R.drawable.default_deleteimage)
			.error(R.drawable.default_deleteimage)
			.into(vh.image);
			
			
			// Uses the remark when it is non-empty, and falls back to the nickname when it is null
			// or "".
			if (data.get(position).getTriggerUserRemark() != null
					&& !data.get(position).getTriggerUserRemark().equals("")) {
				vh.name.setText(data.get(position).getTriggerUserRemark());
			} else {
				vh.name.setText(data.get(position).getTriggerUserNickName());
			}
			// Types outside 1 to 7 leave vh.from with whatever text the recycled row had.
			switch (data.get(position).getNoticeType()) {
			case 1: // 关注了你
				vh.from.setText("关注了你");
				vh.image.setVisibility(View.INVISIBLE);
				break;
			case 2: // 邀请你添加照片
				vh.from.setText("邀请你添加照片");
				break;
			case 3: // 添加了照片
				vh.from.setText("添加了照片");
				break;
			case 4: // 赞
				vh.from.setText("赞了你");
				break;
			case 5: // 评论
				vh.from.setText(data.get(position).getCommentContent());
				vh.image.setVisibility(View.INVISIBLE);
				break;
			case 6: // 回复了你
				vh.from.setText("回复了你：" + data.get(position).getCommentContent());
				vh.image.setVisibility(View.INVISIBLE);
				break;
			case 7: // @了你
				vh.from.setText("@了你");
				vh.image.setVisibility(View.INVISIBLE);
				break;
			}
			vh.deletebut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog field may have been cleared by an earlier delete or by onDestroy,
					// so it is recreated before being shown.
					if (progress == null) {
						progress = CustomProgress.show(getActivity(),
								"请稍等...", false, null);
					}		
						progress.show();					
					// position and data are the values captured when this row was bound, and
					// adapter here resolves to the fragment's field.
					deleteNotice(data.get(position).getId(), position, adapter,v);
				}
			});
			vh.itemclicklayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 1 opens the triggering user's profile by OtherID, and every other type
					// opens the photo set detail with its id and image url.
					if(data.get(position).getNoticeType()==1){
						intent = new Intent(getActivity(),OtherDataActivity.class);
						intent.putExtra("OtherID", data.get(position).getTriggerUserId());
						startActivity(intent);

					}else
					{
						intent = new Intent(getActivity(),HomepagerDetailedActivity.class);
						intent.putExtra("photoSetId", data.get(position).getPhotoSetId());
						intent.putExtra("imageurl", data.get(position).getImageUrl());
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}

		/**
		 * Holds the child views of one row and is stored as that row view's tag.
		 */
		private class ViewHolder {
			ImageView image;
			ImageView vlogo;
			CircleImageView headimage;
			TextView name;
			TextView from;
			RelativeLayout itemclicklayout;
			TextView deletebut;
		}
	}

}
