/*
 * Edits the user's introduction: the text passed in as "introduction" fills the edit box with the
 * cursor at its end, and save returns the edited text under "data" with RESULT_OK. Back finishes
 * with no result, which the caller ignores because it only acts on RESULT_OK.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnemex.chuantu.R;

/**
 * @description 个人信息个性签名界面
 */
public class MeDataIntroductionActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout medataintroduction_back;
	private TextView medataintroduction_save;
	private EditText medataintroduction_edit;
	private Intent intent;
	private String introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medataintroduction_layout);
		// 取出数据
		introduction = getIntent().getStringExtra("introduction");
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		medataintroduction_back.setOnClickListener(this);
		medataintroduction_save.setOnClickListener(this);
		if (introduction != null || "" != introduction) {
			medataintroduction_edit.setText(introduction);
			// Moves the cursor after the last character so typing continues the existing text.
			medataintroduction_edit
					.setSelection(medataintroduction_edit.length());
		}

	}

	private void FindView() {
		medataintroduction_back = (LinearLayout) findViewById(R.id.medataintroduction_back);
		medataintroduction_save = (TextView) findViewById(R.id.medataintroduction_save);
		medataintroduction_edit = (EditText) findViewById(R.id.medataintroduction_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medataintroduction_back:
			finish();
			break;
		case R.id.medataintroduction_save:
			intent = new Intent();
			// Empty text is returned as an empty string, which the caller stores as is.
			intent.putExtra("data", medataintroduction_edit.getText()
					.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}
