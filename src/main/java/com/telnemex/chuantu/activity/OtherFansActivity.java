/*
 * Shows the fans (type 2) or the followed users (type 1) of the user whose id comes in the
 * otherUserId extra, and lets the viewer follow people from the list. onCreate shows a progress
 * dialog and sends one GET request. The JSON data array in the reply is parsed into fansBean and
 * wrapped in MAdapter. A row's follow button calls followUser. When that succeeds, it writes the
 * new followType into the row's data, redraws, updates cached counts and fires push. The progress
 * field is shared by all requests: every handler dismisses it and sets it to null, and the row's
 * click listener builds a new one when it is null.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.FansBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.RefreshData;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles only the back button itself; the row click and the follow button get their own listeners
 * in SetView and MAdapter.
 */
public class OtherFansActivity extends Activity implements View.OnClickListener {

    private LinearLayout otherfans_back;// 返回键
    private ListView otherfans_listview;// 粉丝信息
    private MAdapter adapter;//适配器
    /**
     * Replaced by each successful load. followUser scans it by id, and the item click reads it by
     * position, which lines up because the adapter holds this same list object.
     */
    private List<FansBean> fansBean;//粉丝或关注列表
    private Intent intent;
    /**
     * Set in onCreate; the field itself is the fallback, so without the extra it stays 0.
     */
    private long otherUserId;//其它人的id
    private CustomProgress progress;//进度条
    /**
     * Also picks the title in SetView: 2 shows the fans title, any other value shows the follow
     * title. Values other than 1 or 2 send no request.
     */
    private int type;//2：粉丝，1：关注
    private TextView title;//标题
    private UserDataHandle dataHandle;

