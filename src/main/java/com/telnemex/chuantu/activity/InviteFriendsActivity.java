/*
 * Lets the user pick friends to invite from two tabs. Each tab is a fragment that reports every
 * pick back through the CallFansAdd and CallAttentionAdd callbacks. All picks land in one shared
 * list, which HAdapter shows as a horizontal strip of avatars with a count label beside it. The
 * list arrives in the launching Intent under the "Bundle" extra's "data" key. It is sent back in
 * the same shape with RESULT_OK when the finish button is pressed, so a caller can reopen the
 * screen with its earlier choices. Both fragments are added once in onCreate and afterwards only
 * hidden or shown, which keeps each tab's state while switching.
 */
package com.telnemex.chuantu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.fragment.InviteAttentionFragment;
import com.telnemex.chuantu.fragment.InviteFansFragment;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友界面
 */
public class InviteFriendsActivity extends FragmentActivity implements View.OnClickListener,InviteFansFragment.CallAddFansData,InviteAttentionFragment.CallAddAttentionData {

	private LinearLayout invitefriends_cancel,invite_friends_finishbutton;
	private HorizontalListView invitefriends_horizontallist;
	private Button invite_friends_attentionbutton,invite_friends_fansbutton;
	private HAdapter adapter;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private InviteAttentionFragment inviteAttentionFragment;
	private InviteFansFragment inviteFansFragment;
	/**
	 * The fragment now visible; switchContent hides it before showing the next one, then records
	 * the next one here.
	 */
	private Fragment mContent;
	//当前fragment的类型
	private int SHOWTYPE;
	//接收传来的已选择数据
	private List<InviteFriendsBean> selectFriendsData;
	//选择的数量
	private TextView invitefriends_horizontallist_cout;
	
	private Intent intent;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 两个碎片每次都在下面重新添加，不恢复重建前的，免得叠在一起
		super.onCreate(null);
		setContentView(R.layout.invitefriends_layout);
		
		// A missing bundle means nothing was picked yet, so the selection starts empty. Otherwise
		// the caller's list is used as is. The adapter is given this same list object, so
		// adapter.getData() and selectFriendsData always hold the same entries.
		Bundle bundle = getIntent().getBundleExtra("Bundle");
		if (bundle == null) {
			selectFriendsData = new ArrayList<InviteFriendsBean>();
		}else {
			selectFriendsData = (List<InviteFriendsBean>) getIntent().getBundleExtra("Bundle").get("data");
		}
		
		adapter = new HAdapter(selectFriendsData);
		newFragment();
		// 1 marks the attention tab and 2 the fans tab; onClick compares against this value to
		// ignore taps on the tab already shown.
		SHOWTYPE = 1;
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Both fragments are added in one transaction and the fans one is hidden. The attention
		// tab therefore appears first, and later switches never need to add either fragment again.
		fragmentTransaction.add(R.id.invitefriends_framelayout, inviteAttentionFragment);
		fragmentTransaction.add(R.id.invitefriends_framelayout, inviteFansFragment);
		
		fragmentTransaction.hide(inviteFansFragment);
		
