/*
 * Loads the signed-in user's fans from the server into a selectable list and reports every
 * selection change to the hosting activity through CallAddFansData. onAttach must run first,
 * because it casts the host activity to both CallAddFansData and InviteFriendsActivity.
 * onCreateView then shows a progress dialog, builds the list and starts the request. When the
 * response arrives, an MAdapter is built and entries whose ids the activity already holds are
 * marked selected again. The activity can later call setSelectCount or setAllSelectCount to
 * re-sync, and both do nothing until the adapter exists.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.InviteFriendsActivity;
import com.telnemex.chuantu.bean.FansBean;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 邀请粉丝
 */
public class InviteFansFragment extends Fragment {

	private String getUserFansUrl = "http://203.0.113.1:8080/photoset/Personal/getUserFans";
	/**
	 * Set in onAttach; item clicks do nothing while it is null.
	 */
	private CallAddFansData callAddListData = null;
	private InviteFriendsActivity activity;
	private List<FansBean> fansBean;
	private ListView invitefans_list;
	/**
	 * Null until a successful, non-empty response arrives, so the click handler and the public
	 * re-sync methods check it first.
	 */
	public MAdapter adapter;
	/**
	 * Shown when the view is created, then dismissed and cleared by whichever of the failure,
	 * success or destroy paths runs first; the null check keeps later paths from dismissing it
	 * again.
	 */
	private CustomProgress progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		progress = CustomProgress.show(getActivity(), "请稍等...", true, null);
		progress.show();
		return ViewSet();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setmCallAddListData(activity);
		// The cast throws ClassCastException if the host is not an InviteFriendsActivity.
		this.activity = (InviteFriendsActivity) activity;
	}

	private View ViewSet() {
		View view = View.inflate(getActivity(), R.layout.invitefans_layout,
				null);

		invitefans_list = (ListView) view.findViewById(R.id.invitefans_list);

		invitefans_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (adapter != null && callAddListData != null) {
					// The cap is checked against the activity's total selection count, not only
					// this list's. For example, with 20 fans already chosen, only rows that are
					// already selected can still change.
					if (activity.getSelectDataSize() < 20) {

						// The row's flag is flipped before the bean is built, so the callback gets
						// the new state: true adds the fan and false removes it.
						adapter.SetSelectData(
								position,
								!adapter.getSelectData()
										.get(position));
						InviteFriendsBean bean = new InviteFriendsBean();
						bean.setHeadImage(adapter.getData().get(position)
								.getHeadImageUrl());
						bean.setId(adapter.getData().get(position).getId());
						callAddListData.CallFansAdd(
								bean,
								adapter.getSelectData()
										.get(position));

					} else {
						// 已达上限时只允许取消选中
						if (adapter.getSelectData().get(position)) {
							adapter.SetSelectData(position, false);
							InviteFriendsBean bean = new InviteFriendsBean();
							bean.setHeadImage(adapter.getData().get(position)
									.getHeadImageUrl());
							bean.setId(adapter.getData().get(position).getId());
							callAddListData.CallFansAdd(bean, adapter
									.getSelectData().get(position));

						} else {
							Toast.makeText(activity, "邀请的人数不能超过9位...",
									2000).show();
						}

					}
				}
			}
		});

		// The request starts before the view is returned, so the list view exists when the
		// response arrives.
		getUserFans();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	private void getUserFans() {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(getActivity()).getAsString(
				MD5.md5("randomStr")));
		// The cached userId text is parsed into a long; parseLong throws if it is not a number.
		params.put("userId", Long.parseLong(ACache.get(getActivity())
				.getAsString(MD5.md5("userId"))));
		params.put("recordId", "");

		HttpUtil.get(getUserFansUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The fragment may be detached while the request runs; getActivity() is then null
				// and nothing is shown.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				// A false status carries a message, which is shown in place of the data.
				if (response.optBoolean("status")) {
					fansBean = JSON.parseArray(response.optString("data"),
							FansBean.class);
					if (fansBean != null && fansBean.size() != 0) {
						adapter = new MAdapter(fansBean);
						invitefans_list.setAdapter(adapter);
						// Selections the activity already holds are restored by matching ids, e.g.
						// when this list is rebuilt after fans were chosen.
						setSelectCount(activity.getSelectDataIds());
					} else {
						Toast.makeText(getActivity(), "没有数据", 2000)
								.show();
					}
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(getActivity(),
							response.optString("message"), 2000)
							.show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}

		});

	}

	/**
	 * Marks each row whose fan id appears in listId. The nested loops cost listId size times list
	 * size, ids that are not found are ignored, and rows that are already set are never cleared.
	 */
	public void setSelectCount(List<Long> listId) {
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < listId.size(); i++) {
			for (int j = 0; j < adapter.getData().size(); j++) {
				if (listId.get(i).longValue() == adapter.getData().get(j)
						.getId()) {
					adapter.SetSelectData(j, true);
				}
			}
		}
	}

	/**
	 * Clears every selection by rebuilding the map with all rows set to false. The activity is not
	 * told about this change.
	 */
	public void setAllSelectCount() {
		if (adapter == null) {
			return;
		}
		adapter.SetSelectData();
	}

	/**
	 * Backs the list with the fetched fans and a map from position to selected flag. The map is
	 * keyed by position, not id, so it only matches this data list.
	 */
	private class MAdapter extends BaseAdapter {
		private List<FansBean> data;

		private Map<Integer, Boolean> selectData;

		public List<FansBean> getData() {
			return data;
		}

		private Map<Integer, Boolean> getSelectData() {
			return selectData;
		}

		public MAdapter(List<FansBean> inviteInfo) {
			super();
			this.data = inviteInfo;
			SetSelectData();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/** 初始设置所有选项都为不选中状态 */
		private void SetSelectData() {

			// A new map replaces the old one, so every position from 0 to size-1 has an entry and
			// the unboxing in getView never meets a missing key.
			selectData = new HashMap<Integer, Boolean>();

			for (int i = 0; i < data.size(); i++) {
				selectData.put(i, false);
			}

			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/** 设置单个选项的选中状态 */
		private void SetSelectData(int id, boolean select) {

			selectData.put(id, select);

			// Redraws the list so the row's select icon shows the new state.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// Rows are recycled: a new view is inflated only when none is passed in, and the
			// holder saves repeated findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.inviteattention_item_layout, null);
				vh.headimage = (CircleImageView) convertView
						.findViewById(R.id.headimage);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.image_select = (ImageView) convertView
						.findViewById(R.id.image_select);
				vh.vlogo = (ImageView) convertView.findViewById(R.id.vlogo);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// An id of -1 shows the vlogo badge. Any other id hides it with INVISIBLE, which keeps
			// the row layout the same.
			if (data.get(position).getId() == -1L) {
				vh.vlogo.setVisibility(View.VISIBLE);
			} else {
				vh.vlogo.setVisibility(View.INVISIBLE);
			}

			// Avatars are resized to 80x80 and center-cropped; a failed load shows default_image.
			Picasso.with(getActivity()).load(data.get(position).getHeadImageUrl()).resize(80, 80).centerCrop().error(R.drawable.default_image).into(vh.headimage);
			vh.name.setText(data.get(position).getNickName());

			vh.image_select
					.setImageResource(getSelectData().get(position)
							? R.drawable.select_true : R.drawable.select_false);

			return convertView;
		}

		private class ViewHolder {
			public TextView name;
			public CircleImageView headimage;
			public ImageView image_select;
			public ImageView vlogo;
		}
	}

	/**
	 * The cast throws ClassCastException if the activity does not implement CallAddFansData.
	 */
	public void setmCallAddListData(Activity callAddListData) {
		this.callAddListData = (CallAddFansData) callAddListData;
	}

	/**
	 * 选中的,没有选中的 回调接口
	 */
	public interface CallAddFansData {
		/**
		 * Called once per toggle with the fan's id and avatar; select is the row's new state.
		 */
		public void CallFansAdd(InviteFriendsBean inviteInfo, Boolean select);
	}
}
