/*
 * Creates a centered loading dialog with an optional message and leaves it to the caller to show
 * and dismiss it.
 */
package com.telnemex.chuantu.mdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telnemex.chuantu.R;

/**
 * 加载中的转圈对话框
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建对话框（只创建，不显示，调用者自己 show()）
	 * 
	 * @param context 上下文
	 * @param message 提示文字
	 * @param cancelable 是否能按返回键取消
	 * @param cancelListener 取消时的监听
	 */
	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.MyDialog);
		dialog.setContentView(R.layout.progress_custom);
		TextView txt = (TextView) dialog.findViewById(R.id.message);
		// A null or empty message hides the text view, so nothing is displayed for it.
		if (message == null || message.length() == 0) {
			txt.setVisibility(View.GONE);
		} else {
			txt.setText(message);
		}
		dialog.setCancelable(cancelable);
		// Touches outside never cancel the dialog. Only the back key can, and only when cancelable
		// is true, which then calls cancelListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}
}
