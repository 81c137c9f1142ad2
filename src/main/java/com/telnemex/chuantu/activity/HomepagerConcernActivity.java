/*
 * Shows a "following" list screen whose back button finishes the activity. The adapter is set once
 * in ViewSet and reports a fixed number of rows. Each row inflates the item layout and looks up
 * its views, and the adapter sets no text or images on them.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.mview.CircleImageView;

//主页-关注部分
public class HomepagerConcernActivity extends Activity implements View.OnClickListener{
	//声明返回按钮、PullToRefreshListView
	private LinearLayout homepagerconcern_back;
	private PullToRefreshListView homepagerconcern_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepagerconcern_layout);
		FindView();
		ViewSet();
	}
	private void ViewSet() {
		homepagerconcern_back.setOnClickListener(this);
		// A new adapter is attached on every create; it holds no data list.
		homepagerconcern_listview.setAdapter(new MAdapter());
	}
	private void FindView() {
		homepagerconcern_back=(LinearLayout) findViewById(R.id.homepagerconcern_back);
		homepagerconcern_listview=(PullToRefreshListView) findViewById(R.id.homepagerconcern_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagerconcern_back:
			finish();
			break;
		default:
			break;
		}
	}
	private class MAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is a constant ten, whatever the data.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates and caches view lookups only for new rows; recycled rows reuse the holder
			// from their tag.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(HomepagerConcernActivity.this, R.layout.homepagerconcern_item_layout, null);
				vh.headimage=(CircleImageView) convertView.findViewById(R.id.headimage);
				vh.name=(TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		private class ViewHolder{
			private CircleImageView headimage;
			private TextView name;
		}
		
	}
}
