/*
 * Converts dp to pixels using the context's display density.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;

/**
 * dp 转 px
 */
public class Unit_pxRodp {
	private Context context;

	public Unit_pxRodp(Context context) {
		this.context = context;
	}

	public int pxRodp(int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: at density 1.5, 15 dp becomes 23 px.
		return (int) (dp * scale + 0.5f);
	}
}
