/*
 * Shows the user's followed accounts in an expandable list grouped by initial letter, and lets the
 * user tick people to invite. onCreateView opens the image cache and a progress dialog, builds the
 * view and sends the follow-list request. On success, putTitleData fills listTitle and itemData,
 * MAdapter is created, every group is expanded, and rows the host already holds are ticked again.
 * Child taps flip a flag in the adapter's selectorData and report the person to the host through
 * CallAddAttentionData, which onAttach takes from the host activity. The letter index bar scrolls
 * to the matching group and shows the touched letter in a centred popup.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.InviteFriendsActivity;
import com.telnemex.chuantu.bean.AttentionBean;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.AssortView;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class InviteAttentionFragment extends Fragment {

	/**
	 * Parsed data from the follow-list reply; it is set only when a successful reply carries a
	 * non-empty data object.
	 */
	private AttentionBean attentionBean;

	private ExpandableListView invite_list;

	private AssortView invite_list_assort;

	/**
	 * Endpoint queried by getFollowUser.
	 */
	private String getFollowUserUrl = "http://203.0.113.1:8080/photoset/Personal/getFollowUser";

	private Unit_pxRodp pxRodp;

	/**
	 * Group headers, index-aligned with itemData: listTitle.get(i) is the letter shown over the
	 * rows in itemData.get(i). Both stay null until the request succeeds.
	 */
	private List<String> listTitle;

	private List<List<AttentionBean.AttentionU>> itemData;

	/**
	 * Null until the request succeeds; click, selection and index-bar code all check it before
	 * using it.
	 */
	public MAdapter adapter;

	/**
	 * Cache named by the hash of a fixed key; it holds square head images under the hash of their
	 * URL.
	 */
	private ACache aCache;

	/**
	 * The host activity cast to this interface, so attaching to a host that does not implement it
	 * throws ClassCastException.
	 */
	private CallAddAttentionData callAddListData = null;

	private InviteFriendsActivity activity;

	/**
	 * Shown from onCreateView until the request finishes or the fragment is destroyed; every
	 * dismissal path sets it to null so it is dismissed only once.
	 */
	private CustomProgress progress;


	/**
	 * The cache and the progress dialog are set up before ViewSet runs, because ViewSet starts the
	 * request whose handlers use both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aCache = ACache.get(getActivity(), MD5.md5("FollowUser"));
		progress = CustomProgress.show(getActivity(), "请稍等...", true, null);
		progress.show();
		pxRodp = new Unit_pxRodp(getActivity());
		return ViewSet();
	}

	/**
	 * Both casts assume the host is an InviteFriendsActivity that implements CallAddAttentionData;
	 * any other host throws here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setmCallAddListData(activity);
		this.activity = (InviteFriendsActivity) activity;
	}

	/**
	 * Inflates the layout, starts the asynchronous request, and wires child clicks and the index
	 * bar; the list has no adapter until the success handler runs.
	 */
	private View ViewSet() {
		View view = View.inflate(getActivity(), R.layout.inviteattention_layout, null);
		invite_list = (ExpandableListView) view.findViewById(R.id.invite_list);
		invite_list_assort = (AssortView) view.findViewById(R.id.invite_list_assort);
		getFollowUser();
		invite_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Taps made before the data arrives are ignored.
				if (adapter != null && callAddListData != null) {
					// While the host holds fewer than 20 selections, any row may toggle; at 20 or
					// more, only unticking is allowed. E.g. with 20 selected, tapping a ticked row
					// unticks it and reports false, while tapping an unticked row only shows a
					// toast.
					if (activity.getSelectDataSize() < 20) {
						adapter.setSelector(groupPosition, childPosition, !adapter.getSelectData().get(groupPosition).get(childPosition));
						InviteFriendsBean bean = new InviteFriendsBean();
						bean.setHeadImage(itemData.get(groupPosition).get(childPosition).getHeadImageUrl());
						bean.setId(itemData.get(groupPosition).get(childPosition).getId());
						// The new state is read back from selectorData after setSelector, so the
						// host gets true when a row was added and false when it was removed.
						callAddListData.CallAttentionAdd(bean, adapter.getSelectData().get(groupPosition).get(childPosition));
					} else {
						if (adapter.getSelectData().get(groupPosition).get(childPosition)) {
							adapter.setSelector(groupPosition, childPosition, false);
							InviteFriendsBean bean = new InviteFriendsBean();
							bean.setHeadImage(itemData.get(groupPosition).get(childPosition).getHeadImageUrl());
							bean.setId(itemData.get(groupPosition).get(childPosition).getId());
							callAddListData.CallAttentionAdd(bean, adapter.getSelectData().get(groupPosition).get(childPosition));
						} else {
							Toast.makeText(activity, "邀请的人数不能超过9位...", 2000).show();
						}
					}
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		assortViewSet();
		return view;
	}

	/**
	 * Dismisses the dialog if the fragment is destroyed before the request returns.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Reads the stored user id and random string from the default cache, each under the hash of
	 * its key name, and requests the follow list. Long.parseLong throws NumberFormatException if
	 * the stored id is missing or not numeric.
	 */
	private void getFollowUser() {
		RequestParams params = new RequestParams();
		params.put("userId", Long.parseLong(ACache.get(getActivity()).getAsString(MD5.md5("userId"))));
		params.put("randomStr", ACache.get(getActivity()).getAsString(MD5.md5("randomStr")));
		HttpUtil.get(getFollowUserUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The reply can arrive after the fragment is detached; with no activity there is
				// no context for a toast, so the handler stops here.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				// A false status shows the server's message, and an empty data object shows a
				// no-data toast; only in the remaining case is the list built.
				if (response.optBoolean("status")) {
					if (!response.optString("data").equals("{}")) {
						attentionBean = JSON.parseObject(response.optString("data"), AttentionBean.class);
						putTitleData(attentionBean);
						// The adapter must be created after putTitleData, because its selectorData
						// initializer reads itemData.
						adapter = new MAdapter();
						invite_list.setAdapter(adapter);
						// Every group is expanded so all rows show at once.
						int length = adapter.getGroupCount();
						for (int i = 0; i < length; i++) {
							invite_list.expandGroup(i);
						}
						// Ticks again the rows the host already has selected, so earlier picks
						// keep their marks on the new adapter.
						setSelectCount(activity.getSelectDataIds());

					} else {
						Toast.makeText(getActivity(), "暂无数据", 2000).show();
					}
				} else {
					Toast.makeText(getActivity(), response.optString("message"), 2000).show();
				}
				// Runs for every success outcome, including a false status or empty data, so the
				// dialog never stays up.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}

	/**
	 * Ticks every row whose id appears in listId and leaves all other rows as they are, so it only
	 * adds ticks. It does nothing before the adapter exists. An id found in two groups ticks both
	 * rows; the cost is ids × rows.
	 */
	public void setSelectCount(List<Long> listId) {
		Log.i("关注", "true");
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < listId.size(); i++) {
			for (int j = 0; j < itemData.size(); j++) {
				for (int k = 0; k < itemData.get(j).size(); k++) {
					if (listId.get(i).longValue() == itemData.get(j).get(k).getId()) {
						adapter.setSelector(j, k, true);
					}
				}
			}
		}
	}

	/**
	 * Replaces the selection map with a fresh one in which every row is false, which clears all
	 * ticks.
	 */
	public void setAllSelectCount() {
		if (adapter == null) {
			return;
		}
		adapter.selectorData = adapter.getselectorData();
	}

	/**
	 * Serves the itemData rows under the listTitle headers. selectorData maps a group index to a
	 * child index to a ticked flag and has the same shape as itemData.
	 */
	private class MAdapter extends BaseExpandableListAdapter {

		/**
		 * Built when the adapter is constructed, so itemData must already be filled.
		 */
		private Map<Integer, Map<Integer, Boolean>> selectorData = getselectorData();

		public Map<Integer, Map<Integer, Boolean>> getSelectData() {
			return selectorData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return itemData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Builds a group to child to false map that matches itemData's shape. E.g. groups of sizes
		 * 2 and 1 give {0:{0:false,1:false},1:{0:false}}. It also calls notifyDataSetChanged so
		 * attached views redraw.
		 */
		public Map<Integer, Map<Integer, Boolean>> getselectorData() {
			Map<Integer, Map<Integer, Boolean>> map1 = new HashMap<Integer, Map<Integer, Boolean>>();
			for (int i = 0; i < itemData.size(); i++) {
				Map<Integer, Boolean> map2 = new HashMap<Integer, Boolean>();
				for (int j = 0; j < itemData.get(i).size(); j++) {
					map2.put(j, false);
				}
				map1.put(i, map2);
			}
			notifyDataSetChanged();
			return map1;
		}

		/**
		 * Precondition: group must be a key of selectorData; otherwise get returns null and the
		 * put throws NullPointerException.
		 */
		public void setSelector(int group, int child, boolean type) {
			Map<Integer, Boolean> edit = selectorData.get(group);
			edit.put(child, type);
			selectorData.put(group, edit);
			notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses a recycled row and its holder when the list supplies one, then fills the vlogo
		 * visibility, head image, name and tick image from itemData and selectorData.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = View.inflate(getActivity(), R.layout.inviteattention_item_layout, null);
				childViewHolder.headimage = (CircleImageView) convertView.findViewById(R.id.headimage);
				childViewHolder.name = (TextView) convertView.findViewById(R.id.name);
				childViewHolder.image_select = (ImageView) convertView.findViewById(R.id.image_select);
				childViewHolder.vlogo = (ImageView) convertView.findViewById(R.id.vlogo);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			// vlogo is shown only for rows whose id is -1; INVISIBLE keeps its space so rows line
			// up.
			if (itemData.get(groupPosition).get(childPosition).getId() == -1L) {
				childViewHolder.vlogo.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.vlogo.setVisibility(View.INVISIBLE);
			}

			// When the row has a URL, a cached square bitmap is used if present; otherwise Picasso
			// loads the image through CropSquareTransformation, which stores the cropped result in
			// aCache.
			if (itemData.get(groupPosition).get(childPosition).getHeadImageUrl() != null) {
				Bitmap bitmap = aCache.getAsBitmap(MD5.md5(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()));
				if (bitmap == null) {
					cropSquareTransformation = new CropSquareTransformation(itemData.get(groupPosition).get(childPosition).getHeadImageUrl());
					Picasso.with(getActivity()).load(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()).transform(cropSquareTransformation).centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into
							(childViewHolder.headimage);
				} else {
					childViewHolder.headimage.setImageBitmap(bitmap);
				}
			}
			Picasso.with(getActivity()).load(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(childViewHolder.headimage);

			childViewHolder.name.setText(itemData.get(groupPosition).get(childPosition).getNickName());

			// Rows with no entry in selectorData keep whatever tick image the reused view already
			// had.
			if (selectorData.get(groupPosition) != null) {
				if (selectorData.get(groupPosition).get(childPosition) != null) {
					childViewHolder.image_select.setImageResource(selectorData.get(groupPosition).get(childPosition) ? R.drawable.select_true : R.drawable.select_false);
				}
			}
			return convertView;
		}

		/**
		 * Returns the position of the header equal to title, or 0 when none matches, so a letter
		 * with no group scrolls to the first group.
		 */
		public int getGroupSelse(String title) {
			int index = 0;
			for (int i = 0; i < listTitle.size(); i++) {
				if (listTitle.get(i).equals(title)) {
					index = i;
					break;
				}
			}
			return index;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return itemData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listTitle.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listTitle.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.attentionitemtitle_layout, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.list_item__name = (TextView) convertView.findViewById(R.id.list_item__name);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			groupViewHolder.list_item__name.setText(listTitle.get(groupPosition));
			return convertView;
		}

		private class ChildViewHolder {
			CircleImageView headimage;
			TextView name;
			ImageView image_select;
			ImageView vlogo;
		}

		private class GroupViewHolder {
			TextView list_item__name;
		}

	}

	/**
	 * Each touch on a letter scrolls to its group and shows the letter in a square popup centred
	 * on the window; lifting the finger dismisses the popup. The popup content view is inflated
	 * once and reused.
	 */
	private void assortViewSet() {
		invite_list_assort.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			private PopupWindow popupWindow;
			private View layoutView = View.inflate(getActivity(), R.layout.alert_dialog_menu_layout, null);
			private TextView text = (TextView) layoutView.findViewById(R.id.assort_center);

			@Override
			public void onTouchAssortListener(String str) {
				// Before data arrives the index is -1, so no scroll happens.
				int index = adapter == null ? -1 : adapter.getGroupSelse(str);
				if (index != -1) {
					invite_list.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// The popup is created on the first touch of a gesture and then reused while
					// the finger moves; its size comes from pxRodp(80).
					int pop_size = pxRodp.pxRodp(80);
					popupWindow = new PopupWindow(layoutView, pop_size, pop_size, false);
					popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Clearing the reference makes the next touch create a new popup.
				popupWindow = null;
			}
		});
	}

	/**
	 * Crops the centred square of the loaded image and caches it under the hash of imageUrl. E.g.
	 * a 200×120 source gives size 120, x 40 and y 0.
	 */
	public class CropSquareTransformation implements Transformation {

		private String imageUrl;

		public CropSquareTransformation(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when no crop is needed, and recycling it
			// would then destroy the returned bitmap, so only a separate source is recycled.
			if (result != source) {
				source.recycle();
			}
			aCache.put(MD5.md5(imageUrl), result);
			return result;
		}

		/**
		 * Picasso includes this key in its memory-cache key; it is the same for every URL.
		 */
		@Override
		public String key() {
			return "square()";
		}
	}

	/**
	 * Holds the most recent transformation created in getChildView.
	 */
	private CropSquareTransformation cropSquareTransformation;

	/**
	 * Rebuilds listTitle and itemData from the bean's letter lists in A to Z order, skipping empty
	 * letters, then adds a "#" group for getOther. E.g. with only B and D filled, the titles are
	 * [B, D] and group 1 holds the D list. size() is called directly on each A to Z list, so each
	 * must be non-null.
	 */
	private void putTitleData(AttentionBean attentionBean) {
		listTitle = new ArrayList<String>();
		itemData = new ArrayList<List<AttentionBean.AttentionU>>();
		if (attentionBean.getA().size() != 0) {
			listTitle.add("A");
			itemData.add(attentionBean.getA());
		}
		if (attentionBean.getB().size() != 0) {
			listTitle.add("B");
			itemData.add(attentionBean.getB());
		}
		if (attentionBean.getC().size() != 0) {
			listTitle.add("C");
			itemData.add(attentionBean.getC());
		}
		if (attentionBean.getD().size() != 0) {
			listTitle.add("D");
			itemData.add(attentionBean.getD());
		}
		if (attentionBean.getE().size() != 0) {
			listTitle.add("E");
			itemData.add(attentionBean.getE());
		}
		if (attentionBean.getF().size() != 0) {
			listTitle.add("F");
			itemData.add(attentionBean.getF());
		}
		if (attentionBean.getG().size() != 0) {
			listTitle.add("G");
			itemData.add(attentionBean.getG());
		}
		if (attentionBean.getH().size() != 0) {
			listTitle.add("H");
			itemData.add(attentionBean.getH());
		}
		if (attentionBean.getI().size() != 0) {
			listTitle.add("I");
			itemData.add(attentionBean.getI());
		}
		if (attentionBean.getJ().size() != 0) {
			listTitle.add("J");
			itemData.add(attentionBean.getJ());
		}
		if (attentionBean.getK().size() != 0) {
			listTitle.add("K");
			itemData.add(attentionBean.getK());
		}
		if (attentionBean.getL().size() != 0) {
			listTitle.add("L");
			itemData.add(attentionBean.getL());
		}
		if (attentionBean.getM().size() != 0) {
			listTitle.add("M");
			itemData.add(attentionBean.getM());
		}
		if (attentionBean.getN().size() != 0) {
			listTitle.add("N");
			itemData.add(attentionBean.getN());
		}
		if (attentionBean.getO().size() != 0) {
			listTitle.add("O");
			itemData.add(attentionBean.getO());
		}
		if (attentionBean.getP().size() != 0) {
			listTitle.add("P");
			itemData.add(attentionBean.getP());
		}
		if (attentionBean.getQ().size() != 0) {
			listTitle.add("Q");
			itemData.add(attentionBean.getQ());
		}
		if (attentionBean.getR().size() != 0) {
			listTitle.add("R");
			itemData.add(attentionBean.getR());
		}
		if (attentionBean.getS().size() != 0) {
			listTitle.add("S");
			itemData.add(attentionBean.getS());
		}
		if (attentionBean.getT().size() != 0) {
			listTitle.add("T");
			itemData.add(attentionBean.getT());
		}
		if (attentionBean.getU().size() != 0) {
			listTitle.add("U");
			itemData.add(attentionBean.getU());
		}
		if (attentionBean.getV().size() != 0) {
			listTitle.add("V");
			itemData.add(attentionBean.getV());
		}
		if (attentionBean.getW().size() != 0) {
			listTitle.add("W");
			itemData.add(attentionBean.getW());
		}
		if (attentionBean.getX().size() != 0) {
			listTitle.add("X");
			itemData.add(attentionBean.getX());
		}
		if (attentionBean.getY().size() != 0) {
			listTitle.add("Y");
			itemData.add(attentionBean.getY());
		}
		if (attentionBean.getZ().size() != 0) {
			listTitle.add("Z");
			itemData.add(attentionBean.getZ());
		}
		// Only getOther is checked for null before its size is read.
		if (attentionBean.getOther() != null) {
			if (attentionBean.getOther().size() != 0) {
				listTitle.add("#");
				itemData.add(attentionBean.getOther());
			}
		}
	}

	/**
	 * Throws ClassCastException if the activity does not implement CallAddAttentionData.
	 */
	public void setmCallAddListData(Activity callAddListData) {
		this.callAddListData = (CallAddAttentionData) callAddListData;
	}

	/**
	 * Implemented by the host to track invitees; type is true when a row was ticked and false when
	 * it was unticked.
	 */
	public interface CallAddAttentionData {
		void CallAttentionAdd(InviteFriendsBean inviteFriendsBean, Boolean type);
	}
}
