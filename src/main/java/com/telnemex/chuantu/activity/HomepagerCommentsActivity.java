/*
 * Shows the comments of one photo set and lets the user post a comment, reply to someone else's
 * comment, mention participants with @, and delete their own comments. onCreate reads photoSetId,
 * type and the participant list from the "bundle" extra, then getComment loads the list.
 * addComment and deleteComment change the local data list, rebuild the adapter through
 * setListData, and broadcast the latest comments using MainActivity's action constants. Mentions
 * appear in the text as display names tracked in atUsers and are swapped for user ids just before
 * sending. replyUserId and atUsers are reset after every successful post.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.adapter.HomeAdapterListAdapter;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 相片集的评论列表：评论、回复、@好友、删除自己的评论
 */
public class HomepagerCommentsActivity extends Activity implements View.OnClickListener {

	private LinearLayout homepagercomments_back;
	private TextView homepagercomments_commentbutton;
	private ListView homepagercomments_listview;
	private EditText homepagercomments_edit;
	private Button sendbutton;

	private String getCommentUrl = "http://203.0.113.10:8080/photoset/Homepage/getComment";
	private String addCommentUrl = "http://203.0.113.10:8080/photoset/Homepage/addComment";
	private String deleteCommentUrl = "http://203.0.113.10:8080/photoset/Homepage/deleteComment";

	/**
	 * Request code for AtUserActivity; a mention is inserted only when that screen returns with
	 * this code and RESULT_OK.
	 */
	private static final int ATUSER = 1;