    private String getUserFansUrl = "http://203.0.113.10:8080/photoset/Personal/getUserFans";
    private String followUserUrl = "http://203.0.113.10:8080/photoset/Personal/followUser";
    private String getOnePageFollowUserOtherUrl = "http://203.0.113.10:8080/photoset/Personal/getOnePageFollowUserOther";
    private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherfans_layout);
        otherUserId = getIntent().getLongExtra("otherUserId", otherUserId);
        type = getIntent().getIntExtra("type", 0);
        // Shown before the views are wired so that it covers the whole first load; the response
        // handlers dismiss it.
        progress = CustomProgress.show(this, "请稍等...", true, null);
        progress.show();
        FindView();
        SetView();
        // Both loaders start with a null recordId and replace the whole list on success.
        if (type == 2) {
            //获取他人的粉丝
            getUserFans(null);
        } else if (type == 1) {
            //获取他人的关注
            getOnePageFollowUserOther(null);
        }
    }

    private void SetView() {
        otherfans_back.setOnClickListener(this);
        if (type == 2) {
            title.setText("粉丝");
        } else {
            title.setText("关注");
        }
        // Positions map straight onto fansBean because the adapter was built from that same list.
        otherfans_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(OtherFansActivity.this, OtherDataActivity.class);
                intent.putExtra("OtherID", fansBean.get(position).getId());
                intent.putExtra("nickName", fansBean.get(position).getNickName());
                intent.putExtra("headImageUrl", fansBean.get(position).getHeadImageUrl());
                startActivity(intent);
            }
        });

    }

    private void FindView() {
        otherfans_back = (LinearLayout) findViewById(R.id.otherfans_back);
        otherfans_listview = (ListView) findViewById(R.id.otherfans_listview);
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherfans_back:
                finish();
                break;
        }
    }


    /**
     * 获取他人的粉丝
     */
    private void getUserFans(String recordId) {
        RequestParams params = new RequestParams();
        // randomStr and userId are read from ACache under MD5-hashed keys, and this same pair goes
        // with every request in this class.
        params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("otherUserId", otherUserId);
        params.put("recordId", recordId);
        // On failure or a false status, the dialog is dismissed and a toast is shown; no adapter
        // is set.
        HttpUtil.get(getUserFansUrl,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(OtherFansActivity.this, "请求失败，请查看网络", 2000).show();
                        // Dismissing and nulling happen together, so a later follow click sees
                        // null and builds a new dialog. A dialog that is not showing is kept as it
                        // is.
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                                progress = null;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("粉丝资料", response.optString("data"));
                        // A false status means the server refused the request; its message field
                        // is shown as a toast.
                        if (response.optBoolean("status")) {
                            fansBean = JSON.parseArray(response.optString("data"), FansBean.class);
                            // An empty or missing array only shows a toast, so no adapter is set
                            // and the list stays blank.
                            if (fansBean == null || fansBean.size() == 0) {
                                Toast.makeText(OtherFansActivity.this, "没有数据", 2000).show();
                            } else {
                                adapter = new MAdapter(fansBean);
                                otherfans_listview.setAdapter(adapter);
                            }
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        } else {
                            Toast.makeText(OtherFansActivity.this, response.optString("message"), 2000).show();
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * 关注用户
     * type  当前的关注关系，决定关注成功后显示的按钮
     */
    private void followUser(long followUserId, String nickName, String headImageUrl, String remark, String followChannel, final LinearLayout mutualnoregister, final LinearLayout noregister, final LinearLayout noregistertrue, final Short type) {
        // The three layouts belong to the row that was clicked, and type is that row's followType
        // at the moment of the click. The adapter passes remark and followChannel as empty
        // strings.
        RequestParams params = new RequestParams();
        params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("followUserId", followUserId);
        params.put("nickName", nickName);
        params.put("headImageUrl", headImageUrl);
        params.put("remark", remark);
        params.put("followChannel", followChannel);
        HttpUtil.post(followUserUrl,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(OtherFansActivity.this, "请求失败，请查看网络", 2000).show();
                        // Any failure shows the plain follow button again and hides the mutual
                        // mark, whatever the row showed before.
                        mutualnoregister.setVisibility(View.INVISIBLE);
                        noregister.setVisibility(View.VISIBLE);
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                                progress = null;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optBoolean("status")) {
                            // Type 0 (not yet followed) turns into the followed mark
                            // (noregistertrue), and type 3 turns into the mutual mark. Any other
                            // type leaves these views unchanged until the redraw below.
                            if (type == 0) {
                                mutualnoregister.setVisibility(View.INVISIBLE);
                                noregister.setVisibility(View.INVISIBLE);
                                noregistertrue.setVisibility(View.VISIBLE);
                            } else if (type == 3) {
                                mutualnoregister.setVisibility(View.VISIBLE);
                                noregister.setVisibility(View.INVISIBLE);
                                noregistertrue.setVisibility(View.INVISIBLE);
                            }
                            // Writes the new state into the data so that later redraws keep it.
                            // Type 0 becomes 1 and every other type becomes 2, so 3 becomes 2.
                            // Matching by id rather than by position updates every entry that
                            // carries that id.
                            for (FansBean f : fansBean) if (f.getId() == followUserId) f.setFollowType((short) (type == 0 ? 1 : 2));
                            // 等待期间这一行可能已被别的用户复用，按数据重画
                            adapter.notifyDataSetChanged();
                            // Kept in a field but only used here, right after a successful follow.
                            dataHandle = new UserDataHandle(OtherFansActivity.this);
                            dataHandle.saveAttentionCountToCache(1);

                            RefreshData.refreshMeShowData(OtherFansActivity.this);
                            // push runs only after a successful follow, with type 1 and the
                            // followed user as receiver. Its reply does not touch the dialog or
                            // the list.
                            push(followUserId, null, 1, null, null, null, null, null);
                            // The dialog is dismissed right after push is sent, without waiting
                            // for push's reply.
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        } else {
                            Toast.makeText(OtherFansActivity.this, response.optString("message"), 2000).show();
                            mutualnoregister.setVisibility(View.INVISIBLE);
                            noregister.setVisibility(View.VISIBLE);
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        }
                    }
                }
        );
    }


    /**
     * 获取他人的关注
     */
    private void getOnePageFollowUserOther(String recordId) {
        // Same parameters and handling as getUserFans with a different endpoint. Here the data log
        // line runs only when status is true.
        RequestParams params = new RequestParams();
        params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("otherUserId", otherUserId);
        params.put("recordId", recordId);
        HttpUtil.get(getOnePageFollowUserOtherUrl,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(OtherFansActivity.this, "请求失败，请查看网络", 2000).show();
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                                progress = null;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optBoolean("status")) {
                            Log.i("粉丝资料", response.optString("data"));
                            fansBean = JSON.parseArray(response.optString("data"), FansBean.class);
                            if (fansBean == null || fansBean.size() == 0) {
                                Toast.makeText(OtherFansActivity.this, "没有数据", 2000).show();
                            } else {
                                adapter = new MAdapter(fansBean);
                                otherfans_listview.setAdapter(adapter);
                            }
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        } else {
                            Toast.makeText(OtherFansActivity.this, response.optString("message"), 2000).show();
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * 推送
     * type     推送场景，关注用户时为1
     */
    private void push(long receiveUserId, String affectedUserIdStr, int type, String photoSetId, String imageId, String imageKey, String commentId, String commentContent) {
        // Sends every field even when it is null; followUser supplies only receiveUserId and type
        // 1.
        RequestParams params = new RequestParams();
        params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("receiveUserId", receiveUserId);
        params.put("affectedUserIdStr", affectedUserIdStr);
        params.put("type", type);
        params.put("photoSetId", photoSetId);
        params.put("imageId", imageId);
        params.put("imageKey", imageKey);
        params.put("commentId", commentId);
        params.put("commentContent", commentContent);
        HttpUtil.post(pushUrl,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Only shows a toast; the dialog was already dismissed by followUser.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(OtherFansActivity.this, "请求失败，请查看网络", 2000).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optBoolean("status")) {
                            Log.i("点赞推送", "成功");
                        } else {
                            Toast.makeText(OtherFansActivity.this, response.optString("message"), 2000).show();
                        }
                    }
                }
        );
    }


    /**
     * Holds the same list instance as fansBean, so values changed through setFollowType appear
     * after notifyDataSetChanged.
     */
    private class MAdapter extends BaseAdapter {

        private List<FansBean> data;

        public MAdapter(List<FansBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public List<FansBean> getShowData() {
            return data;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. The holder caches the five child views, and every bind resets the
            // image, the name, the visibility of the buttons and the follow listener, so nothing
            // from a row's earlier position is left behind.
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(OtherFansActivity.this, R.layout.fans_item_layout, null);
                vh = new ViewHolder();
                vh.fans_item_image = (CircleImageView) convertView.findViewById(R.id.fans_item_image);
                vh.fans_item_name = (TextView) convertView.findViewById(R.id.fans_item_name);
                vh.fans_noregister = (LinearLayout) convertView.findViewById(R.id.fans_noregister);
                vh.fans_mutualnoregister = (LinearLayout) convertView.findViewById(R.id.fans_mutualnoregister);
                vh.fans_noregistertrue = (LinearLayout) convertView.findViewById(R.id.fans_noregistertrue);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The avatar is resized to 80x80 and centre-cropped; if loading fails, default_image
            // is shown.
            Picasso.with(OtherFansActivity.this)
                    .load(data.get(position).getHeadImageUrl())
                    .resize(80, 80)
                    .centerCrop()
                    .error(R.drawable.default_image)
                    .into(vh.fans_item_image);
            vh.fans_item_name.setText(data.get(position).getNickName());


            // followType picks one of three states: 0 and 3 show the follow button, 1 shows the
            // followed mark and 2 shows the mutual mark. Any other value leaves the recycled
            // view's visibility as it was.
            if (data.get(position).getFollowType() == 0 || data.get(position).getFollowType() == 3) {
                vh.fans_noregister.setVisibility(View.VISIBLE);
                vh.fans_mutualnoregister.setVisibility(View.INVISIBLE);
                vh.fans_noregistertrue.setVisibility(View.INVISIBLE);
            } else if (data.get(position).getFollowType() == 1) {
                vh.fans_noregistertrue.setVisibility(View.VISIBLE);
                vh.fans_noregister.setVisibility(View.INVISIBLE);
                vh.fans_mutualnoregister.setVisibility(View.INVISIBLE);
            } else if (data.get(position).getFollowType() == 2) {
                vh.fans_noregistertrue.setVisibility(View.INVISIBLE);
                vh.fans_noregister.setVisibility(View.INVISIBLE);
                vh.fans_mutualnoregister.setVisibility(View.VISIBLE);
            }
            // 自己不显示关注按钮
            if (data.get(position).getId() == Long.parseLong(ACache.get(OtherFansActivity.this).getAsString(MD5.md5("userId")))) {
                // Runs after the followType branch so that it overrides it. The cached userId is
                // parsed on every bind and must be a numeric string, or parseLong throws.
                vh.fans_noregistertrue.setVisibility(View.INVISIBLE);
                vh.fans_noregister.setVisibility(View.INVISIBLE);
                vh.fans_mutualnoregister.setVisibility(View.INVISIBLE);
            }
            // Copied into final locals so the listener acts on this row's views. If the row is
            // recycled before the reply comes, these views may belong to another user, which is
            // why followUser redraws from the data.
            final LinearLayout mutualnoregister = vh.fans_mutualnoregister;
            final LinearLayout noregister = vh.fans_noregister;
            final LinearLayout noregistertrue = vh.fans_noregistertrue;
            // Only the plain follow button gets a listener; the followed and mutual marks do
            // nothing when clicked. The listener is replaced on each bind, so position always
            // refers to the current row.
            vh.fans_noregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built again only when a handler has set it to null; otherwise the existing
                    // dialog is shown again.
                    if (progress == null) {
                        progress = CustomProgress.show(OtherFansActivity.this, "请稍等...", true, null);
                    }
                    progress.show();
                    followUser(data.get(position).getId(),
                            data.get(position).getNickName(),
                            data.get(position).getHeadImageUrl(),
                            "",
                            "",
                            mutualnoregister,
                            noregister,
                            noregistertrue,
                            data.get(position).getFollowType()
                    );
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private CircleImageView fans_item_image;
            private TextView fans_item_name;
            private LinearLayout fans_noregister;
            private LinearLayout fans_mutualnoregister;
            private LinearLayout fans_noregistertrue;
        }
    }
}
