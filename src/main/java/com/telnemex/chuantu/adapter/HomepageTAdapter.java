/*
 * Binds a list of PagerBean photo sets to feed rows; each row shows one large photo, a horizontal
 * thumbnail strip, the author, a praise count and up to two comments. Each row keeps its own
 * thumbnail adapter, in peopleMap for set type 1 or manyPeopleMap for set type 2, keyed by list
 * position, so a picked thumbnail survives view recycling. A thumbnail tap stores the selection
 * and calls notifyDataSetChanged, and getView then redraws the large photo and its details from
 * that selection. The more button records the row in moreCurrent before building a popup whose
 * report and delete actions read that index. Deleting a whole set posts to the server; on success
 * the row is removed and the cached adapters are shifted.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.HomepagerApproveActivity;
import com.telnemex.chuantu.activity.HomepagerCommentsActivity;
import com.telnemex.chuantu.activity.HomepagerDeleteActivity;
import com.telnemex.chuantu.activity.HomepagerItemDetailadActivity;
import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PagerBean.ImageListBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.SheetItemColor;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.TimeUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomepageTAdapter extends BaseAdapter{
	/**
	 * Used to size the thumbnail strips and to offset the popup from the more button.
	 */
	private Unit_pxRodp pxRodp;
	private List<PagerBean> data;
	/**
	 * Must be an Activity, not a plain Context: setGridView reads its WindowManager and the click
	 * handlers start activities from it.
	 */
	private Activity context;
	/**
	 * Reused by every click handler; each handler builds a fresh Intent here before starting its
	 * screen, so no extras carry over between taps.
	 */
	private Intent intent;
	private TimeUtil timeUtil;
	/**
	 * Cached HomepagePeopleAdapter per list position for type 1 sets; a key mapped to null is
	 * treated like a missing key, and getView creates a new adapter for it.
	 */
	private Map<Integer, Object>peopleMap;
	/**
	 * Cached HomepageManyPeopleAdapter per list position for type 2 sets, with the same
	 * null-means-rebuild rule as peopleMap.
	 */
	private Map<Integer, Object>manyPeopleMap;
	/**
	 * Holds whichever type 1 adapter was bound last, so it is captured into a final local before
	 * any listener uses it.
	 */
	private HomepagePeopleAdapter peopleAdapter;
	/**
	 * Chooses the top-right label in getView: 1 shows neither label, 2 shows the distance, 3 shows
	 * the set's creation time.
	 */
	private int showType;
	private int moreCurrent;//当前更多按钮的位置
	private PopupWindow window;//更多点击后显示删除举报等窗口
	private HomepageManyPeopleAdapter manyPeopleAdapter;
	/**
	 * Endpoint that deletePhotoSet posts to when a whole photo set is removed.
	 */
	private String deletePhotoSetUrl="http://203.0.113.10:8080/photoset/Homepage/deletePhotoSet";
	private String cancelPraiseUrl="http://203.0.113.10:8080/photoset/Homepage/cancelPraise";
	/**
	 * One shared square layout for every large photo, built once in the constructor and applied to
	 * each row in getView.
	 */
	private RelativeLayout.LayoutParams params;
	
	/**
	 * Stores the list by reference, so later removals in deletePhotoSet change the caller's list
	 * as well. The photo params are a square as wide as the screen in pixels (for example
	 * 1080×1080 on a 1080-pixel-wide display), placed below the row's top bar.
	 */
	@SuppressLint("UseSparseArrays")
	public HomepageTAdapter(Activity context, int showType,List<PagerBean> data) {
		this.data = data;
		this.context=context;
		this.showType=showType;
		timeUtil=new TimeUtil();
		peopleMap = new HashMap<>();
		manyPeopleMap=new HashMap<>();
		pxRodp=new Unit_pxRodp(context);
		params=new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels);
		params.addRule(RelativeLayout.BELOW,R.id.homepager_manypeople_item_top_layout);
	}

	@Override
	public int getCount() {
		// The row count follows data directly, so any change to the list must be followed by
		// notifyDataSetChanged, as deletePhotoSet does.
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	
	/**
	 * 设置GridView参数
	 * 
	 * @param num
	 * @param moregrid
	 */
	private void setGridView(int num, MGridView moregrid) {
		int mnum = num;
			int width = 100;
			/* 获取手机屏幕密度dpi */
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int gridviewWidth = (int) (mnum * (104) * density);
			/* 每个item的宽度 */
			int itemWidth = (int) (width * density);
			/* 设置GridView的参数 */
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxRodp.pxRodp(49)*mnum, LinearLayout.LayoutParams.MATCH_PARENT);
			// Lays the strip out as a single row: the grid gets num columns, each as wide as
			// pxRodp(49), and a total width of that value times num. For example, 4 images with
			// pxRodp(49) giving 147 make a 588-pixel-wide grid that fits inside its
			// HorizontalScrollView. Stretching is disabled so the columns keep that width, and the
			// selector is transparent so tapped thumbnails get no highlight.
			moregrid.setHaveScrollbar(false);
			moregrid.setLayoutParams(params);
			moregrid.setColumnWidth(pxRodp.pxRodp(49));
			moregrid.setStretchMode(GridView.NO_STRETCH);
			moregrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			moregrid.setNumColumns(mnum);
	}

	/**
	 * Builds or reuses a row, then fills it in a fixed order. First the top label, then the photo
	 * area chosen by photo set type, then the comment preview, and last the click handlers. Every
	 * visible value of the large photo (image, avatar, name, time, description, praise) comes from
	 * the selected item of the row's cached thumbnail adapter, so the selection drives the whole
	 * row. Because rows are recycled, every branch sets visibility explicitly and never relies on
	 * a previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// On first inflation all child views are looked up once and kept in a ViewHolder stored as
		// the view's tag; recycled views reuse that holder and skip the lookups.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.homepager_manypeople_item_layout, null);
			holder.headimage=(CircleImageView) convertView.findViewById(R.id.homepage_many_userhead);
			holder.nearby=(TextView) convertView.findViewById(R.id.homepager_nearby);
			holder.newtext=(TextView) convertView.findViewById(R.id.homepager_new);
			holder.name=(TextView) convertView.findViewById(R.id.homepage_many_username);
			holder.time=(TextView) convertView.findViewById(R.id.homepage_many_time);
			holder.fromlayout=(LinearLayout) convertView.findViewById(R.id.homepage_many_fromlayout);
			holder.fromname=(TextView) convertView.findViewById(R.id.homepage_many_found);
			holder.showImage=(ImageView) convertView.findViewById(R.id.homepage_many_showimage);
			holder.imageDesc=(TextView) convertView.findViewById(R.id.homepage_many_imagecontext);
			holder.approvecount=(TextView) convertView.findViewById(R.id.homepage_many_approvecount);
			holder.commentlayout=(LinearLayout) convertView.findViewById(R.id.homepager_many_commentlayout);
			holder.onecommentname=(TextView) convertView.findViewById(R.id.homepage_many_onecommentname);
			holder.onecommentreply=(TextView) convertView.findViewById(R.id.homepage_many_onecommentreply);
			holder.onecommentreplyname=(TextView) convertView.findViewById(R.id.homepage_many_onecommentreplyname);
			holder.onecommentcontext=(TextView) convertView.findViewById(R.id.homepage_many_onecommentcontext);
			holder.twocommentreply=(LinearLayout) convertView.findViewById(R.id.homepage_many_twousercomment);
			holder.twocommentconname=(TextView) convertView.findViewById(R.id.homepage_many_twocommentconname);
			holder.twocommentconreply=(TextView) convertView.findViewById(R.id.homepage_many_twocommentconreply);
			holder.twocommentconreplyname=(TextView) convertView.findViewById(R.id.homepage_many_twocommentconreplyname);
			holder.twocommentcontext=(TextView) convertView.findViewById(R.id.homepage_many_twocommentcontext);
			holder.praiseimage=(ImageView) convertView.findViewById(R.id.homepager_many_praise_image);
			holder.addlayout=(LinearLayout) convertView.findViewById(R.id.homepage_many_add);
			holder.comment=(TextView) convertView.findViewById(R.id.homepage_many_comment);
			holder.homepage_many_hlistview_layout=(RelativeLayout) convertView.findViewById(R.id.homepage_many_hlistview_layout);
			holder.homepage_many_hlistview=(MGridView) convertView.findViewById(R.id.homepage_many_hlistview);
			holder.homepage_people_hlistview=(MGridView) convertView.findViewById(R.id.homepage_people_hlistview);
			holder.homepage_many_hlistviewcount=(TextView) convertView.findViewById(R.id.homepage_many_hlistviewcount);
			holder.homepager_many_praise=(LinearLayout) convertView.findViewById(R.id.homepager_many_praise);
			holder.homepager_many_comments=(LinearLayout) convertView.findViewById(R.id.homepager_many_comments);
			holder.homepager_many_more=(LinearLayout) convertView.findViewById(R.id.homepager_many_more);
			holder.homepage_many_add=(LinearLayout) convertView.findViewById(R.id.homepage_many_add);
			holder.homepage_many_scroll=(HorizontalScrollView) convertView.findViewById(R.id.homepage_many_scroll);
			holder.homepage_people_scroll=(HorizontalScrollView) convertView.findViewById(R.id.homepage_people_scroll);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A showType outside 1 to 3 leaves both labels as the recycled view had them.
		if(showType==1){
			holder.nearby.setVisibility(View.INVISIBLE);
			holder.newtext.setVisibility(View.INVISIBLE);
		}else if(showType==2){
			holder.nearby.setVisibility(View.VISIBLE);
			holder.newtext.setVisibility(View.INVISIBLE);
			// The distance is cut, not rounded, to whole metres: 153.8 is shown as "153m".
			double m=data.get(position).getDistance();
			int mm=(int) m;
			holder.nearby.setText(mm+"m");
		}else if(showType==3){
			holder.nearby.setVisibility(View.INVISIBLE);
			holder.newtext.setVisibility(View.VISIBLE);
			holder.newtext.setText(TimeUtil.getStrTime(data.get(position).getCreateDate()));
		}
		
		// Type 1 shows the single-user strip and hides the multi-user strip; type 2 does the
		// reverse. Any other type leaves the photo area unchanged from the recycled view.
		if(data.get(position).getPhotoSetType()==1){	//单人
			holder.homepage_people_hlistview.setVisibility(View.VISIBLE);
			holder.homepage_many_hlistview_layout.setVisibility(View.INVISIBLE);
			// The adapter is created only the first time this position is bound; later binds reuse
			// it, so the selected thumbnail is kept while the row scrolls off and back.
			if(peopleMap.get(position) == null){
				peopleAdapter=new HomepagePeopleAdapter(context, data.get(position).getImageList());
				peopleMap.put(position, peopleAdapter);
			}else{
				peopleAdapter=(HomepagePeopleAdapter) peopleMap.get(position);
			}
			// The strip is resized on every bind, because a recycled row may previously have held
			// a set with a different number of images.
			setGridView(peopleAdapter.getData().size(), holder.homepage_people_hlistview);
			holder.homepage_people_hlistview.setAdapter(peopleAdapter);
			Picasso.with(context).load(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getImageUrl()).resize(500, 500).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(holder.showImage);
			Picasso.with(context).load(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getHeadImageUrl()).centerCrop().resize(150, 150).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(holder.headimage);
			holder.name.setText(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getNickName());
			// The time keeps its old text when the upload date is null, and the description falls
			// back to "分享照片" when it is null.
			if(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getUploadDate()!=null){
				holder.time.setText(TimeUtil.getStrTime(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getUploadDate()));
			}
			holder.fromlayout.setVisibility(View.INVISIBLE);
			holder.imageDesc.setText(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getImageDesc()==null?"分享照片":peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getImageDesc());
			holder.praiseimage.setImageResource(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getPraised()?R.drawable.praise_true:R.drawable.praise_false);
			// A count of zero hides the praise label instead of showing "0赞".
			if(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getPraiseCount()==0){
				holder.approvecount.setVisibility(View.INVISIBLE);
			}else{
				holder.approvecount.setVisibility(View.VISIBLE);
				holder.approvecount.setText(peopleAdapter.getData().get(peopleAdapter.getSelectPosition()).getPraiseCount()+"赞");
			}
		}else if(data.get(position).getPhotoSetType()==2){	//多人
			holder.homepage_people_hlistview.setVisibility(View.INVISIBLE);
			holder.homepage_many_hlistview_layout.setVisibility(View.VISIBLE);
			// When the many-people adapter is created, its selection is clamped to the last image.
			// For example, with 3 images and a selection of 5 it becomes 2, so the get calls below
			// never go past the end of the list.
			if(manyPeopleMap.get(position) == null){
				manyPeopleAdapter=new HomepageManyPeopleAdapter(context, data.get(position));
				if(manyPeopleAdapter.getSelectPosition()>=manyPeopleAdapter.getData().size()){//新的照片集：展示最后一张
					manyPeopleAdapter.setSelsetPosition(manyPeopleAdapter.getData().size()-1);
				}
				manyPeopleMap.put(position, manyPeopleAdapter);
			}else{
				manyPeopleAdapter=(HomepageManyPeopleAdapter) manyPeopleMap.get(position);
				
			}
			setGridView(manyPeopleAdapter.getData().size(), holder.homepage_many_hlistview);
			holder.homepage_many_hlistview.setAdapter(manyPeopleAdapter);
			Picasso.with(context).load(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getImageUrl()).resize(500, 500).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(holder.showImage);
			Picasso.with(context).load(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getHeadImageUrl()).centerCrop().resize(150, 150).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(holder.headimage);
			holder.name.setText(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getNickName());
			holder.time.setText(TimeUtil.getStrTime(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getUploadDate()));
			holder.imageDesc.setText(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getImageDesc()==null?"分享照片":manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getImageDesc());
			// The "from" line is shown only when the selected photo belongs to someone other than
			// the set's creator; the loop then finds the creator's own image and shows that
			// nickname, and the last matching image wins.
			if(data.get(position).getCreateUserId()!=null&&data.get(position).getCreateUserId().equals(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getUserId())){//如果照片的拥有者是照片集的创建者
				holder.fromlayout.setVisibility(View.INVISIBLE);
			}else{
				holder.fromlayout.setVisibility(View.VISIBLE);
				for(int i = 0; i < manyPeopleAdapter.getData().size(); i++){
					if(data.get(position).getCreateUserId()!=null&&data.get(position).getCreateUserId().equals(manyPeopleAdapter.getData().get(i).getUserId())){
						holder.fromname.setText(manyPeopleAdapter.getData().get(i).getNickName());
					}
				}
			}
			if(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getPraiseCount()==0){
				holder.approvecount.setVisibility(View.INVISIBLE);
			}else{
				holder.approvecount.setVisibility(View.VISIBLE);
				holder.approvecount.setText(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getPraiseCount()+"赞");
			}
			holder.praiseimage.setImageResource(manyPeopleAdapter.getData().get(manyPeopleAdapter.getSelectPosition()).getPraised()?R.drawable.praise_true:R.drawable.praise_false);
		}
		// Applied after either branch, so type 1 and type 2 rows both get the screen-wide square
		// photo.
		holder.showImage.setLayoutParams(params);
		// The add area is shown only for sets whose status is true.
		holder.addlayout.setVisibility(data.get(position).getStatus()?View.VISIBLE:View.INVISIBLE);
		
		
		// Only the first two entries of the comment list are previewed. The "view all" text uses
		// getCommentCount, which can be larger than the list size.
		if(data.get(position).getCommentList().size()==0){//如果评论数为0
			holder.commentlayout.setVisibility(View.GONE);
		}else{
			holder.commentlayout.setVisibility(View.VISIBLE);
			holder.comment.setText("查看所有"+data.get(position).getCommentCount()+"条评论");
			// With exactly one comment the second comment line stays hidden and the reply name
			// carries the leading colon. With two or more, the colon moves to the comment text and
			// the second line is shown from entry 1.
			if(data.get(position).getCommentList().size()==1){
				holder.twocommentreply.setVisibility(View.GONE);
				holder.onecommentname.setText(data.get(position).getCommentList().get(0).getNickName());
				if(data.get(position).getCommentList().get(0).getReplyUserId()==null){
					holder.onecommentreply.setVisibility(View.INVISIBLE);
					holder.onecommentreplyname.setVisibility(View.INVISIBLE);
				}else{
					holder.onecommentreply.setVisibility(View.VISIBLE);
					holder.onecommentreplyname.setVisibility(View.VISIBLE);
					holder.onecommentreply.setText("回复");
					holder.onecommentreplyname.setText(":"+data.get(position).getCommentList().get(0).getReplyUserNickName());
				}
				holder.onecommentcontext.setText(data.get(position).getCommentList().get(0).getContent());
				
			}else{
				// The second comment view is hidden here and shown again below once entry 1 has
				// been filled in.
				holder.twocommentreply.setVisibility(View.GONE);
				holder.onecommentname.setText(data.get(position).getCommentList().get(0).getNickName());
				if(data.get(position).getCommentList().get(0).getReplyUserId()==null){
					holder.onecommentreply.setVisibility(View.INVISIBLE);
					holder.onecommentreplyname.setVisibility(View.INVISIBLE);
				}else{
					holder.onecommentreply.setVisibility(View.VISIBLE);
					holder.onecommentreplyname.setVisibility(View.VISIBLE);
					holder.onecommentreply.setText("回复");
					holder.onecommentreplyname.setText(data.get(position).getCommentList().get(0).getReplyUserNickName());
				}
				holder.onecommentcontext.setText(":"+data.get(position).getCommentList().get(0).getContent());
				holder.twocommentreply.setVisibility(View.VISIBLE);
				holder.twocommentconname.setText(data.get(position).getCommentList().get(1).getNickName());
				if(data.get(position).getCommentList().get(1).getReplyUserId()==null){
					holder.twocommentconreply.setVisibility(View.INVISIBLE);
					holder.twocommentconreplyname.setVisibility(View.INVISIBLE);
				}else{
					holder.twocommentconreply.setVisibility(View.VISIBLE);
					holder.twocommentconreplyname.setVisibility(View.VISIBLE);
					holder.twocommentconreply.setText("回复");
					holder.twocommentconreplyname.setText(data.get(position).getCommentList().get(1).getReplyUserNickName());
				}
				holder.twocommentcontext.setText(":"+data.get(position).getCommentList().get(1).getContent());
			}
		}
		
		
		//本行的缩略图适配器（字段只记着最后绑定的那一行）
		final HomepagePeopleAdapter rowPeopleAdapter = peopleAdapter;
		final HomepageManyPeopleAdapter rowManyPeopleAdapter = manyPeopleAdapter;
		// Each strip's listener changes only its own row's adapter. The full notify is what makes
		// getView reload the large photo for the new selection.
		holder.homepage_people_hlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				rowPeopleAdapter.setSelsetPosition(itemPosition);
				notifyDataSetChanged();
			}
		});
		holder.homepage_many_hlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				rowManyPeopleAdapter.setSelsetPosition(itemPosition);
				notifyDataSetChanged();
			}
		});
		
		// Each handler below checks the photo set type so that only the captured adapter matching
		// the row is read. The other captured adapter may belong to a different row or be null.
		holder.headimage.setOnClickListener(new OnClickListener() {	//头像点击，查看他人资料
			@Override
			public void onClick(View v) {
				intent=new Intent(context, OtherDataActivity.class);
				// The profile opened is the owner of the currently selected image, which in a type
				// 2 set may not be the set's creator.
				if(data.get(position).getPhotoSetType()==1){
					intent.putExtra("OtherID", rowPeopleAdapter.getData().get(rowPeopleAdapter.getSelectPosition()).getUserId());
				}else if(data.get(position).getPhotoSetType()==2){
					intent.putExtra("OtherID", rowManyPeopleAdapter.getData().get(rowManyPeopleAdapter.getSelectPosition()).getUserId());
				}
				context.startActivity(intent);
			}
		});
		// The detail screen receives the set id plus the selected thumbnail index, so it can open
		// at the photo the user last picked.
		holder.showImage.setOnClickListener(new OnClickListener() {	//照片点击，查看照片集
			@Override
			public void onClick(View v) {
				Log.i("照片下标", position+"");
				intent=new Intent(context,HomepagerItemDetailadActivity.class);
				intent.putExtra("photoSetId", data.get(position).getId());
				if(data.get(position).getPhotoSetType()==1){
					intent.putExtra("position", rowPeopleAdapter.getSelectPosition());
				}else if(data.get(position).getPhotoSetType()==2){
					intent.putExtra("position", rowManyPeopleAdapter.getSelectPosition());
				}
				context.startActivity(intent);
			}
		});
		// The praise list is opened for the selected image's id, not for the set as a whole.
		holder.approvecount.setOnClickListener(new OnClickListener() {	//点击点赞数，查看点赞列表
			@Override
			public void onClick(View v) {
				intent=new Intent(context, HomepagerApproveActivity.class);
				intent.putExtra("photoSetId", data.get(position).getId());
				if(data.get(position).getPhotoSetType()==1){
					intent.putExtra("imageId", rowPeopleAdapter.getData().get(rowPeopleAdapter.getSelectPosition()).getId());
				}else if(data.get(position).getPhotoSetType()==2){
					intent.putExtra("imageId", rowManyPeopleAdapter.getData().get(rowManyPeopleAdapter.getSelectPosition()).getId());
				}
				context.startActivity(intent);
			}
		});
		// Passes the set type, the creator id and the set id. Type 2 sets also pass the full image
		// list. The imageUrl is taken from the first image owned by the creator; the loop breaks
		// there and adds no key when none matches.
		holder.homepager_many_comments.setOnClickListener(new OnClickListener() {	//点击评论，查看所有评论
			@Override
			public void onClick(View v) {
				intent=new Intent(context, HomepagerCommentsActivity.class);
				
				Bundle bundle=new Bundle();
				bundle.putInt("PhotoSetType", data.get(position).getPhotoSetType());//照片集类型
				bundle.putLong("receiveUserId", data.get(position).getCreateUserId());//照片集创建者
				if(data.get(position).getPhotoSetType()==2){
					bundle.putSerializable("addData",(Serializable) rowManyPeopleAdapter.getData());
				}
				for(int i=0;i<data.get(position).getImageList().size();i++){
					if(data.get(position).getCreateUserId()!=null&&data.get(position).getCreateUserId().equals(data.get(position).getImageList().get(i).getUserId())){
						bundle.putString("imageUrl", data.get(position).getImageList().get(i).getImageUrl());
						break;
					}
				}
				bundle.putLong("photoSetId", data.get(position).getId());//照片集id
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		// Same extras as the comment button above, so both entry points open the comment screen in
		// the same state.
		holder.comment.setOnClickListener(new OnClickListener() {	//点击评论，查看所有评论
			@Override
			public void onClick(View v) {
				intent=new Intent(context, HomepagerCommentsActivity.class);
				
				Bundle bundle=new Bundle();
				bundle.putInt("PhotoSetType", data.get(position).getPhotoSetType());//照片集类型
				bundle.putLong("receiveUserId", data.get(position).getCreateUserId());//照片集创建者
				if(data.get(position).getPhotoSetType()==2){
					bundle.putSerializable("addData",(Serializable) rowManyPeopleAdapter.getData());
				}
				for(int i=0;i<data.get(position).getImageList().size();i++){
					if(data.get(position).getCreateUserId()!=null&&data.get(position).getCreateUserId().equals(data.get(position).getImageList().get(i).getUserId())){
						bundle.putString("imageUrl", data.get(position).getImageList().get(i).getImageUrl());
						break;
					}
				}
				bundle.putLong("photoSetId", data.get(position).getId());//照片集id
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		holder.homepager_many_more.setOnClickListener(new OnClickListener() {//更多功能，举报和删除
			@Override
			public void onClick(View v) {
				// moreCurrent must be set before the popup is built, because getWindow reads it to
				// decide whether delete is offered. All popup actions also read it at click time,
				// so they act on the most recently tapped row.
				moreCurrent=position;
				getWindowInstance();
				// The negative offsets move the popup up and to the left of the more button
				// instead of placing it directly below.
				window.showAsDropDown(v, pxRodp.pxRodp(-80), pxRodp.pxRodp(-75));
				
			}
		});

		// The holder is reused, so listeners set on an earlier bind are replaced here by ones
		// bound to the current position.
		return convertView;
	}
	
	
	
	/**
	 * Caches the row's child views so that findViewById runs only when a view is first inflated.
	 */
	private class ViewHolder{
		private LinearLayout addlayout;
		private HorizontalScrollView homepage_many_scroll;
		private CircleImageView headimage; //用户头像
		private TextView name; //用户名称
		private TextView time; //发图时间
		private LinearLayout fromlayout;	//来自于视图
		private TextView fromname;//照片集创建者名称
		private ImageView showImage;//展示的照片
		private TextView imageDesc;//照片的描述
		private TextView approvecount;//点赞数目
		private LinearLayout commentlayout;//评论视图区域，包括回复评论
		private TextView onecommentname;//第1条评论名称
		private TextView onecommentreply;//第1条评论“回复”字样
		private TextView onecommentreplyname;//第1条评论 回复 某某 字样
		private TextView onecommentcontext;//第1条评论内容
		private LinearLayout twocommentreply;//第2条评论视图
		private TextView twocommentconname;//第二条评论名称
		private TextView twocommentconreply;//第二条评论“回复”字样
		private TextView twocommentconreplyname;//第2条评论 回复 某某 字样
		private TextView twocommentcontext;//第2条评论内容
		private ImageView praiseimage;//点赞图标
		private TextView nearby;
		private TextView newtext;
		private TextView comment;
		private RelativeLayout homepage_many_hlistview_layout;
		private MGridView homepage_many_hlistview;
		private MGridView homepage_people_hlistview;
		private TextView homepage_many_hlistviewcount;
		private LinearLayout homepager_many_praise;
		private LinearLayout homepager_many_comments;
		private LinearLayout homepager_many_more;
		private LinearLayout homepage_many_add;
		private HorizontalScrollView homepage_people_scroll;
	}
	
	/**
	 * 得到弹出框实例
	 */
	private void getWindowInstance(){
		 // Any open popup is dismissed before a new one is built for the row in moreCurrent.
		 if (window != null) {
			 window.dismiss();
		 }
		 //每次按当前行重建：删除项是否显示随行而定
		 getWindow();
	}

	/**
	 * Inflates the share/report/delete popup for the row at moreCurrent. It decides whether delete
	 * is offered, wires the actions, and stores the new PopupWindow in window. Each user-id check
	 * parses the cached user id with Long.parseLong, so that cache entry must hold a numeric
	 * string.
	 */
	private void getWindow() {
		
		View c_popupWindow = View.inflate(context,R.layout.homepager_window_layout, null);

		TextView homepager_share=(TextView) c_popupWindow.findViewById(R.id.homepager_share);
		TextView homepager_report=(TextView) c_popupWindow.findViewById(R.id.homepager_report);
		TextView homepager_delete=(TextView) c_popupWindow.findViewById(R.id.homepager_delete);
		View homepager_view=c_popupWindow.findViewById(R.id.homepager_view);
		
		boolean hasMyPhoto=false;
		// For type 1 sets, delete is shown only to the set's creator. When delete is hidden,
		// homepager_view is hidden with it.
		if(data.get(moreCurrent).getPhotoSetType()==1){
			if(data.get(moreCurrent).getCreateUserId()==Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){
				homepager_delete.setVisibility(View.VISIBLE);
			}else{
				homepager_delete.setVisibility(View.GONE);
				homepager_view.setVisibility(View.GONE);
			}
		}else{
			// For other types, a non-creator sees delete only if one of the set's images has their
			// user id and a non-null image URL. The creator always sees it.
			if(data.get(moreCurrent).getCreateUserId()!=Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){//如果照片集的拥有者不是自己
				for(int i=0;i<data.get(moreCurrent).getImageList().size();i++){
					if(data.get(moreCurrent).getImageList().get(i).getUserId()==Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){
						if(data.get(moreCurrent).getImageList().get(i).getImageUrl()!=null){
							hasMyPhoto=true;
						}
					}
				}
				if(hasMyPhoto){//如果照片中有我的
					homepager_delete.setVisibility(View.VISIBLE);
				}else{	//如果照片中没有我的
					homepager_delete.setVisibility(View.GONE);
					homepager_view.setVisibility(View.GONE);
				}
			}else{	//如果照片集的拥有者是自己
				homepager_delete.setVisibility(View.VISIBLE);
			}
		}
		
		homepager_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "分享+"+moreCurrent, 2000).show();
			}
		});
		// Reporting reuses HomepagerDeleteActivity with type 2 and every image in the set, then
		// dismisses the popup and clears window.
		homepager_report.setOnClickListener(new OnClickListener() {	//举报
			@Override
			public void onClick(View v) {
				Intent mintent=new Intent(context, HomepagerDeleteActivity.class);
				Bundle bundle=new Bundle();
				bundle.putLong("photoSetId",data.get(moreCurrent).getId());//照片集id
				bundle.putInt("type", 2);
				bundle.putSerializable("data",(Serializable) data.get(moreCurrent).getImageList());
				mintent.putExtra("bundle", bundle);
				context.startActivity(mintent);
				if (window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});
		// The popup is dismissed before the action sheet opens. The sheet's options depend on
		// whether the current user created the set.
		homepager_delete.setOnClickListener(new OnClickListener() {	//删除
			@Override
			public void onClick(View arg0) {
				
					if (window.isShowing()) {
						window.dismiss();
						window = null;
					}
					
					
					// The creator gets two choices: "删除照片" opens HomepagerDeleteActivity with type
					// 1, and "删除整条" deletes the whole set through deletePhotoSet.
					if(data.get(moreCurrent).getCreateUserId()==Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){//当前用户是照片集的拥有者
						new ActionSheetDialog(context)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("删除照片",
								null, 
								new OnSheetItemClickListener()
						{

							@Override
							public void onClick(int which)
							{
								// In a type 2 set, the creator may delete only their own images
								// that have a non-null URL, and only while the set has more than
								// one image. A set with exactly one image shows a toast telling
								// them to delete the whole entry instead.
								if(data.get(moreCurrent).getPhotoSetType()==2){
									if(data.get(moreCurrent).getImageList().size()!=1){
										List<ImageListBean> newdata=new ArrayList<ImageListBean>();
										for(int i=0;i<data.get(moreCurrent).getImageList().size();i++){
											if(data.get(moreCurrent).getImageList().get(i).getUserId()==Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){
												if(data.get(moreCurrent).getImageList().get(i).getImageUrl()!=null){
													newdata.add(data.get(moreCurrent).getImageList().get(i));
												}
											}
										}
										Intent mintent=new Intent(context, HomepagerDeleteActivity.class);
										Bundle bundle=new Bundle();
										bundle.putLong("photoSetId",data.get(moreCurrent).getId());//照片集id
										bundle.putInt("type", 1);
										bundle.putSerializable("data",(Serializable) newdata);
										mintent.putExtra("bundle", bundle);
										context.startActivity(mintent);
									}else{
										Toast.makeText(context, "多人相片集最少需要保留一张照片，如果要删除最后一张照片，请选择删除整条选项。", 2000).show();
									}
								}else if(data.get(moreCurrent).getPhotoSetType()==1){
									Intent mintent=new Intent(context, HomepagerDeleteActivity.class);
									Bundle bundle=new Bundle();
									bundle.putLong("photoSetId",data.get(moreCurrent).getId());//照片集id
									bundle.putInt("type", 1);
									bundle.putSerializable("data",(Serializable) data.get(moreCurrent).getImageList());
									mintent.putExtra("bundle", bundle);
									context.startActivity(mintent);
								}
							}
						})
						.addSheetItem("删除整条",
								SheetItemColor.Red, new OnSheetItemClickListener()
						{
							@Override
							public void onClick(int which)
							{
								deletePhotoSet(data.get(moreCurrent).getId(),moreCurrent);
							}
						}).show();
					}else{
						// A non-creator gets only "删除照片", limited to images with their own user
						// id. Unlike the creator's type 2 path, images with a null URL are not
						// filtered out here.
						new ActionSheetDialog(context)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("删除照片",
								null, 
								new OnSheetItemClickListener()
						{

							@Override
							public void onClick(int which)
							{
								List<ImageListBean> newData=new ArrayList<ImageListBean>();
								for(int i=0;i<data.get(moreCurrent).getImageList().size();i++){
									if(data.get(moreCurrent).getImageList().get(i).getUserId()==Long.parseLong(ACache.get(context).getAsString(MD5.md5("userId")))){
										newData.add(data.get(moreCurrent).getImageList().get(i));
									}
								}
								
								Intent mintent=new Intent(context, HomepagerDeleteActivity.class);
								Bundle bundle=new Bundle();
								bundle.putLong("photoSetId",data.get(moreCurrent).getId());//照片集id
								bundle.putInt("type", 1);
								bundle.putSerializable("data",(Serializable) newData);
								mintent.putExtra("bundle", bundle);
								context.startActivity(mintent);
							}
						}).show();
					}
				
			}
		});
		
		
		ScaleAnimation animation=new ScaleAnimation(0, 1, 0, 0);
		TranslateAnimation animation2=new TranslateAnimation(0, 0, -20, 0);
		AnimationSet animationSet=new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);
		
		// Wraps the inflated content at its natural size. It is focusable and outside-touchable so
		// it takes input while open, and it uses the WindowAnimation style.
		window = new PopupWindow(c_popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.WindowAnimation);
		// Any touch that reaches the content view dismisses the popup and clears window. Returning
		// false leaves the event unconsumed.
		c_popupWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
				return false;
			}
		});
	}
	
	/**
	 * 删除整条相片集
	 * @param photoSetId 要删除的照片集id
	 * @param position 照片集在列表中的位置
	 */
	private void deletePhotoSet(long photoSetId,final int position){
		// Sends the cached random string and user id along with the set id; the server's JSON
		// "status" decides the outcome.
		RequestParams params=new RequestParams();
		params.put("randomStr", ACache.get(context).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(context).getAsString(MD5.md5("userId")));
		Log.i("删除相片集   photoSetId", photoSetId+"");
		params.put("photoSetId", photoSetId);
		HttpUtil.post(deletePhotoSetUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure only shows a toast; data and the caches are left
				// unchanged.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, "请求失败，请查看网络", 2000).show();
				Log.i("删除相片集", "失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response.optBoolean("status")){
					// The row is removed only after the server confirms with status true, so the
					// list never drops a set that still exists on the server.
					data.remove(position);
					// Cached adapters are keyed by position, so every key after the removed row
					// moves down by one. Each remaining row keeps its own thumbnail selection, and
					// the removed row's adapter is overwritten. For example, with 4 rows and
					// position 1 deleted, data shrinks to 3 and the loop runs for i from 1 to 3.
					// Key 1 takes old 2, key 2 takes old 3, and key 3 takes the missing key 4,
					// which becomes null and is rebuilt on the next bind.
					for(int i=position;i<=data.size();i++){//后面各行的缓存适配器随之前移一位
						peopleMap.put(i, peopleMap.remove(i+1));
						manyPeopleMap.put(i, manyPeopleMap.remove(i+1));
					}
					notifyDataSetChanged();
					Log.i("删除相片集", "成功");
				}else{
					// When status is false, the server's message is shown as a toast and the list
					// is left unchanged.
					Toast.makeText(context, response.optString("message"), 2000).show();
					Log.i("删除相片集", "失败");
				}
			}
		});
	}
	
	
}
