// Stand-in for Android-PullToRefresh's PullToRefreshListView: a real ListView with exactly one header row (the refresh indicator), plus this copy's getLV().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	// 头部的"正在刷新..."，由 createRefreshableView 创建（父类构造时），故不能有初值
	private TextView mHeaderText;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		FrameLayout header = new FrameLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setText("正在刷新...");
		mHeaderText.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mHeaderText.setPadding(0, padding, 0, padding);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected void onRefreshing(Mode mode) {
		// Only a pull from the start shows an indicator; the library also shows a footer loading
		// view for a pull from the end, which has no view here.
		if (mode == Mode.PULL_FROM_START) {
			mHeaderText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onReset() {
		mHeaderText.setVisibility(View.GONE);
	}

	public ListView getLV() {
		return getRefreshableView();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
