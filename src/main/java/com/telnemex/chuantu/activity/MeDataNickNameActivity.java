/*
 * Edits the nickname: the value passed in as "nickName" fills the edit box with the cursor at its
 * end. Save rejects an empty name and one fixed reserved name with a toast and keeps the screen
 * open. A valid name is returned under "data" with RESULT_OK, while back finishes without a
 * result.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnemex.chuantu.R;

/**
 * @description 个人信息姓名界面
 */
public class MeDataNickNameActivity extends Activity implements View.OnClickListener {

	private LinearLayout medatanickname_back;
	private TextView medatanickname_save;
	private Intent intent;
	private String nickName;
	private EditText medatanickname_edittext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medatanickname_layout);
		nickName = getIntent().getStringExtra("nickName");
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		medatanickname_back.setOnClickListener(this);
		medatanickname_save.setOnClickListener(this);
		if (nickName != null || "" != nickName) {
			medatanickname_edittext.setText(nickName);
			// Cursor goes after the last character of the prefilled name.
			medatanickname_edittext.setSelection(medatanickname_edittext
					.length());
		}
	}

	private void FindView() {
		medatanickname_back = (LinearLayout) findViewById(R.id.medatanickname_back);
		medatanickname_edittext = (EditText) findViewById(R.id.medatanickname_edittext);
		medatanickname_save = (TextView) findViewById(R.id.medatanickname_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medatanickname_back:
			finish();
			break;
		case R.id.medatanickname_save:
			if (medatanickname_edittext.getText().toString().equals(null)
					|| medatanickname_edittext.getText().toString().equals("")) {
				Toast.makeText(MeDataNickNameActivity.this, "用户名不能为空", 2000)
						.show();
			} else {
				if (medatanickname_edittext.getText().toString()
						.equals("串串小助手")) {
					Toast.makeText(MeDataNickNameActivity.this,
							"用户名不能是串串小助手", 2000).show();
				} else {
					intent = new Intent();
					intent.putExtra("data", medatanickname_edittext.getText()
							.toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}

}
