/*
 * Shows the users the current user follows, grouped under letter headings in an expandable list
 * with a letter strip beside it. onCreate registers a refresh receiver, binds the views, and calls
 * getFollowUser, whose HTTP callback parses the response "data" into an AttentionBean.
 * putTitleData flattens that bean into the parallel listTitle and itemData lists, and MAdapter
 * reads both lists by the same group position. A touch on a strip letter scrolls to that letter's
 * group and shows the letter in a popup. A broadcast with ACTION_INTENT_REFRESH either moves a
 * user under a new remark or removes them from the bean, then rebuilds the lists and the adapter
 * the same way a fresh load does.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.AttentionBean;
import com.telnemex.chuantu.bean.AttentionBean.AttentionU;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mview.AssortView;
import com.telnemex.chuantu.mview.AssortView.OnTouchAssortListener;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.SpellDateUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Owns the parsed follow list in attentionBean and the flattened listTitle and itemData views of
 * it. Every change to the data goes through putTitleData, then a new MAdapter, then re-expanding
 * every group.
 */
public class AttentionActivity extends Activity implements OnClickListener{


	private LinearLayout atention_back;
	private ExpandableListView attention_listview;
	/**
	 * Group headings, one per non-empty letter list plus "#" for the other list. Index i here
	 * always matches index i in itemData because putTitleData adds to both lists in the same step.
	 */
	private List<String> listTitle;
	/**
	 * Children of each group, holding whatever lists the bean's getters returned when putTitleData
	 * last ran. The adapter reads it on every call, so it must be replaced together with
	 * listTitle.
	 */
	private List<List<AttentionU>> itemData;
	/**
	 * Set only by a successful, non-"{}" response and then changed in place by reshreItem and
	 * deleteItem. It stays null before that, and the receiver's handlers dereference it.
	 */
	private AttentionBean attentionBean;
	/**
	 * Stays null until the first successful load, which is why the letter-strip listener checks
	 * for null before asking it for a group index.
	 */
	private MAdapter adapter;
	/**
	 * Endpoint that getFollowUser queries with the userId and randomStr parameters.
	 */
	private String getFollowUserUrl="http://203.0.113.10:8080/photoset/Personal/getFollowUser";
	private AssortView assortView;
	/**
	 * Gives the popup its size: pxRodp.pxRodp(80) becomes both the width and the height.
	 */
	private Unit_pxRodp pxRodp;
	/**
	 * A separate cache instance, keyed by the MD5 of "FollowUser", holding the square-cropped head
	 * bitmaps under the MD5 of each image URL. It is distinct from the default ACache.get(this)
	 * instance that getFollowUser reads credentials from.
	 */
	private ACache aCache;
	
	
	/**
	 * Always 1 in this class; passed on as the "from" extra when a row opens OtherDataActivity.
	 */
	private int from;
	/**
	 * setContentView has to run before FindView, because findViewById only finds views once the
	 * layout is set. FindView has to run before ViewSet and assortViewSet, which use the fields it
	 * fills. getFollowUser only starts an asynchronous request, so assortViewSet runs while
	 * adapter is still null. The receiver is registered first, so a refresh broadcast can arrive
	 * before any data has loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    from=1;
		registerMessageReceiver();
		pxRodp=new Unit_pxRodp(this);
		aCache =ACache.get(AttentionActivity.this,MD5.md5("FollowUser"));
		setContentView(R.layout.attention_layout);
		FindView();
		ViewSet();
		getFollowUser();
		assortViewSet();
		
	}
	
	
	
	
	
	/**
	 * Unregisters the receiver created by registerMessageReceiver in onCreate; the two calls are a
	 * pair, one for each instance of this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}





	/**
	 * Wires the back button to onClick and row taps to opening a profile screen.
	 */
	private void ViewSet() {
		atention_back.setOnClickListener(this);
		attention_listview.setOnChildClickListener(new OnChildClickListener() {
			
			// Picks the label to pass on: the remark when it is neither null nor empty, otherwise
			// the nickname. For example, remark "" with nickname "Lin" sends "Lin". Returning true
			// marks the click as handled.
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				String nikeName;
				if(itemData.get(groupPosition).get(childPosition).getRemark()==null||itemData.get(groupPosition).get(childPosition).getRemark().equals("")){
				   nikeName=itemData.get(groupPosition).get(childPosition).getNickName();
				}else{
					nikeName=itemData.get(groupPosition).get(childPosition).getRemark();
				}
				
				// The shared intent field is reassigned on each tap and carries the user's id, the
				// chosen name, the head image URL and the from value.
				intent = new Intent(AttentionActivity.this,OtherDataActivity.class);
				intent.putExtra("OtherID",itemData.get(groupPosition).get(childPosition).getId());
				intent.putExtra("nickName", nikeName);
				intent.putExtra("headImageUrl", itemData.get(groupPosition).get(childPosition).getHeadImageUrl());
				intent.putExtra("from", from);
				startActivity(intent);
				return true;
			}
		});
	}


	/**
	 * Looks up the three views this screen uses, from the layout set in onCreate.
	 */
	private void FindView() {
		atention_back=(LinearLayout) findViewById(R.id.atention_back);
		attention_listview=(ExpandableListView) findViewById(R.id.attention_listview);
		assortView=(AssortView) findViewById(R.id.attention_assortview);
		
	}


	private Intent intent;
	/**
	 * Only the back container is registered with this listener, so only its id finishes the
	 * activity; any other id falls through to the default case and is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.atention_back:
		      finish();
			break;

		default:
			break;
		}
		
	}
	
	
	



	/**
	 * Rebuilds both lists from scratch in a fixed order, A to Z and then "#", and skips empty
	 * letters. Group indices therefore do not match letter positions. If only B and D have users,
	 * listTitle is ["B","D"] and group 1 is D. The A–Z getters are dereferenced with size()
	 * directly, so each must return a non-null list. Only the other list is checked for null.
	 */
	private void putTitleData(AttentionBean attentionBean) {
		listTitle=new ArrayList<String>();
		itemData=new ArrayList<List<AttentionU>>();
		if(attentionBean.getA().size()!=0){
			listTitle.add("A");
			itemData.add(attentionBean.getA());
		}
		if(attentionBean.getB().size()!=0){
			listTitle.add("B");
			itemData.add(attentionBean.getB());
		}
		if(attentionBean.getC().size()!=0){
			listTitle.add("C");	
			itemData.add(attentionBean.getC());
		}
		if(attentionBean.getD().size()!=0){
			listTitle.add("D");		
			itemData.add(attentionBean.getD());
		}
		if(attentionBean.getE().size()!=0){
			listTitle.add("E");		
			itemData.add(attentionBean.getE());
		}
		if(attentionBean.getF().size()!=0){
			listTitle.add("F");		
			itemData.add(attentionBean.getF());
		}
		if(attentionBean.getG().size()!=0){
			listTitle.add("G");		
			itemData.add(attentionBean.getG());
		}
		if(attentionBean.getH().size()!=0){
			listTitle.add("H");		
			itemData.add(attentionBean.getH());
		}
		if(attentionBean.getI().size()!=0){
			listTitle.add("I");		
			itemData.add(attentionBean.getI());
		}
		if(attentionBean.getJ().size()!=0){
			listTitle.add("J");		
			itemData.add(attentionBean.getJ());
		}
		if(attentionBean.getK().size()!=0){
			listTitle.add("K");		
			itemData.add(attentionBean.getK());
		}
		if(attentionBean.getL().size()!=0){
			listTitle.add("L");		
			itemData.add(attentionBean.getL());
		}
		if(attentionBean.getM().size()!=0){
			listTitle.add("M");		
			itemData.add(attentionBean.getM());
		}
		if(attentionBean.getN().size()!=0){
			listTitle.add("N");		
			itemData.add(attentionBean.getN());
		}
		if(attentionBean.getO().size()!=0){
			listTitle.add("O");		
			itemData.add(attentionBean.getO());
		}
		if(attentionBean.getP().size()!=0){
			listTitle.add("P");		
			itemData.add(attentionBean.getP());
		}
		if(attentionBean.getQ().size()!=0){
			listTitle.add("Q");		
			itemData.add(attentionBean.getQ());
		}
		if(attentionBean.getR().size()!=0){
			listTitle.add("R");		
			itemData.add(attentionBean.getR());
		}
		if(attentionBean.getS().size()!=0){
			listTitle.add("S");		
			itemData.add(attentionBean.getS());
		}
		if(attentionBean.getT().size()!=0){
			listTitle.add("T");		
			itemData.add(attentionBean.getT());
		}
		if(attentionBean.getU().size()!=0){
			listTitle.add("U");		
			itemData.add(attentionBean.getU());
		}
		if(attentionBean.getV().size()!=0){
			listTitle.add("V");		
			itemData.add(attentionBean.getV());
		}
		if(attentionBean.getW().size()!=0){
			listTitle.add("W");		
			itemData.add(attentionBean.getW());
		}
		if(attentionBean.getX().size()!=0){
			listTitle.add("X");		
			itemData.add(attentionBean.getX());
		}
		if(attentionBean.getY().size()!=0){
			listTitle.add("Y");		
			itemData.add(attentionBean.getY());
		}
		if(attentionBean.getZ().size()!=0){
			listTitle.add("Z");		
			itemData.add(attentionBean.getZ());
		}
		// The other list can be null when the response lacks it; reshreItem creates it on demand.
		// The "#" group appears only when it exists and is non-empty.
		if(attentionBean.getOther()!=null&&attentionBean.getOther().size()!=0){
			listTitle.add("#");		
			itemData.add(attentionBean.getOther());
		}
	}

	/**
	 * Installs the letter-strip listener. Its single layout view and TextView are inflated once,
	 * when the listener is created, and reused by every popup it shows.
	 */
	private void assortViewSet() {
		assortView.setOnTouchAssortListener(new OnTouchAssortListener() {
			// Null means no popup is showing. It is set on the first touch and cleared when the
			// touch is released.
			PopupWindow popupWindow ;
			View layoutView=View.inflate(AttentionActivity.this, R.layout.alert_dialog_menu_layout, null);
			TextView text=(TextView) layoutView.findViewById(R.id.assort_center);
			
			//触摸到分类快捷键的时候，要显示出来,用popupWindow+TextView
			
			
			@Override
			public void onTouchAssortListener(String str) {
				//根据分类的绝对排序来判断出当前选中的是那个item
				int index=adapter==null?-1:adapter.getGroupSelse(str);
				//然后需要让ListView滚动到选中的组
				//要使用ListView的setSelectedGroup(int index)函数
				if(index!=-1){
					// Scrolls the list to the matched group. This runs on every touch callback,
					// before the popup logic, so dragging along the strip keeps the list in step.
					attention_listview.setSelectedGroup(index);
				}
					
				
				// While a popup is already showing, later touches only change its letter. A drag
				// therefore reuses one window instead of opening a new one for each letter.
				if(popupWindow!=null){
					text.setText(str);
					return;
				}
				// Creates a square, non-focusable popup, centred on the decor view, whose side is
				// the value pxRodp returns for 80.
				int pop_size=pxRodp.pxRodp(80);
				popupWindow=new PopupWindow(layoutView,pop_size, pop_size, false);
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				text.setText(str);
			}
			
			// Dismisses the popup when the touch ends and clears the field, so the next touch
			// creates a fresh window.
			@Override
			public void onTouchAssortUP() {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				popupWindow=null;	
			}
		});
	}

	
	
	/**
	 * Reads the stored userId and randomStr from the default cache under their MD5 keys and
	 * requests the follow list. Long.parseLong throws NumberFormatException when the stored id is
	 * missing or not numeric, so a saved login is a precondition for opening this screen.
	 */
	private void getFollowUser() {
		RequestParams params = new RequestParams();
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		HttpUtil.get(getFollowUserUrl, params, new JsonHttpResponseHandler() {
			// Shows a network-failure toast and leaves the list as it was: empty on first load,
			// since no adapter is set.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AttentionActivity.this, "请求失败，请查看网络", 2000).show();
			}

			
			
			// A "data" value of exactly "{}" means there is nothing to show: a toast appears and
			// adapter stays null. Otherwise the data is parsed, flattened, given a new adapter,
			// and every group is expanded.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				if(response.optString("data").equals("{}")){
					Toast.makeText(AttentionActivity.this, "暂无数据", 2000).show();
					return;
				}else{
					attentionBean=JSON.parseObject(response.optString("data"), AttentionBean.class);
					putTitleData(attentionBean);
					adapter=new MAdapter();
					attention_listview.setAdapter(adapter);
					int length=adapter.getGroupCount();
                    // Groups of an ExpandableListView start collapsed, and setting an adapter does
                    // not expand them, so each one is opened here. The same loop follows every
                    // later rebuild.
                    for(int i=0;i<length;i++){
                    	attention_listview.expandGroup(i);
                    }
				}
			}
		});
	}

	
	
	/**
	 * Reads listTitle and itemData from the outer activity on every call instead of keeping its
	 * own copy. The activity therefore swaps both lists before creating a new adapter, and never
	 * edits them while this adapter is showing.
	 */
	private class MAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return itemData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child position serves as its id. hasStableIds returns false, so these ids are
			// not expected to survive data changes.
			return childPosition;
		}

		/**
		 * Builds a row with a view holder kept in the view's tag, so a recycled convertView skips
		 * inflation and the findViewById lookups. Every field that varies is reset on each call,
		 * except where noted below.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder;
			if(convertView==null){
				childViewHolder=new ChildViewHolder();
				convertView=View.inflate(AttentionActivity.this, R.layout.homepagerconcern_item_layout, null);
				childViewHolder.headimage=(CircleImageView) convertView.findViewById(R.id.headimage);
				childViewHolder.name=(TextView) convertView.findViewById(R.id.name);
				childViewHolder.from=(TextView) convertView.findViewById(R.id.from);
				childViewHolder.vlogo=(ImageView) convertView.findViewById(R.id.vlogo);
			
				convertView.setTag(childViewHolder);
			}else{
				childViewHolder=(ChildViewHolder) convertView.getTag();
			}
			
			//设置V标识
			if(itemData.get(groupPosition).get(childPosition).getId()==-1){
				
				// The marker is shown only for an entry whose id is -1. INVISIBLE rather than GONE
				// keeps the row layout the same width either way.
				childViewHolder.vlogo.setVisibility(View.VISIBLE);
			}else{
				childViewHolder.vlogo.setVisibility(View.INVISIBLE);
			}
			
			
			// A cached square bitmap for this URL is shown directly. On a miss, Picasso loads the
			// URL through a CropSquareTransformation, which stores its result in aCache, so the
			// next bind of this row hits the cache.
			if(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()!=null){
				Bitmap bitmap=aCache.getAsBitmap(MD5.md5(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()));
				if(bitmap==null){
					
					// The adapter field is reassigned for each row on a cache miss. Each request
					// still keeps its own instance, holding the URL it must cache under.
					cropSquareTransformation=new CropSquareTransformation(itemData.get(groupPosition).get(childPosition).getHeadImageUrl());
					Picasso.with(AttentionActivity.this).load(itemData.get(groupPosition).get(childPosition).getHeadImageUrl()).transform(cropSquareTransformation)
					.centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(childViewHolder.headimage);
				}else{
					childViewHolder.headimage.setImageBitmap(bitmap);
				}
			}

			// Runs for every row whatever the branch above did. It loads the same URL into the
			// same ImageView, centre-cropped and resized to 80 by 80, with default_image as both
			// placeholder and error image.
			Picasso.with(AttentionActivity.this).load(itemData.get(groupPosition).get(childPosition).getHeadImageUrl())
			.centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(childViewHolder.headimage);
			//设置名字
			if(itemData.get(groupPosition).get(childPosition).getRemark()==null){
				// A null remark shows the nickname; any other remark, including an empty string,
				// is shown as it is.
				childViewHolder.name.setText(itemData.get(groupPosition).get(childPosition).getNickName());
			}else{
				childViewHolder.name.setText(itemData.get(groupPosition).get(childPosition).getRemark());
			}
			
			
			//设置来源
			if(itemData.get(groupPosition).get(childPosition).getFollowChannel()==null){
				// A null channel, 1 and 2 each set their own label. For any other value the
				// TextView is left untouched, so a recycled row keeps whatever label it had
				// before.
				childViewHolder.from.setText("串串关注");
			}else if(itemData.get(groupPosition).get(childPosition).getFollowChannel().shortValue()==1){
				childViewHolder.from.setText("通讯录好友");
			}else if(itemData.get(groupPosition).get(childPosition).getFollowChannel().shortValue()==2){
				childViewHolder.from.setText("微博好友");
			}
			
			
			return convertView;
		}
		
		
		/**
		 * Linear search for the heading equal to the touched letter. It returns 0 when nothing
		 * matches, never -1. For example, touching "Q" with no Q group selects group 0. The
		 * caller's -1 check only covers the case where adapter is still null.
		 */
		public int getGroupSelse(String str) {
			int groupIndex = 0;
			int length=listTitle.size();
			for (int i = 0; i < length; i++) {
				if(listTitle.get(i).equals(str)){
					groupIndex = i;
					break;
				}
			}
			return groupIndex;
		}
		
		
		/**
		 * Holds the four child views of a row so getChildView can reuse them through the view tag.
		 */
		private class ChildViewHolder{
			 CircleImageView headimage;
			 TextView name;
			 TextView from;
			 ImageView vlogo;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Size of the group's list at call time; it changes if the backing bean list is edited
			// in place.
			return itemData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the heading string, such as "B" or "#".
			return listTitle.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// One group per heading, and that equals itemData.size() because putTitleData fills
			// both lists together.
			return listTitle.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Same holder pattern as the child rows; each group header only shows its heading letter.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			if(convertView==null){
				convertView=View.inflate(AttentionActivity.this, R.layout.attentionitemtitle_layout, null);
				groupViewHolder=new GroupViewHolder();
				groupViewHolder.list_item__name=(TextView) convertView.findViewById(R.id.list_item__name);
				convertView.setTag(groupViewHolder);
			}else{
				groupViewHolder=(GroupViewHolder) convertView.getTag();
			}
			groupViewHolder.list_item__name.setText(listTitle.get(groupPosition));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * Holds the heading TextView of a group header for reuse through the tag.
		 */
		private class GroupViewHolder{
			TextView list_item__name;
		}
		
		//裁剪头像为正方形并缓存
		private CropSquareTransformation cropSquareTransformation;
		
		

		
		/**
		 * A Picasso transformation that crops the centre square of the loaded bitmap and writes
		 * the result into aCache as a side effect. The next bind can then use the cached bitmap
		 * and skip the download.
		 */
		public class CropSquareTransformation implements Transformation {
			private String imageUrl;
			/**
			 * imageUrl holds the head image URL passed in by getChildView, and its MD5 is the
			 * cache key.
			 */
			public CropSquareTransformation(String imageUrl){
				// Each instance is bound to one URL, because transform() only receives the bitmap
				// and needs the URL to build the cache key.
				this.imageUrl=imageUrl;
			}
		 /**
		  * The side is the shorter edge, and the offsets centre it. A 200x120 source gives size
		  * 120, x = (200-120)/2 = 40 and y = 0, so columns 40 to 159 are kept.
		  */
		 @Override public Bitmap transform(Bitmap source) {
		   int size = Math.min(source.getWidth(), source.getHeight());
		   int x = (source.getWidth() - size) / 2;
		   int y = (source.getHeight() - size) / 2;
		   Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
		   // Bitmap.createBitmap can return the source object itself, for example when the source
		   // is already square. Recycling it in that case would destroy the bitmap being returned,
		   // so the source is recycled only when a new bitmap was made.
		   if (result != source) {
		     source.recycle();
		   }
		   // Stores the cropped bitmap under the MD5 of this instance's URL, the key getChildView
		   // looks up before loading.
		   aCache.put(MD5.md5(imageUrl), result);
		   return result;
		   
		 }
		 
		 @Override 
		 public String key() {
		   return "square()";   
		 }
		}
		

	}
	
	
	
	//广播，用于刷新关注列表
	public static String ACTION_INTENT_REFRESH = "com.telnemex.chuantu.attentionrefresh";
	/**
	 * Created and registered in registerMessageReceiver, unregistered in onDestroy.
	 */
	private MessageReceiver mMessageReceiver;

	
	/**
	 * Registers a receiver for ACTION_INTENT_REFRESH, tied to this activity's context. It is
	 * called from onCreate before the layout is set.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_REFRESH);
		registerReceiver(mMessageReceiver, filter);
	}
	

	/**
	 * Applies changes made elsewhere to the loaded list without calling the server again. Both
	 * handled cases rely on attentionBean having been set by a successful load.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction() == ACTION_INTENT_REFRESH) {
				// Reads the extras "userId" (default 0), "remark", and "FollowType" (default 0). A
				// FollowType of 0 means removal. Any other FollowType with a non-null remark means
				// the user is moved under that remark. Any other FollowType with a null remark
				// changes nothing.
				long OtherID = intent.getLongExtra("userId", 0);
				String remark = intent.getStringExtra("remark");
				Short FollowType = intent.getShortExtra("FollowType", (short) 0);
				if(FollowType!=0){
				   if(remark!=null){
					   // Moves the user to the list for the new remark's first character, then
					   // rebuilds headings, adapter and expansion. A new adapter is created
					   // instead of notifying the old one, because putTitleData replaces both list
					   // objects.
					   reshreItem(OtherID,remark);
					     putTitleData(attentionBean);
					     adapter=new MAdapter();
						 attention_listview.setAdapter(adapter);
						 int length=adapter.getGroupCount();
		                    for(int i=0;i<length;i++){
		                    	attention_listview.expandGroup(i);
		                    }
				   }
				}else{
					// Removes the user, rebuilds the grouped view the same way, and then
					// broadcasts to MainActivity. Only this removal path sends that broadcast.
					deleteItem(OtherID);
					putTitleData(attentionBean);
					adapter=new MAdapter();
					attention_listview.setAdapter(adapter);
					int length=adapter.getGroupCount();
                    for(int i=0;i<length;i++){
                    	attention_listview.expandGroup(i);
                    }
                    sendAttentionRefresh(AttentionActivity.this);
				}
			}
		}
	}
	
	
	
	
	//发送可更新的广播
	private void sendAttentionRefresh(Context context){
		// Sends MainActivity.ACTION_INTENT_MEREFRESH with no extras; the broadcast goes through
		// this activity's own sendBroadcast.
		Intent mIntent=new Intent(MainActivity.ACTION_INTENT_MEREFRESH);
		sendBroadcast(mIntent);
	}
	
	
	
	
	//删除一个人
	private void deleteItem(long id){
		// Walks the 26 letter lists and then the other list, removing each entry whose id equals
		// the given id. The other list is only checked when it exists. For example, id 42 found in
		// the C list is removed from C, and the remaining lists are left as they were.
		for(int i=0;i<attentionBean.getA().size();i++){
			if(id==attentionBean.getA().get(i).getId()){
				attentionBean.getA().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getB().size();i++){
			if(id==attentionBean.getB().get(i).getId()){
				attentionBean.getB().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getC().size();i++){
			if(id==attentionBean.getC().get(i).getId()){
				attentionBean.getC().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getD().size();i++){
			if(id==attentionBean.getD().get(i).getId()){
				attentionBean.getD().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getE().size();i++){
			if(id==attentionBean.getE().get(i).getId()){
				attentionBean.getE().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getF().size();i++){
			if(id==attentionBean.getF().get(i).getId()){
				attentionBean.getF().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getG().size();i++){
			if(id==attentionBean.getG().get(i).getId()){
				attentionBean.getG().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getH().size();i++){
			if(id==attentionBean.getH().get(i).getId()){
				attentionBean.getH().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getI().size();i++){
			if(id==attentionBean.getI().get(i).getId()){
				attentionBean.getI().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getJ().size();i++){
			if(id==attentionBean.getJ().get(i).getId()){
				attentionBean.getJ().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getK().size();i++){
			if(id==attentionBean.getK().get(i).getId()){
				attentionBean.getK().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getL().size();i++){
			if(id==attentionBean.getL().get(i).getId()){
				attentionBean.getL().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getM().size();i++){
			if(id==attentionBean.getM().get(i).getId()){
				attentionBean.getM().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getN().size();i++){
			if(id==attentionBean.getN().get(i).getId()){
				attentionBean.getN().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getO().size();i++){
			if(id==attentionBean.getO().get(i).getId()){
				attentionBean.getO().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getP().size();i++){
			if(id==attentionBean.getP().get(i).getId()){
				attentionBean.getP().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getQ().size();i++){
			if(id==attentionBean.getQ().get(i).getId()){
				attentionBean.getQ().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getR().size();i++){
			if(id==attentionBean.getR().get(i).getId()){
				attentionBean.getR().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getS().size();i++){
			if(id==attentionBean.getS().get(i).getId()){
				attentionBean.getS().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getT().size();i++){
			if(id==attentionBean.getT().get(i).getId()){
				attentionBean.getT().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getU().size();i++){
			if(id==attentionBean.getU().get(i).getId()){
				attentionBean.getU().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getV().size();i++){
			if(id==attentionBean.getV().get(i).getId()){
				attentionBean.getV().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getW().size();i++){
			if(id==attentionBean.getW().get(i).getId()){
				attentionBean.getW().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getX().size();i++){
			if(id==attentionBean.getX().get(i).getId()){
				attentionBean.getX().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getY().size();i++){
			if(id==attentionBean.getY().get(i).getId()){
				attentionBean.getY().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getZ().size();i++){
			if(id==attentionBean.getZ().get(i).getId()){
				attentionBean.getZ().remove(i);
			}
		}
		// The other list can be null when the response did not include it, so it is only scanned
		// when present.
		if(attentionBean.getOther()!=null){
			for(int i=0;i<attentionBean.getOther().size();i++){
				if(id==attentionBean.getOther().get(i).getId()){
					attentionBean.getOther().remove(i);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Finds the entry with this id in any list and builds a new AttentionU with the same channel,
	 * head image URL, id and nickname but the new remark. It then removes the old entry and files
	 * the new one under the list chosen from the remark's first character. The remark must be
	 * non-empty, because substring(0,1) on an empty string throws StringIndexOutOfBoundsException,
	 * and the receiver only checks for null.
	 */
	private void reshreItem(long id,String remark) {
		AttentionU item =null;
		for(int i=0;i<attentionBean.getA().size();i++){
			if(id==attentionBean.getA().get(i).getId()){
			    // The new object copies the fields one by one instead of setting the remark on the
			    // existing entry. The old entry is then taken out of its list, since the new
			    // remark may belong under a different letter.
			    item=new AttentionU();
			     item.setFollowChannel(attentionBean.getA().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getA().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getA().get(i).getId());
				 item.setNickName(attentionBean.getA().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getA().remove(i);
			}
		}
		
		for(int i=0;i<attentionBean.getB().size();i++){
			if(id==attentionBean.getB().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getB().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getB().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getB().get(i).getId());
				 item.setNickName(attentionBean.getB().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getB().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getC().size();i++){
			if(id==attentionBean.getC().get(i).getId()){
				item=new AttentionU();
				item.setFollowChannel(attentionBean.getC().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getC().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getC().get(i).getId());
				 item.setNickName(attentionBean.getC().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getC().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getD().size();i++){
			if(id==attentionBean.getD().get(i).getId()){
				item=new AttentionU();
				item.setFollowChannel(attentionBean.getD().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getD().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getD().get(i).getId());
				 item.setNickName(attentionBean.getD().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getD().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getE().size();i++){
			if(id==attentionBean.getE().get(i).getId()){
				item=new AttentionU();
				item.setFollowChannel(attentionBean.getE().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getE().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getE().get(i).getId());
				 item.setNickName(attentionBean.getE().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getE().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getF().size();i++){
			if(id==attentionBean.getF().get(i).getId()){
				item=new AttentionU();
				 item.setFollowChannel(attentionBean.getF().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getF().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getF().get(i).getId());
				 item.setNickName(attentionBean.getF().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getF().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getG().size();i++){
			if(id==attentionBean.getG().get(i).getId()){
				item=new AttentionU();
				 item.setFollowChannel(attentionBean.getG().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getG().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getG().get(i).getId());
				 item.setNickName(attentionBean.getG().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getG().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getH().size();i++){
			if(id==attentionBean.getH().get(i).getId()){
				item=new AttentionU();
				 item.setFollowChannel(attentionBean.getH().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getH().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getH().get(i).getId());
				 item.setNickName(attentionBean.getH().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getH().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getI().size();i++){
			if(id==attentionBean.getI().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getI().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getI().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getI().get(i).getId());
				 item.setNickName(attentionBean.getI().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getI().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getJ().size();i++){
			if(id==attentionBean.getJ().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getJ().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getJ().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getJ().get(i).getId());
				 item.setNickName(attentionBean.getJ().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getJ().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getK().size();i++){
			if(id==attentionBean.getK().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getK().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getK().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getK().get(i).getId());
				 item.setNickName(attentionBean.getK().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getK().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getL().size();i++){
			if(id==attentionBean.getL().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getL().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getL().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getL().get(i).getId());
				 item.setNickName(attentionBean.getL().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getL().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getM().size();i++){
			if(id==attentionBean.getM().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getM().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getM().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getM().get(i).getId());
				 item.setNickName(attentionBean.getM().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getM().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getN().size();i++){
			if(id==attentionBean.getN().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getN().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getN().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getN().get(i).getId());
				 item.setNickName(attentionBean.getN().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getN().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getO().size();i++){
			if(id==attentionBean.getO().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getO().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getO().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getO().get(i).getId());
				 item.setNickName(attentionBean.getO().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getO().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getP().size();i++){
			if(id==attentionBean.getP().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getP().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getP().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getP().get(i).getId());
				 item.setNickName(attentionBean.getP().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getP().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getQ().size();i++){
			if(id==attentionBean.getQ().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getQ().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getQ().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getQ().get(i).getId());
				 item.setNickName(attentionBean.getQ().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getQ().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getR().size();i++){
			if(id==attentionBean.getR().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getR().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getR().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getR().get(i).getId());
				 item.setNickName(attentionBean.getR().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getR().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getS().size();i++){
			if(id==attentionBean.getS().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getS().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getS().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getS().get(i).getId());
				 item.setNickName(attentionBean.getS().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getS().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getT().size();i++){
			if(id==attentionBean.getT().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getT().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getT().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getT().get(i).getId());
				 item.setNickName(attentionBean.getT().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getT().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getU().size();i++){
			if(id==attentionBean.getU().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getU().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getU().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getU().get(i).getId());
				 item.setNickName(attentionBean.getU().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getU().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getV().size();i++){
			if(id==attentionBean.getV().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getV().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getV().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getV().get(i).getId());
				 item.setNickName(attentionBean.getV().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getV().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getW().size();i++){
			if(id==attentionBean.getW().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getW().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getW().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getW().get(i).getId());
				 item.setNickName(attentionBean.getW().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getW().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getX().size();i++){
			if(id==attentionBean.getX().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getX().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getX().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getX().get(i).getId());
				 item.setNickName(attentionBean.getX().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getX().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getY().size();i++){
			if(id==attentionBean.getY().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getY().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getY().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getY().get(i).getId());
				 item.setNickName(attentionBean.getY().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getY().remove(i);
			}
		}
		for(int i=0;i<attentionBean.getZ().size();i++){
			if(id==attentionBean.getZ().get(i).getId()){
				item=new AttentionU();
			     item.setFollowChannel(attentionBean.getZ().get(i).getFollowChannel());
				 item.setHeadImageUrl(attentionBean.getZ().get(i).getHeadImageUrl());
				 item.setId(attentionBean.getZ().get(i).getId());
				 item.setNickName(attentionBean.getZ().get(i).getNickName());
				 item.setRemark(remark);
				attentionBean.getZ().remove(i);
			}
		}
		// Same scan over the other list, skipped when that list does not exist.
		if(attentionBean.getOther()!=null){
			for(int i=0;i<attentionBean.getOther().size();i++){
				if(id==attentionBean.getOther().get(i).getId()){
					item=new AttentionU();
				     item.setFollowChannel(attentionBean.getOther().get(i).getFollowChannel());
					 item.setHeadImageUrl(attentionBean.getOther().get(i).getHeadImageUrl());
					 item.setId(attentionBean.getOther().get(i).getId());
					 item.setNickName(attentionBean.getOther().get(i).getNickName());
					 item.setRemark(remark);
					attentionBean.getOther().remove(i);
				}
			}
		}
		
		// The target list depends on what SpellDateUtil.getSpells returns for the remark's first
		// character. Upper and lower case of a letter pick the same list, so "m" and "M" both
		// append to M, at the end of that list. The call is repeated in each condition, and a
		// result that is neither a letter nor "#" adds the item nowhere.
		if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("A")||
				SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("a")	){
		attentionBean.getA().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("B")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("b")	){					
		attentionBean.getB().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("C")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("c")){
		attentionBean.getC().add(item);
		
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("D")||	
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("d")	){
		attentionBean.getD().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("E")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("e")	){		
		attentionBean.getE().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("F")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("f")	){		
		attentionBean.getF().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("G")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("g")	){					
		attentionBean.getG().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("H")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("h")	){					
		attentionBean.getH().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("I")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("i")	){						
		attentionBean.getI().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("J")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("j")	){						
		attentionBean.getJ().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("K")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("k")	){						
		attentionBean.getK().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("L")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("l")	){					
		attentionBean.getL().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("M")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("m")	){					
		attentionBean.getM().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("N")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("n")	){					
		attentionBean.getN().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("O")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("o")	){					
		attentionBean.getO().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("P")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("p")	){					
		attentionBean.getP().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("Q")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("q")	){						
		attentionBean.getQ().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("R")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("r")	){					
		attentionBean.getR().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("S")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("s")	){						
		attentionBean.getS().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("T")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("t")	){					
		attentionBean.getT().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("U")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("u")	){					
		attentionBean.getU().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("V")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("v")	){					
		attentionBean.getV().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("W")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("w")	){					
		attentionBean.getW().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("X")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("x")	){						
		attentionBean.getX().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("Y")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("y")	){					
		attentionBean.getY().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("Z")||
					SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("z")	){					
		attentionBean.getZ().add(item);
		
			}else if(SpellDateUtil.getSpells(remark.substring(0,1).toString()).equals("#")){
				// Creates the other list on demand, because putTitleData and the scans above
				// accept it being null. It must exist before the add below.
				if(attentionBean.getOther()==null){
					List<AttentionU> attentionUs=new ArrayList<AttentionU>();
					attentionBean.setOther(attentionUs);
				}
			attentionBean.getOther().add(item);
		
			}
	}
}
