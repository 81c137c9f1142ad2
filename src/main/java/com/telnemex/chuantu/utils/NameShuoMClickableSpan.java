/*
 * A ClickableSpan that, when its id is set, starts OtherDataActivity through the stored Context
 * and passes the Long id as the extra "OtherID".
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telnemex.chuantu.activity.OtherDataActivity;

/**
 * 处理点击用户昵称跳转到用户资料Activity 当用户id为空则点击识别为无效
 */

public class NameShuoMClickableSpan extends ClickableSpan {

	private Long id;
	private Context context;

	public NameShuoMClickableSpan(Context context, Long id) {
		this.id = id;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Skips super's link styling, so the text takes this fixed color and the span adds no
		// underline.
		ds.setColor(Color.rgb(0, 86, 136));
	}

	@Override
	public void onClick(View arg0) {
		if (id != null) {
			Intent intent = new Intent(context, OtherDataActivity.class);
			intent.putExtra("OtherID", id);
			context.startActivity(intent);
		}
	}
}
