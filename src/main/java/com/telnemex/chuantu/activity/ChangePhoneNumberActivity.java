/*
 * Starts a phone-number change. The new number and the current password are checked locally, then
 * an SMS code is requested for the new number. Cached values are read through ACache under keys
 * that are themselves MD5 hashes of plain names. The password is compared as an MD5 hash against
 * the cached one. Only when the server reports a true status does the flow move to
 * PhoneNumberVerification. A single CustomProgress field is shared by onCreate, the click handler,
 * every response callback and onDestroy. Each path that dismisses it also sets it to null, so the
 * next request builds a fresh one.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.utils.ContactListData;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * > : 更换手机号码
 */
public class ChangePhoneNumberActivity extends Activity implements View.OnClickListener {
    /* > : 返回 */
    private LinearLayout changephonenumber_back;
    /* > : 下一步 */
    private Button changephonenumber_next;
    /* > : 新的手机号码 */
    private EditText changephonenumber_phonenumber_text;
    /* > : 密码 */
    private EditText changephonenumber_password_text;
    /* > : 跳转 */
    private Intent intent;
    /* > : 提示 */
    private CustomProgress progress;
    /* > : 获取验证码 */
    private String getSMSCodeUrl = "http://203.0.113.10:8080/photoset/Personal/getSMSCode";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changephonenumber_layout);
        // The dialog is created and shown as soon as the screen opens.
        progress = CustomProgress.show(ChangePhoneNumberActivity.this, "请稍等...", false, null);
        FindView();
        ViewSet();
    }

    private void ViewSet() {
        changephonenumber_next.setOnClickListener(this);
        changephonenumber_back.setOnClickListener(this);
    }

    private void FindView() {
        changephonenumber_next = (Button) findViewById(R.id.changephonenumber_next);
        changephonenumber_back = (LinearLayout) findViewById(R.id.changephonenumber_back);
        changephonenumber_phonenumber_text = (EditText) findViewById(R.id.changephonenumber_phonenumber_text);
        changephonenumber_password_text = (EditText) findViewById(R.id.changephonenumber_password_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changephonenumber_back:
                this.finish();
                break;
            // Three checks run in order: the number's format, the password hash against the cached
            // hash, and that the number differs from the cached mobile. Only when all three pass
            // is a request sent.
            case R.id.changephonenumber_next:
                /* > : 判断手机号码是否正确 */
                if (ContactListData.isMobileNO(changephonenumber_phonenumber_text.getText().toString().trim())) {
                    /* > : 判断密码是否正确 */
                        if (MD5.md5(changephonenumber_password_text.getText().toString()).equals(ACache.get(this).getAsString(MD5.md5("password")))) {
                        /* > : 判断新的手机号码是否相同 */
                        if (changephonenumber_phonenumber_text.getText().toString().trim().equals(ACache.get(this).getAsString(MD5.md5("mobile")))) {
                            Toast.makeText(getApplicationContext(), "更改的手机号码不能跟原来的手机号码相同", 2000).show();
                        } else {
                            // A dismissed dialog was set to null by an earlier callback, so it is
                            // rebuilt here before being shown again.
                            if (progress == null) {
                                progress = CustomProgress.show(ChangePhoneNumberActivity.this, "请稍等...", false, null);
                            }
                            progress.show();
                            // The same trimmed text that passed validation is sent. Whitespace
                            // typed around the number is never submitted.
                            getSMSCode(changephonenumber_phonenumber_text.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "密码不正确", 2000).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请正确填写手机号码", 2000).show();
                }
                break;
        }
    }

    /**
     * > : 获取验证码
     * @param mobile
     */
    private void getSMSCode(final String mobile) {
        RequestParams params = new RequestParams();
        // randomStr and userId come from the cache under hashed keys.
        params.put("randomStr",ACache.get(this).getAsString(MD5.md5("randomStr")));
        // Long.parseLong throws NumberFormatException if the cached userId is absent or not
        // numeric. The request would then never be sent.
        params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))) );
        // Sends registered as false alongside the new mobile number.
        params.put("registered", false);
        params.put("mobile", mobile);
        // Both onFailure overloads are overridden because the handler uses one when the error body
        // parses as JSON and the other when it is plain text. Both show the same toast and close
        // the dialog.
        HttpUtil.post(getSMSCodeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ChangePhoneNumberActivity.this, "请求失败，请查看网络", 2000).show();
                // The dialog is dismissed and nulled only while it is showing. A dialog that is
                // already hidden keeps its reference.
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                        progress = null;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(ChangePhoneNumberActivity.this, "请求失败，请查看网络", 2000).show();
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

                // optBoolean yields false when "status" is missing or not a boolean, so such a
                // reply takes the error branch.
                if (response.optBoolean("status")) {
                    // This screen is not finished, so backing out of verification returns here
                    // with the fields still filled in.
                    intent = new Intent(ChangePhoneNumberActivity.this, PhoneNumberVerification.class);
                    intent.putExtra("mobile",mobile);
                    // The verification screen receives UITYPE 2 together with the new number.
                    intent.putExtra("UITYPE",2);
                    startActivity(intent);
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            progress = null;
                        }
                    }
                } else {
                    // The server's "message" is shown as is. optString gives "" when the key is
                    // missing.
                    Toast.makeText(ChangePhoneNumberActivity.this, response.optString("message"), 2000).show();
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            progress = null;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed on destroy so it does not outlive the activity's window.
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        }
    }

}
