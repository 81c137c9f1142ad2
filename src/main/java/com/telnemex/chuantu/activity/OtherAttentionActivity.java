/*
 * Loads the list of users that another user follows. The user's id comes from the "OtherID" extra
 * (0 when absent), and the request is made once in onCreate with an empty recordId. The request
 * sends the signed-in user's cached credentials and the other user's id. A successful reply's
 * "data" is only written to the log; failures show a network toast.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.OtherAttentionBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.utils.Unit_pxRodp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @description 查看被关注者对 其他用户的关注列表 
 */
public class OtherAttentionActivity extends Activity implements View.OnClickListener {

	private String getOnePageFollowUserOtherUrl = "http://203.0.113.10:8080/photoset/Personal/getOnePageFollowUserOther";

	private Intent intent;
	private Unit_pxRodp pxRodp;
	private OtherAttentionBean attentionBean;
	private long OtherID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pxRodp = new Unit_pxRodp(this);
		setContentView(R.layout.otherfans_layout);
		// 取出 查看的其他用户的ID
		OtherID = getIntent().getLongExtra("OtherID", 0L);

		getOnePageFollowUserOther(OtherID, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.atention_back:
			finish();
			break;
		}
	}

	/**
	 * 执行获取其他用户的关注列表
	 */
	private void getOnePageFollowUserOther(long otherUserId, String recordId) {
		RequestParams requestParams = new RequestParams();
		// Session values come from the app-wide cache under MD5-hashed keys "userId" and
		// "randomStr".
		requestParams
				.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		requestParams.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		requestParams.put("otherUserId", otherUserId);
		requestParams.put("recordId", recordId);

		// Sent as a GET; recordId is passed through as given, empty on the call from onCreate.
		HttpUtil.get(getOnePageFollowUserOtherUrl, requestParams,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(OtherAttentionActivity.this, "请求失败，请查看网络",
								2000).show();
					};

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// When status is true the list data is only logged; nothing is shown on
						// screen.
						if (response.optBoolean("status")) {
							// 取到要的关注列表的数据
							Log.i("attentionBean ===============", response.optString("data"));
						}
					};
				});
	}

}
