/*
 * Lets the user pick who can see a picture and, for the invite-only choice, which friends are
 * invited. It then hands the choice back to the screen that started it. The code sits in
 * Jurisdiction, and the invited friends are kept twice: as the list inside the grid's HAdapter and
 * as a comma-separated id string in invitedUserIdStr. Both are seeded from the incoming "bundle"
 * extra, rebuilt whenever the friend-picking screen returns, and sent back together on confirm.
 * The friend-picking screen is opened with its list under "Bundle", while the result to the caller
 * uses "bundle".
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicJurisdictionActivity extends Activity implements View.OnClickListener {
	private LinearLayout picjurisdiction_back;
	private LinearLayout picjurisdiction_public;
	private LinearLayout picjurisdiction_concern;
	private LinearLayout picjurisdiction_invite;
	private ImageView picjurisdiction_publicimage;
	private ImageView picjurisdiction_concernimage;
	private ImageView picjurisdiction_inviteimage;
	private LinearLayout picjurisdiction_invitefriend;
	private MGridView picjurisdiction_hlistview;
	private TextView confirm;
	private List<InviteFriendsBean> data;
	private HAdapter adapter;
	private Intent intent;
	/**
	 * Request code that onActivityResult uses to recognise the reply from the friend-picking
	 * screen.
	 */
	private static final int INVITEFRIENDS = 200;
	/**
	 * Ids of the invited friends joined by commas, e.g. "5,9". It is null or empty when no friend
	 * is chosen, and confirm checks this when the code is 3.
	 */
	private String invitedUserIdStr;
	private Unit_pxRodp pxRodp;
	/**
	 * Besides 1 to 3, it holds -1 when the caller passed no "Jurisdiction" extra.
	 */
	private int Jurisdiction;//1代表公开 2代表关注的粉丝可见  3代表特邀好友可见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picjurisdiction_layout);
		Jurisdiction=getIntent().getIntExtra("Jurisdiction", -1);
		if(getIntent().getBundleExtra("bundle")!=null){
			// The caller's list of already invited friends; it later becomes the backing list of
			// the grid's adapter.
			data=(List<InviteFriendsBean>)getIntent().getBundleExtra("bundle").getSerializable("data");
			for(int i=0;i<data.size();i++){
				// The first id gets no leading comma; for ids 5 then 9 this gives "5", then "5,9".
				invitedUserIdStr=(i==0?"":invitedUserIdStr+",")+data.get(i).getId();
			}
		}
		// Views must be looked up before ViewSet, which attaches listeners to them and fills them.
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		picjurisdiction_back.setOnClickListener(this);
		picjurisdiction_public.setOnClickListener(this);
		picjurisdiction_concern.setOnClickListener(this);
		picjurisdiction_invite.setOnClickListener(this);
		picjurisdiction_invitefriend.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// Marks the starting choice; -1 also shows the public tick but leaves Jurisdiction at -1.
		setJurisdiction(Jurisdiction);
		if(data==null){
			// An empty list keeps getCount and the size checks in the click handlers away from
			// null.
			data=new ArrayList<InviteFriendsBean>();
		}
		adapter=new HAdapter(data);
		picjurisdiction_hlistview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picjurisdiction_hlistview.setAdapter(adapter);
		picjurisdiction_hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Tapping any friend in the grid opens the same friend-picking screen as the
				// invite-friend row, passing the current list so it can be edited.
				intent=new Intent(PicJurisdictionActivity.this, InviteFriendsActivity.class);
				if(adapter.getData().size()!=0){
					Bundle bundle=new Bundle();
					bundle.putSerializable("data", (Serializable)adapter.getData());
					intent.putExtra("Bundle", bundle);
				}
				startActivityForResult(intent, INVITEFRIENDS);
			}
		});
	}

	private void FindView() {
		picjurisdiction_back=(LinearLayout)findViewById(R.id.picjurisdiction_back);
		picjurisdiction_public=(LinearLayout)findViewById(R.id.picjurisdiction_public);
		picjurisdiction_concern=(LinearLayout)findViewById(R.id.picjurisdiction_concern);
		picjurisdiction_invite=(LinearLayout)findViewById(R.id.picjurisdiction_invite);
		picjurisdiction_publicimage=(ImageView)findViewById(R.id.picjurisdiction_publicimage);
		picjurisdiction_concernimage=(ImageView)findViewById(R.id.picjurisdiction_concernimage);
		picjurisdiction_inviteimage=(ImageView)findViewById(R.id.picjurisdiction_inviteimage);
		picjurisdiction_invitefriend=(LinearLayout)findViewById(R.id.picjurisdiction_invitefriend);
		picjurisdiction_hlistview=(MGridView)findViewById(R.id.picjurisdiction_hlistview);
		confirm=(TextView)findViewById(R.id.confirm);
	}

	/**
	 * Hides all three ticks, then shows the one for the given code and stores that code; a value
	 * outside -1 to 3 leaves every tick hidden and Jurisdiction unchanged.
	 */
	private void setJurisdiction(int position){
		picjurisdiction_publicimage.setVisibility(View.INVISIBLE);
		picjurisdiction_concernimage.setVisibility(View.INVISIBLE);
		picjurisdiction_inviteimage.setVisibility(View.INVISIBLE);
		switch (position) {
		case -1://公开
			picjurisdiction_publicimage.setVisibility(View.VISIBLE);
			break;
		case 1://公开
			picjurisdiction_publicimage.setVisibility(View.VISIBLE);
			Jurisdiction=1;
			break;
		case 2://关注的粉丝可见 
			picjurisdiction_concernimage.setVisibility(View.VISIBLE);
			Jurisdiction=2;
			break;
		case 3://特邀好友可见
			picjurisdiction_inviteimage.setVisibility(View.VISIBLE);
			Jurisdiction=3;
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picjurisdiction_back:
			finish();
			break;
		case R.id.confirm:
			//验证是否选择好友
			if(Jurisdiction==3){
				if(invitedUserIdStr==null||invitedUserIdStr.equals("")){
					Toast.makeText(PicJurisdictionActivity.this, "请选择邀请的朋友...", 2000).show();
					break;
				}
				intent=new Intent();
				intent.putExtra("Jurisdiction", Jurisdiction);
				intent.putExtra("invitedUserIdStr", invitedUserIdStr);
				Bundle bundle=new Bundle();
				bundle.putSerializable("data",(Serializable)adapter.getData());
				intent.putExtra("bundle", bundle);
				setResult(RESULT_OK,intent);
				finish();
			}else {
				// Every other code, -1 included, is returned with the current friend list but
				// without an id string.
				intent=new Intent();
				intent.putExtra("Jurisdiction", Jurisdiction);
				Bundle bundle=new Bundle();
				bundle.putSerializable("data", (Serializable)adapter.getData());
				intent.putExtra("bundle", bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		case R.id.picjurisdiction_public://公开
			// While the code is still -1 the public tick is already shown, so this tap changes
			// nothing and confirm reports -1.
			if(Jurisdiction!=-1){
				if(Jurisdiction!=1){
					setJurisdiction(1);					
				}
			}
			break;
		case R.id.picjurisdiction_concern://关注的粉丝可见
			if(Jurisdiction!=2){
				setJurisdiction(2);
			}				
			break;
		case R.id.picjurisdiction_invite://特邀好友可见
			if(Jurisdiction!=3){
				setJurisdiction(3);
			}
			break;
		case R.id.picjurisdiction_invitefriend:
			intent=new Intent(PicJurisdictionActivity.this, InviteFriendsActivity.class);
			if(adapter.getData().size()!=0){
				Bundle bundle=new Bundle();
				bundle.putSerializable("data", (Serializable)adapter.getData());
				intent.putExtra("Bundle", bundle);
			}
			startActivityForResult(intent, INVITEFRIENDS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case INVITEFRIENDS:
				// If the reply carries no "Bundle" extra, the grid and the id string keep their
				// previous values.
				Bundle bundle=data.getBundleExtra("Bundle");
				if(bundle!=null){
					List<InviteFriendsBean> showData=(List<InviteFriendsBean>) bundle.getSerializable("data");
					if(showData.size()==0){
						// An empty reply clears every invitation, so a later confirm with code 3
						// is refused.
						invitedUserIdStr=null;
						// A new adapter replaces the old one, so getData from now on returns the
						// returned list.
						adapter=new HAdapter(showData);
						picjurisdiction_hlistview.setAdapter(adapter);
					}else {
						adapter=new HAdapter(showData);
						picjurisdiction_hlistview.setAdapter(adapter);
						//拼接被邀请好友的id，以逗号分隔
						for(int i=0;i<showData.size();i++){
							if(i==0){
								invitedUserIdStr=showData.get(i).getId()+"";
							}else {
								invitedUserIdStr=invitedUserIdStr+","+showData.get(i).getId();
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Grid adapter over the invited friends; its list is the one that confirm and the item click
	 * pass on.
	 */
	private class HAdapter extends BaseAdapter{
		private List<InviteFriendsBean> data;
		public HAdapter(List<InviteFriendsBean> data) {
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		public List<InviteFriendsBean> getData() {
			return data;
		}
		public void addData(InviteFriendsBean bean) {
			data.add(bean);
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the position rather than the bean; nothing in this class reads items through
			// it.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(PicJurisdictionActivity.this, R.layout.invitefriends_item_layout, null);
				vh.image=(CircleImageView)convertView.findViewById(R.id.invitefriends_image);
				vh.vlogo=(ImageView)convertView.findViewById(R.id.vlogo);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder)convertView.getTag();
			}
			// An id of -1 shows the vlogo badge on that friend's avatar.
			if(data.get(position).getId()==-1){
				vh.vlogo.setVisibility(View.VISIBLE);
			}else {
				vh.vlogo.setVisibility(View.INVISIBLE);
			}
			// Avatars are cropped to 60x60, and the default image shows while loading and on
			// failure.
			Picasso.with(PicJurisdictionActivity.this).load(data.get(position).getHeadImage())
			.centerCrop().resize(60, 60)
			.error(R.drawable.default_image)
			.placeholder(R.drawable.default_image)
			.into(vh.image);
			return convertView;
		}

		private class ViewHolder{
			CircleImageView image;
			ImageView vlogo;
		}
	}
}
