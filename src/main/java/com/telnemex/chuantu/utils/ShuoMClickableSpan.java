/*
 * A clickable text span for a mentioned user. It draws the text in a fixed dark blue, and a tap
 * opens OtherDataActivity with the id of the i-th entry of atUserList passed as the "OtherID"
 * extra.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.bean.PagerBean;

import java.util.List;

public class ShuoMClickableSpan extends ClickableSpan {
	List<PagerBean.CommentListBean.AtUserList> atUserList;
	int i;
	Context context;

	public ShuoMClickableSpan(List<PagerBean.CommentListBean.AtUserList> atUserList, Context context,int i) {
		super();
		this.atUserList = atUserList;
		this.i=i;
		this.context = context;
	}


	@Override  
	public void updateDrawState(TextPaint ds) {
		// Sets only the colour and does not call super, so the underline that ClickableSpan draws
		// by default is not applied.
		ds.setColor(Color.rgb(0, 86, 136));
	}

	@Override  
	public void onClick(View widget) {  
	    Intent intent = new Intent(context,OtherDataActivity.class);
		// i must be a valid index into atUserList, otherwise get throws.
		intent.putExtra("OtherID",atUserList.get(i).getUserId());

			context.startActivity(intent);

	}

}