		fragmentTransaction.commit();
		mContent = inviteAttentionFragment;
		
		
		// FindView must run before ViewSet, because ViewSet dereferences every field that FindView
		// fills.
		FindView();
		ViewSet();
	}

	private void newFragment() {
		inviteAttentionFragment = new InviteAttentionFragment();
		inviteFansFragment = new InviteFansFragment();	
	}
	
	/**
	 * Does nothing when the target is already current. Otherwise it hides the current fragment and
	 * shows the target, adding it to the frame layout first if it was never added. It then records
	 * the target as current.
	 */
	public void switchContent(Fragment to)
	{
		if (mContent != to) {
            fragmentTransaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) 
            {
            	// 先判断是否被add过
            	// 隐藏当前的fragment，add下一个到Activity中  
            	fragmentTransaction.hide(mContent).add(R.id.invitefriends_framelayout, to).commit(); 
            	
            }else
            {
            	// 隐藏当前的fragment，显示下一个  
            	fragmentTransaction.hide(mContent).show(to).commit(); 
            }
            mContent = to;
        }
	}
	
	
	private void ViewSet() {
		invitefriends_cancel.setOnClickListener(this);
		invite_friends_attentionbutton.setOnClickListener(this);
		invite_friends_fansbutton.setOnClickListener(this);
		invitefriends_horizontallist.setAdapter(adapter);
		invite_friends_finishbutton.setOnClickListener(this);
		// When nothing was passed in, the count label keeps its layout default; it is only filled
		// when the caller's selection is non-empty.
		if (adapter != null && adapter.getData().size() != 0) {
			invitefriends_horizontallist_cout.setText(""+selectFriendsData.size());
		}
		
	}
	public int  getSelectDataSize(){
		return adapter.getData().size();
	}
	/**
	 * 获取已选中数据的id
	 */
	public List<Long> getSelectDataIds(){
		// Ids are copied in selection order into a new list built on each call.
		List<Long> listId = new ArrayList<Long>();
		for (int i = 0; i < adapter.getData().size(); i++) {
			listId.add(adapter.getData().get(i).getId());
		}
		return listId;
	}
	
	
	private void FindView() {
		invitefriends_cancel = (LinearLayout) findViewById(R.id.invitefriends_cancel);
		invitefriends_horizontallist = (HorizontalListView) findViewById(R.id.invitefriends_horizontallist);
		invite_friends_attentionbutton = (Button) findViewById(R.id.invite_friends_attentionbutton);
		invite_friends_fansbutton = (Button) findViewById(R.id.invite_friends_fansbutton);
		invitefriends_horizontallist_cout = (TextView) findViewById(R.id.invitefriends_horizontallist_cout);
		invite_friends_finishbutton = (LinearLayout) findViewById(R.id.invite_friends_finishbutton);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitefriends_cancel:
			finish();
			
			break;
		
		// Restyles the two buttons so the attention side looks selected and shows its fragment. It
		// then passes that fragment the ids of the current selection, since picks made on the fans
		// tab may have changed the list while it was hidden.
		case R.id.invite_friends_attentionbutton:
			if (SHOWTYPE != 1) {
				invite_friends_attentionbutton.setBackgroundResource(R.drawable.shape_button_solid_left);
				invite_friends_fansbutton.setBackgroundResource(R.drawable.shape_button_right);
				invite_friends_fansbutton.setTextColor(Color.rgb(255, 255, 255));
				invite_friends_attentionbutton.setTextColor(Color.rgb(42, 130, 176));
				SHOWTYPE = 1;
				switchContent(inviteAttentionFragment);
				inviteAttentionFragment.setAllSelectCount();
				inviteAttentionFragment.setSelectCount(getSelectDataIds());
			}
			break;
		// Mirror of the attention case for the fans tab: styles, SHOWTYPE 2, then the fragment
		// switch and the id refresh.
		case R.id.invite_friends_fansbutton:
			if (SHOWTYPE != 2) {
				invite_friends_attentionbutton.setBackgroundResource(R.drawable.shape_button_left);
				invite_friends_fansbutton.setBackgroundResource(R.drawable.shape_button_solid_right);
				invite_friends_attentionbutton.setTextColor(Color.rgb(255, 255, 255));
				invite_friends_fansbutton.setTextColor(Color.rgb(42, 130, 176));
				SHOWTYPE = 2;
				switchContent(inviteFansFragment);
				inviteFansFragment.setAllSelectCount();
				inviteFansFragment.setSelectCount(getSelectDataIds());
			}
			break;
		case R.id.invite_friends_finishbutton:
			
			// Sends the whole selection back in the same "Bundle"/"data" shape that onCreate
			// reads, so the result can be fed straight into the next launch.
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable)adapter.getData());
			intent.putExtra("Bundle", bundle);
			setResult(RESULT_OK,intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 回调接口
	 * 用于在选择好友时，对已选择的数据进行改变
	 */
	@Override
	public void CallFansAdd(InviteFriendsBean data,Boolean isAdd) {
		// Removal drops entries whose id equals the given bean's id. Afterwards it hides the count
		// when the list is empty, or shows the new size.
		if (!isAdd) {
			for (int i = 0; i < adapter.getData().size(); i++) {
				if (adapter.getData().get(i).getId() == data.getId()) {
					adapter.SetReMoveItem(i);
				}
			}
			if (adapter.getData().size() == 0) {
				invitefriends_horizontallist_cout.setVisibility(View.INVISIBLE);
			}else {
				invitefriends_horizontallist_cout.setVisibility(View.VISIBLE);
				invitefriends_horizontallist_cout.setText(""+adapter.getCount());
			}
			return;
		}
		// Adding appends with no id check, so the same bean passed twice appears twice in the
		// strip and in the count.
		adapter.addData(data);
		invitefriends_horizontallist_cout.setVisibility(View.VISIBLE);
		invitefriends_horizontallist_cout.setText(""+adapter.getCount());
	}
	/**
	 * 回调接口
	 * 用于在选择好友时，对已选择的数据进行改变
	 */
	@Override
	public void CallAttentionAdd(InviteFriendsBean data,Boolean isAdd) {
		// Same handling as CallFansAdd, for picks made on the attention tab.
		if (!isAdd) {
			for (int i = 0; i < adapter.getData().size(); i++) {
				if (adapter.getData().get(i).getId() == data.getId()) {
					adapter.SetReMoveItem(i);
				}
			}
			if (adapter.getData().size() == 0) {
				invitefriends_horizontallist_cout.setVisibility(View.INVISIBLE);
			}else {
				invitefriends_horizontallist_cout.setVisibility(View.VISIBLE);
				invitefriends_horizontallist_cout.setText(""+adapter.getCount());
			}
			return;
		}
		adapter.addData(data);
		invitefriends_horizontallist_cout.setVisibility(View.VISIBLE);
		invitefriends_horizontallist_cout.setText(""+adapter.getCount());
	}
	
	
	/**
	 * Adapter over the selection list. It holds the list the activity passed in, and calls
	 * notifyDataSetChanged after each add or removal so the strip redraws.
	 */
	private class HAdapter extends BaseAdapter {
		private List<InviteFriendsBean> data;
		
		public HAdapter(List<InviteFriendsBean> data) {
			this.data = data;
		}
		public void SetReMoveItem(int item){
			this.data.remove(item);
			Log.i("删除item", "true");
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return data.size();
		}
		
		public List<InviteFriendsBean> getData() {
			return data;
		}
		public void addData(InviteFriendsBean item){
			data.add(item);
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the position rather than the bean; getItemId does the same.
		 */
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
			// Rows are recycled through the ViewHolder, so the badge visibility and the image are
			// both set on every call. Skipping either branch would leave the previous row's state
			// on a reused view.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(InviteFriendsActivity.this, R.layout.invitefriends_item_layouts, null);
				vh.image = (CircleImageView) convertView.findViewById(R.id.invitefriends_image);
				vh.vlogo = (ImageView) convertView.findViewById(R.id.vlogo);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// An id of -1 shows the vlogo badge; any other id hides it.
			if (data.get(position).getId() == -1) {
				vh.vlogo.setVisibility(View.VISIBLE);
			}else {
				vh.vlogo.setVisibility(View.INVISIBLE);
			}
			
			// 加载网络图片
			if (data.get(position).getHeadImage() != null) {
				// Picasso fetches the head image, center-crops it to 80 by 80 and shows
				// default_image if loading fails.
				Picasso.with(InviteFriendsActivity.this).
				load(data.get(position).getHeadImage()).centerCrop().resize(80, 80).
				error(R.drawable.default_image).into(vh.image);
			}else {
				vh.image.setImageResource(R.drawable.default_image);
			}
			return convertView;
			
		}
		private class ViewHolder{
			CircleImageView image;
			ImageView vlogo;
		}
		
	}
	
	
	
	

}