	/**
	 * Sent with getComment and addComment, and echoed as "photoId" in the broadcast so receivers
	 * can tell which photo set changed.
	 */
	private long photoSetId;
	// 1首页 2附近 3最热 4最新 5详情
	private int type;
	// 参与者（@的对象）
	private List<PartakeBean> addData;
	// 已@的用户
	private List<PartakeBean> atUsers = new ArrayList<PartakeBean>();
	// 回复的用户 0为不回复
	private long replyUserId;
	// 输入@的位置
	private int atStart;
	/**
	 * The latest comment sits at the end of this list: setListData scrolls there and
	 * sendCommentBroadcast takes its last two entries as the newest.
	 */
	private List<PagerBean.CommentListBean> data = new ArrayList<PagerBean.CommentListBean>();
	private HomeAdapterListAdapter adapter;
	private Intent intent;
	private CustomProgress progress;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepagercomments_layout);
		// Created and shown before the first request; either getComment callback dismisses it and
		// sets it to null.
		progress = CustomProgress.show(this, "请稍等...", false, null);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		photoSetId = bundle.getLong("photoSetId");
		type = bundle.getInt("type");
		addData = (List<PartakeBean>) bundle.getSerializable("addData");
		FindView();
		ViewSet();
		// The "showEdit" extra opens the screen with the editor focused and the soft keyboard
		// forced visible.
		if (getIntent().getBooleanExtra("showEdit", false)) {
			homepagercomments_edit.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		progress.show();
		getComment();
	}

	private void FindView() {
		homepagercomments_back = (LinearLayout) findViewById(R.id.homepagercomments_back);
		homepagercomments_commentbutton = (TextView) findViewById(R.id.homepagercomments_commentbutton);
		homepagercomments_listview = (ListView) findViewById(R.id.homepagercomments_listview);
		homepagercomments_edit = (EditText) findViewById(R.id.homepagercomments_edit);
		sendbutton = (Button) findViewById(R.id.sendbutton);
	}

	private void ViewSet() {
		homepagercomments_back.setOnClickListener(this);
		homepagercomments_commentbutton.setOnClickListener(this);
		sendbutton.setOnClickListener(this);
		// 输入@时选择要@的人
		homepagercomments_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count == 1 means exactly one character was inserted at start. Typing a single @
				// opens the picker, but pasting longer text or deleting does not. A null
				// participant list turns mentions off.
				if (count == 1 && s.charAt(start) == '@' && addData != null) {
					atStart = start;
					intent = new Intent(HomepagerCommentsActivity.this, AtUserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("addData", (Serializable) addData);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, ATUSER);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 点击自己的评论删除，点击别人的评论回复
		homepagercomments_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final PagerBean.CommentListBean bean = data.get(position);
				// Comments by the cached own userId offer deletion through the action sheet;
				// anyone else's comment sets up a reply instead.
				if (bean.getUserId() == Long.parseLong(ACache.get(HomepagerCommentsActivity.this).getAsString(MD5.md5("userId")))) {
					new ActionSheetDialog(HomepagerCommentsActivity.this).builder()
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									if (progress == null)
										progress = CustomProgress.show(HomepagerCommentsActivity.this, "请稍等...", false, null);
									progress.show();
									deleteComment(bean);
								}
							}).show();
				} else {
					// The reply target stays set until a successful send or the comment button
					// resets it to 0. addComment treats 0 as a plain comment.
					replyUserId = bean.getUserId();
					// A non-empty remark is preferred over the nickname, the same rule getAtName
					// applies to participants.
					String name = bean.getRemark() != null && !bean.getRemark().equals("") ? bean.getRemark() : bean.getNickName();
					homepagercomments_edit.setHint("回复" + name);
					showKeyboard();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagercomments_back:
			finish();
			break;
		case R.id.homepagercomments_commentbutton:
			// The comment button leaves reply mode so the next send is a plain comment.
			replyUserId = 0;
			homepagercomments_edit.setHint("评论");
			showKeyboard();
			break;
		case R.id.sendbutton:
			String content = homepagercomments_edit.getText().toString();
			if (content.trim().length() == 0) {
				Toast.makeText(this, "评论内容不能为空", 2000).show();
			} else {
				// 把@昵称换成@用户id
				String atUserIds = "";
				for (int i = 0; i < atUsers.size(); i++) {
					String tag = "@" + getAtName(atUsers.get(i)) + "\u2005";
					// A mention that was deleted from the text before sending is no longer found,
					// so its user id is not sent.
					if (content.indexOf(tag) != -1) {
						content = content.replace(tag, "@" + atUsers.get(i).getUserId() + "\u2005");
						// Wrapping both sides in commas makes the check match whole ids. With
						// atUserIds "142", id 42 is not mistaken as already present because
						// ",142," does not contain ",42,".
						if (!("," + atUserIds + ",").contains("," + atUsers.get(i).getUserId() + ",")) {
							atUserIds = atUserIds.length() == 0 ? atUsers.get(i).getUserId() + "" : atUserIds + "," + atUsers.get(i).getUserId();
						}
					}
				}
				if (progress == null)
					progress = CustomProgress.show(this, "请稍等...", false, null);
				progress.show();
				addComment(content, atUserIds);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == ATUSER) {
			PartakeBean bean = (PartakeBean) data.getBundleExtra("bundle").getSerializable("data");
			Editable text = homepagercomments_edit.getText();
			if (atStart < text.length() && text.charAt(atStart) == '@') {
				text.replace(atStart, atStart + 1, "@" + getAtName(bean) + "\u2005");
			} else {
				text.append("@" + getAtName(bean) + "\u2005");
			}
			// The same participant can be added more than once; the send loop removes the repeats.
			atUsers.add(bean);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Insertion and sending both build tags with this method, so the name chosen here must stay
	 * the same for a mention to be found at send time.
	 */
	private String getAtName(PartakeBean bean) {
		if (bean.getRemark() != null && !bean.getRemark().equals("")) {
			return bean.getRemark();
		}
		return bean.getName();
	}

	private void showKeyboard() {
		homepagercomments_edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(homepagercomments_edit, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(homepagercomments_edit.getWindowToken(), 0);
	}

	/**
	 * 刷新列表
	 */
	private void setListData() {
		// One false flag per comment; it is rebuilt on every refresh so its size always matches
		// data.
		List<Boolean> textlist = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			textlist.add(false);
		}
		adapter = new HomeAdapterListAdapter(this, data, textlist);
		homepagercomments_listview.setAdapter(adapter);
		// Scrolls to the newest comment at the bottom. With no comments the position is -1.
		homepagercomments_listview.setSelection(data.size() - 1);
	}

	/**
	 * 通知列表更新评论 addOrdelete 1添加 2删除
	 */
	private void sendCommentBroadcast(int addOrdelete) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putLong("photoId", photoSetId);
		bundle.putInt("addOrdelete", addOrdelete);
		Intent mIntent;
		// An empty list sends the COMMENTNULL action with no data. Otherwise ADDCOMMENTITEM
		// carries at most the last two comments.
		if (data.size() == 0) {
			mIntent = new Intent(MainActivity.ACTION_INTENT_COMMENTNULL);
		} else {
			// 最新的两条评论
			List<PagerBean.CommentListBean> newComment = new ArrayList<PagerBean.CommentListBean>(
					data.subList(data.size() > 2 ? data.size() - 2 : 0, data.size()));
			bundle.putSerializable("data", (Serializable) newComment);
			mIntent = new Intent(MainActivity.ACTION_INTENT_ADDCOMMENTITEM);
		}
		mIntent.putExtra("bundle", bundle);
		sendBroadcast(mIntent);
	}

	/**
	 * 获取评论
	 */
	private void getComment() {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		HttpUtil.get(getCommentUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerCommentsActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// Replaces data with a new list; setListData then builds a new adapter,
					// because the old one still refers to the previous list.
					data = JSON.parseArray(response.optString("data"), PagerBean.CommentListBean.class);
					setListData();
				} else {
					Toast.makeText(HomepagerCommentsActivity.this, response.optString("message"), 2000).show();
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}

	/**
	 * 发表评论
	 */
	private void addComment(final String content, final String atUserIds) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		params.put("content", content);
		// No replyUserId parameter is sent for a plain comment.
		if (replyUserId != 0) {
			params.put("replyUserId", replyUserId);
		}
		// atUserIds is sent only when at least one mention survived in the text.
		if (atUserIds.length() != 0) {
			params.put("atUserIds", atUserIds);
		}
		HttpUtil.post(addCommentUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerCommentsActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// The server returns the created comment, and it is appended locally instead
					// of reloading the whole list.
					PagerBean.CommentListBean bean = JSON.parseObject(response.optString("data"), PagerBean.CommentListBean.class);
					data.add(bean);
					setListData();
					homepagercomments_edit.setText("");
					homepagercomments_edit.setHint("评论");
					// Clears mention and reply state so the next comment starts without leftovers
					// from this one.
					atUsers.clear();
					replyUserId = 0;
					hideKeyboard();
					sendCommentBroadcast(1);
				} else {
					Toast.makeText(HomepagerCommentsActivity.this, response.optString("message"), 2000).show();
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}

	/**
	 * 删除评论
	 */
	private void deleteComment(final PagerBean.CommentListBean bean) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("commentId", bean.getId());
		HttpUtil.post(deleteCommentUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerCommentsActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// Removes the exact bean chosen in the item click, then notifies listeners
					// with 2 for a deletion.
					data.remove(bean);
					setListData();
					sendCommentBroadcast(2);
				} else {
					Toast.makeText(HomepagerCommentsActivity.this, response.optString("message"), 2000).show();
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
}
