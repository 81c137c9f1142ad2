/*
 * A LinearLayoutManager that only forwards the context to the default constructor and adds no
 * behaviour of its own.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 发布页已选照片横条的布局管理器（高度随内容）
 */
public class MyLayoutManager extends LinearLayoutManager {

	public MyLayoutManager(Context context) {
		super(context);
	}
}
