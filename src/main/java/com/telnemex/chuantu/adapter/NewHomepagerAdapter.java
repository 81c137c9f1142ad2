/*
 * Binds a feed of photo sets (PagerBean) to a list, one row per set, and handles each row's
 * actions: picking a thumbnail, praising, commenting, deleting, reporting and adding photos.
 * Per-row state lives in maps keyed by position: the selected thumbnail index, a thumbnail adapter
 * (HomepagePeopleAdapter for photoSetType 1, HomepageManyPeopleAdapter otherwise) and pending
 * praise animations. Every change to data rebuilds these maps through initSelectPosition and
 * initAniSelscetPosition before notifyDataSetChanged. Requests send the userId and randomStr
 * cached in ACache at login. Camera and gallery results go to the host activity, which reads the
 * add-photo state through the public getters.
 */
package com.telnemex.chuantu.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.TimeUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Both set types share the row layout homepager_manypeople_item_layout; getView switches between
 * the two thumbnail strips by changing their visibility.
 */
public class NewHomepagerAdapter extends BaseAdapter {

	/**
	 * activity is needed for startActivityForResult and the window metrics; context is the same
	 * object, used for inflating, toasts and plain activity starts.
	 */
	private Activity activity;
	private Context context;
	// TODO 展示的界面 1 2 3
	private int showType;
	// TODO 页面数据
	private List<PagerBean> data;
	// TODO 选择当前位置的多人相册位置
	private Map<Integer, Integer> selectPosition = new HashMap<Integer, Integer>();

	// 每一行的图片列表适配器
	private Map<Integer, HomepageManyPeopleAdapter> manyadapters = new HashMap<Integer, HomepageManyPeopleAdapter>();
	/**
	 * The more-actions popup. getWindowInstance dismisses any old one before building a new one,
	 * and the popup's own handlers set this field to null when they close it.
	 */
	private PopupWindow window;
	/**
	 * Row whose more button opened the popup; every popup action reads data through this index.
	 */
	private int moreCurrent;
	// 大图布局参数
	private RelativeLayout.LayoutParams params;
	// 跳转意图
	private Intent intent;
	// 像素比例尺
	private Unit_pxRodp pxRodp;
	// 判断点赞动画
	private List<Map<Integer, Boolean>> aniSelscetPosition;
	// 最近一次getView的位置
	private int selsetCurrent;
	/**
	 * Thumbnail adapters for rows with photoSetType 1; rows of the other type use manyadapters.
	 * Each rebuild overwrites the entry for every index.
	 */
	private Map<Integer, HomepagePeopleAdapter> homepagePeopleAdapters = new HashMap<Integer, HomepagePeopleAdapter>();
	/**
	 * Id of the set whose add button was pressed last; the host reads it back through
	 * getAddPhotoId.
	 */
	private long addPhotoId;
	// TODO 时间工具类
	private TimeUtil timeUtil;
	// TODO 点赞推送url
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	private String praiseImageUrl = "http://203.0.113.10:8080/photoset/Homepage/praiseImage";
	private String cancelPraiseUrl = "http://203.0.113.10:8080/photoset/Homepage/cancelPraise";
	private String deletePhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/deletePhotoSet";

	/* 请求码 */
	// 拍照
	private static final int TAKE_PICTURE = 1;
	// 添加照片操作类型 1是添加一张 2是很多张 3是不能再添加
	private int AddType;
	/**
	 * Smallest id among the current user's empty placeholders, set by getAddPhotosType for
	 * multi-person sets that have a placeholder.
	 */
	private int maxMiId;
	/**
	 * photoSetType of the set whose add button was pressed last.
	 */
	private int addPhotosType;
	/* 从相册获取2 */
	public static final int REQUEST_CODE_LOCAL = 2;
	// 正在添加照片的位置
	private int addPosition;
	// 是否正在添加照片
	private boolean isAddImageType;
	// 最近一次打开评论的位置
	private int commentPosition;

	/**
	 * 构造
	 * 
	 * @param activity
	 *            当前activity
	 * @param showType
	 *            布局类型 1首页 2附近 3最热 4最新
	 * @param data
	 *            列表数据
	 */
	public NewHomepagerAdapter(Activity activity, int showType,
			List<PagerBean> data) {
		// Sets up shared square layout params for the big image from the screen width, e.g. a
		// 1080-pixel-wide screen gives 1080 by 1080 placed below the row's top bar, then builds
		// the per-row maps for the initial data.
		this.activity = activity;
		this.context = activity;
		this.showType = showType;
		this.data = data;
		pxRodp = new Unit_pxRodp(context);
		timeUtil = new TimeUtil();
		// 宽默认
		int wigth = context.getResources().getDisplayMetrics().widthPixels;
		// 高默认一样
		int heigth = context.getResources().getDisplayMetrics().widthPixels;
		// 默认设置为1：1
		params = new RelativeLayout.LayoutParams(wigth, heigth);
		// 默认根据上一个控件设置
		params.addRule(RelativeLayout.BELOW,
				R.id.homepager_manypeople_item_top_layout);
		// 初始化展示数据
		initSelectPosition();
		// 初始化点赞动画数据
		initAniSelscetPosition();

	}

	// 返回data
	public List<PagerBean> getData() {
		// Returns the live list. deleteRepeatData replaces it with a new list, so callers should
		// fetch it again after appending instead of keeping an old reference.
		return this.data;
	}

	/**
	 * 追加数据并去重
	 * 
	 * @param addData
	 *            追加的数据
	 */
	public void deleteRepeatData(List<PagerBean> addData) {
		// Appends the page, then a LinkedHashSet drops later duplicates, as judged by PagerBean's
		// equals and hashCode, and keeps first-seen order; e.g. [A,B] plus [B,C] becomes [A,B,C].
		this.data.addAll(data.size(), addData);
		Set<PagerBean> set = new LinkedHashSet<PagerBean>(data);
		this.data = new ArrayList<PagerBean>(set);
		// Removing duplicates can shift rows, so both position-keyed maps are rebuilt before the
		// refresh.
		initSelectPosition();
		initAniSelscetPosition();
		this.notifyDataSetChanged();
	}

	/**
	 * 点赞动画数据初始化
	 */
	private void initAniSelscetPosition() {
		// Each row gets a map from image index to false; a true entry means getView plays the
		// praise animation once for that image.
		this.aniSelscetPosition = new ArrayList<Map<Integer, Boolean>>();
		for (int i = 0; i < data.size(); i++) {
			// 每个相片集使用自己的动画状态
			Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			for (int j = 0; j < data.get(i).getImageList().size(); j++) {
				map.put(j, false);
			}
			aniSelscetPosition.add(map);
		}

	}

	// TODO 设置展示位置（已上传照片中的序号），每一行建立自己的图片列表适配器
	private void initSelectPosition() {
		// Runs over every row on each call. For photoSetType 1 a fresh adapter is made and the
		// selection resets to 0. For the other type the selection is taken from the new
		// HomepageManyPeopleAdapter, clamped to its last image. Old entries are overwritten, not
		// cleared.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getPhotoSetType() == 1) {
				homepagePeopleAdapters.put(i, new HomepagePeopleAdapter(context, data.get(i).getImageList()));
				selectPosition.put(i, 0);
			} else {
				HomepageManyPeopleAdapter manyadapter = new HomepageManyPeopleAdapter(context, data.get(i));
				// 数据初始化跳转到最后
				if (manyadapter.getSelectPosition() >= manyadapter.getData().size()) {
					manyadapter.setSelsetPosition(manyadapter.getData().size() - 1);
				}
				manyadapters.put(i, manyadapter);
				selectPosition.put(i, manyadapter.getSelectPosition());
			}

		}

	}

	// 当前行展示的照片（已上传的）
	private List<PagerBean.ImageListBean> getShowData(int position) {
		// Picks the list by set type so it matches the adapter that getView bound for this row.
		if (data.get(position).getPhotoSetType() == 1) {
			return homepagePeopleAdapters.get(position).getData();
		}
		return manyadapters.get(position).getData();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PagerBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 点赞动画
	 * 
	 * @param image
	 *            点赞图标
	 * @param position
	 *            当前大的位置
	 * @param selectPosition
	 *            当前小的位置
	 */
	private void ImageAnimation(final ImageView image, final int position,
			final int selectPosition) {
		// Shows the praised icon, then fades it out while scaling it 2.5 times around its centre
		// over 300 ms.
		image.setImageResource(R.drawable.praise_true);
		// 依次为透明度渐变
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);

		// 从1倍放大到2.5倍，以自身中心为缩放中心
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f,
				2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 动画集合
		AnimationSet animationSet = new AnimationSet(true);
		// 添加到动画集合
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		// 时间
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				image.clearAnimation();

				// Clearing the flag when the animation ends is what keeps getView from starting it
				// again on every later refresh.
				aniSelscetPosition.get(position).put(selectPosition, false);

			}
		});
		image.setAnimation(animationSet);
	}

	/**
	 * 设置图片列表的大小与列数
	 * 
	 * @param size
	 *            图片数量
	 * @param g
	 *            图片列表
	 */
	private void setGridView(int size, MGridView g) {
		// Lays all thumbnails out in one row. The GridView gets exactly size columns, each
		// pxRodp(49) wide, and a width of size times pxRodp(49); e.g. four thumbnails give a strip
		// four columns wide.
		int length = 100;
		// 获得屏幕像素密度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;

		int gridviewWidth = (int) (size * 104 * density);
		int itemWidth = (int) (length * density);

		// 设置好参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				pxRodp.pxRodp(49) * size, ViewGroup.LayoutParams.MATCH_PARENT);

		g.setHaveScrollbar(false);
		// 将大容器的设置在grid
		g.setLayoutParams(params);
		// 列宽
		g.setColumnWidth(pxRodp.pxRodp(49));
		// 拉抻模式
		g.setStretchMode(GridView.NO_STRETCH);
		// 选中时的
		g.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 设置列数
		g.setNumColumns(size);
	}

	public List<PagerBean.ImageListBean> getShowAdapter() {
		// Image list of the set whose add button was pressed last.
		return data.get(addPosition).getImageList();

	}

	/**
	 * Rebinds the whole row on every call, listeners included, because a recycled view still holds
	 * the previous row's state. Each listener captures the final position, so it acts on the row
	 * it was bound for.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// 当前getView变量
		selsetCurrent = position;
		// 当前行的图片列表适配器
		final HomepagePeopleAdapter homepagePeopleAdapter = homepagePeopleAdapters.get(position);
		// Only one of the two adapters is used for this row, chosen by photoSetType.
		final HomepageManyPeopleAdapter manyadapter = manyadapters.get(position);
		ViewHolder vh;
		// ViewHolder keeps the looked-up views so recycled rows skip findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.homepager_manypeople_item_layout, null);

			vh.headimage = (CircleImageView) convertView
					.findViewById(R.id.homepage_many_userhead);
			vh.nearby = (TextView) convertView
					.findViewById(R.id.homepager_nearby);
			vh.newtext = (TextView) convertView
					.findViewById(R.id.homepager_new);
			vh.name = (TextView) convertView
					.findViewById(R.id.homepage_many_username);
			vh.time = (TextView) convertView
					.findViewById(R.id.homepage_many_time);
			// 发起者
			vh.fromlayout = (LinearLayout) convertView
					.findViewById(R.id.homepage_many_fromlayout);
			vh.fromname = (TextView) convertView
					.findViewById(R.id.homepage_many_found);
			// 图片描述
			vh.showImage = (ImageView) convertView
					.findViewById(R.id.homepage_many_showimage);
			vh.imageDesc = (TextView) convertView
					.findViewById(R.id.homepage_many_imagecontext);
			vh.approvecount = (TextView) convertView
					.findViewById(R.id.homepage_many_approvecount);
			// 评论
			vh.commentlayout = (LinearLayout) convertView
					.findViewById(R.id.homepager_many_commentlayout);
			vh.onecommentname = (TextView) convertView
					.findViewById(R.id.homepage_many_onecommentname);
			vh.onecommentreply = (TextView) convertView
					.findViewById(R.id.homepage_many_onecommentreply);
			vh.onecommentreplyname = (TextView) convertView
					.findViewById(R.id.homepage_many_onecommentreplyname);
			vh.onecommentcontext = (TextView) convertView
					.findViewById(R.id.homepage_many_onecommentcontext);
			// 评论
			vh.twocommentreply = (LinearLayout) convertView
					.findViewById(R.id.homepage_many_twousercomment);
			vh.twocommentconname = (TextView) convertView
					.findViewById(R.id.homepage_many_twocommentconname);
			vh.twocommentconreply = (TextView) convertView
					.findViewById(R.id.homepage_many_twocommentconreply);
			vh.twocommentconreplyname = (TextView) convertView
					.findViewById(R.id.homepage_many_twocommentconreplyname);
			vh.twocommentcontext = (TextView) convertView
					.findViewById(R.id.homepage_many_twocommentcontext);
			vh.praiseimage = (ImageView) convertView
					.findViewById(R.id.homepager_many_praise_image);
			vh.addlayout = (LinearLayout) convertView
					.findViewById(R.id.homepage_many_add);
			// 查看评论
			vh.comment = (TextView) convertView
					.findViewById(R.id.homepage_many_comment);
			// 多人的
			vh.homepage_many_hlistview_layout = (RelativeLayout) convertView
					.findViewById(R.id.homepage_many_hlistview_layout);
			vh.homepage_many_hlistview = (MGridView) convertView
					.findViewById(R.id.homepage_many_hlistview);
			vh.homepage_people_hlistview = (MGridView) convertView
					.findViewById(R.id.homepage_people_hlistview);
			vh.homepage_many_hlistviewcount = (TextView) convertView
					.findViewById(R.id.homepage_many_hlistviewcount);
			vh.homepager_many_praise = (LinearLayout) convertView
					.findViewById(R.id.homepager_many_praise);
			vh.homepager_many_comments = (LinearLayout) convertView
					.findViewById(R.id.homepager_many_comments);
			vh.homepager_many_more = (LinearLayout) convertView
					.findViewById(R.id.homepager_many_more);
			vh.homepage_many_add = (LinearLayout) convertView
					.findViewById(R.id.homepage_many_add);
			// 水平滚动view
			vh.homepage_many_scroll = (HorizontalScrollView) convertView
					.findViewById(R.id.homepage_many_scroll);
			vh.homepage_people_scroll = (HorizontalScrollView) convertView
					.findViewById(R.id.homepage_people_scroll);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 不显示距离和时间
		if (showType == 1) {
			// showType 1 hides both distance and time, 2 shows the distance, and 3 or 4 show the
			// creation time.
			vh.nearby.setVisibility(View.INVISIBLE);
			vh.newtext.setVisibility(View.INVISIBLE);
		}
		// 显示 距离
		else if (showType == 2) {
			vh.nearby.setVisibility(View.VISIBLE);
			vh.newtext.setVisibility(View.INVISIBLE);
			// Distance is cut to a whole number and shown in metres, e.g. 152.7 becomes 152m.
			double m = data.get(position).getDistance();
			int mm = (int) m;
			vh.nearby.setText(mm + "m");

		}
		// 显示 时间
		else if (showType == 3 || showType == 4) {
			vh.nearby.setVisibility(View.INVISIBLE);
			vh.newtext.setVisibility(View.VISIBLE);
			vh.newtext
					.setText(TimeUtil.getStrTime(data.get(position)
							.getCreateDate()));
		}
		// Map lookups give null for an index with no entry, so the null check comes before
		// unboxing. A true flag, set by a praise click, plays the animation once for the selected
		// image.
		if (aniSelscetPosition.get(position).get(selectPosition.get(position)) != null
				&& aniSelscetPosition.get(position).get(
						selectPosition.get(position))) {
			vh.praiseimage.setImageResource(R.drawable.praise_true);
			ImageAnimation(vh.praiseimage, position, selectPosition.get(position));
		}
		// 单人图片集合初始化
		if (data.get(position).getPhotoSetType() == 1) {
			// Single-person sets use the people strip. The many-person layout is set INVISIBLE,
			// not GONE, so it is hidden but still takes its space.
			vh.homepage_people_hlistview.setVisibility(View.VISIBLE);
			vh.homepage_many_hlistview_layout.setVisibility(View.INVISIBLE);
			// 初始换view
			setGridView(homepagePeopleAdapter.getData().size(),
					vh.homepage_people_hlistview);
			// 为GridView绑定适配器
			vh.homepage_people_hlistview.setAdapter(homepagePeopleAdapter);
			// 设置当前默认图片
			vh.homepage_people_hlistview
					.setSelection(homepagePeopleAdapter.getSelectPosition());

			// 大图片
			Picasso.with(context).load(
					data.get(position).getImageList()
							.get(homepagePeopleAdapter.getSelectPosition())
							.getImageUrl()).resize(500, 500)
					.error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vh.showImage);
			// 图片拥有者头像
			Picasso.with(context).load(
					data.get(position).getImageList()
							.get(homepagePeopleAdapter.getSelectPosition())
							.getHeadImageUrl())
					.centerCrop()
					.resize(150, 150)
					.error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vh.headimage);
			// 名字
			vh.name.setText(homepagePeopleAdapter.getData()
					.get(homepagePeopleAdapter.getSelectPosition())
					.getNickName());
			// 上传时间
			if (homepagePeopleAdapter.getData()
					.get(homepagePeopleAdapter.getSelectPosition())
					.getUploadDate() != null) {
				// Upload time is set only when the bean has one.
				vh.time.setText(TimeUtil.getStrTime(homepagePeopleAdapter.getData()
						.get(homepagePeopleAdapter.getSelectPosition())
						.getUploadDate()));
			}
			// Single-person sets never show the initiator line.
			vh.fromlayout.setVisibility(View.INVISIBLE);
			// A null description falls back to a fixed caption.
			vh.imageDesc
					.setText(homepagePeopleAdapter.getData()
							.get(homepagePeopleAdapter.getSelectPosition())
							.getImageDesc() == null ? "分享照片" : homepagePeopleAdapter
							.getData()
							.get(homepagePeopleAdapter.getSelectPosition())
							.getImageDesc());
			// The icon follows the bean's praised flag, which a click changes before its request
			// finishes.
			vh.praiseimage.setImageResource(homepagePeopleAdapter.getData()
					.get(homepagePeopleAdapter.getSelectPosition())
					.getPraised() ? R.drawable.praise_true
					: R.drawable.praise_false);
			if (homepagePeopleAdapter.getData()
					.get(homepagePeopleAdapter.getSelectPosition())
					.getPraiseCount() == 0) {
				// A zero count hides the label instead of showing 0.
				vh.approvecount.setVisibility(View.INVISIBLE);
			} else {
				vh.approvecount.setVisibility(View.VISIBLE);
				vh.approvecount.setText(homepagePeopleAdapter.getData()
						.get(homepagePeopleAdapter.getSelectPosition())
						.getPraiseCount() + "赞");
			}

		} else {
			vh.homepage_people_hlistview.setVisibility(View.INVISIBLE);
			vh.homepage_many_hlistview_layout.setVisibility(View.VISIBLE);
			// Multi-person sets bind the many strip and show the number of images next to it.
			setGridView(manyadapter.getData().size(), vh.homepage_many_hlistview);
			// 为GridView绑定适配器
			vh.homepage_many_hlistview.setAdapter(manyadapter);
			// 设置当前默认图片
			vh.homepage_many_hlistview.setSelection(manyadapter
					.getSelectPosition());

			// 设置图片数量
			vh.homepage_many_hlistviewcount.setText(manyadapter.getData()
					.size() + "");
			vh.homepage_many_hlistviewcount.setBackgroundColor(Color.rgb(255,
					255, 255));
			// 大图片
			Picasso.with(context).load(
					manyadapter.getData().get(manyadapter.getSelectPosition())
							.getImageUrl()).resize(500, 500)
					.error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vh.showImage);
			// 图片拥有者头像
			Picasso.with(context).load(
					manyadapter.getData().get(manyadapter.getSelectPosition())
							.getHeadImageUrl())
					.centerCrop()
					.resize(150, 150)
					.error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vh.headimage);
			// 名字
			vh.name.setText(manyadapter.getData()
					.get(manyadapter.getSelectPosition()).getNickName());
			// 上传时间
			vh.time.setText(TimeUtil.getStrTime(manyadapter.getData()
					.get(manyadapter.getSelectPosition()).getUploadDate()));
			vh.imageDesc
					.setText(manyadapter
							.getData()
							.get(manyadapter.getSelectPosition())
							.getImageDesc() == null ? "分享照片" : manyadapter
							.getData()
							.get(manyadapter.getSelectPosition())
							.getImageDesc());
			// 回复的发起者与照片用户不符才显示发起者
			if (data.get(position).getCreateUserId() == manyadapter.getData()
					.get(manyadapter.getSelectPosition()).getUserId()) {
				// The initiator line appears only when the selected photo belongs to someone other
				// than the set's creator.
				vh.fromlayout.setVisibility(View.INVISIBLE);
			} else {
				vh.fromlayout.setVisibility(View.VISIBLE);
				// Searches the set's images for one owned by the creator and shows that nickname;
				// if several match, the last one wins.
				for (int i = 0; i < manyadapter.getData().size(); i++) {
					// 从照片集合中找到发起者的昵称
					if (data.get(position).getCreateUserId() == manyadapter
							.getData().get(i).getUserId()) {
						vh.fromname.setText(manyadapter.getData().get(i)
								.getNickName());
					}
				}
			}
			if (manyadapter.getData().get(manyadapter.getSelectPosition())
					.getPraiseCount() == 0) {
				vh.approvecount.setVisibility(View.INVISIBLE);
			} else {
				vh.approvecount.setVisibility(View.VISIBLE);
				vh.approvecount.setText(manyadapter.getData()
						.get(manyadapter.getSelectPosition()).getPraiseCount()
						+ "赞");

			}
			vh.praiseimage.setImageResource(manyadapter.getData()
					.get(manyadapter.getSelectPosition()).getPraised() ? R.drawable.praise_true
					: R.drawable.praise_false);

		}
		// 显示图片大小为屏幕宽度
		vh.showImage.setLayoutParams(params);
		// getStatus true shows the add-photo area for this set.
		if (data.get(position).getStatus()) {
			vh.addlayout.setVisibility(View.VISIBLE);
		} else {
			vh.addlayout.setVisibility(View.INVISIBLE);
		}
		// 评论布局
		if (data.get(position).getCommentList().size() == 0) {
			// With no comments the block is GONE and takes no space; otherwise the first one or
			// two comments are previewed under a link showing the total count.
			vh.commentlayout.setVisibility(View.GONE);
		} else {
			vh.commentlayout.setVisibility(View.VISIBLE);
			vh.comment.setText("查看所有" + data.get(position).getCommentCount() + "条评论");
			// 一条评论与两条以上评论分别展示
			if (data.get(position).getCommentList().size() == 1) {
				// The second preview row is hidden when there is only one comment.
				vh.twocommentreply.setVisibility(View.GONE);
				vh.onecommentname.setText(data.get(position).getCommentList()
						.get(0).getNickName());
				// 有回复对象才显示回复
				if (data.get(position).getCommentList().get(0).getReplyUserId() != null) {
					vh.onecommentreply.setVisibility(View.VISIBLE);
					vh.onecommentreplyname.setVisibility(View.VISIBLE);
					vh.onecommentreply.setText("回复");
					vh.onecommentreplyname.setText(":"
							+ data.get(position).getCommentList().get(0)
									.getReplyUserNickName());
				} else {
					vh.onecommentreply.setVisibility(View.INVISIBLE);
					vh.onecommentreplyname.setVisibility(View.INVISIBLE);
				}

				vh.onecommentcontext.setText(data.get(position)
						.getCommentList().get(0).getContent());

			} else {
				vh.twocommentreply.setVisibility(View.GONE);
				vh.onecommentname.setText(data.get(position).getCommentList()
						.get(0).getNickName());
				if (data.get(position).getCommentList().get(0).getReplyUserId() != null) {
					vh.onecommentreply.setVisibility(View.VISIBLE);
					vh.onecommentreplyname.setVisibility(View.VISIBLE);
					vh.onecommentreply.setText("回复");
					vh.onecommentreplyname.setText(data.get(position)
							.getCommentList().get(0).getReplyUserNickName());
				} else {
					vh.onecommentreply.setVisibility(View.INVISIBLE);
					vh.onecommentreplyname.setVisibility(View.INVISIBLE);
				}
				vh.onecommentcontext.setText(":"
						+ data.get(position).getCommentList().get(0)
								.getContent());
				vh.twocommentreply.setVisibility(View.VISIBLE);
				vh.twocommentconname.setText(data.get(position)
						.getCommentList().get(1).getNickName());
				if (data.get(position).getCommentList().get(1).getReplyUserId() != null) {
					vh.twocommentconreply.setVisibility(View.VISIBLE);
					vh.twocommentconreplyname.setVisibility(View.VISIBLE);
					vh.twocommentconreply.setText("回复");
					vh.twocommentconreplyname.setText(data.get(position)
							.getCommentList().get(1).getReplyUserNickName());
				} else {
					vh.twocommentconreply.setVisibility(View.INVISIBLE);
					vh.twocommentconreplyname.setVisibility(View.INVISIBLE);
				}
				vh.twocommentcontext.setText(":"
						+ data.get(position).getCommentList().get(1)
								.getContent());
			}
		}

		// 单人相册图片列表监听
		final ImageView praise = vh.praiseimage;
		// Thumbnail clicks update both selectPosition and the row adapter's selection. Click
		// handlers read selectPosition while binding reads the adapter, so the two must change
		// together before the refresh redraws the big image.
		vh.homepage_people_hlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						selectPosition.put(position, arg2);
						homepagePeopleAdapter.setSelsetPosition(arg2);
						NewHomepagerAdapter.this.notifyDataSetChanged();
					}
				});
		// 多人相册图片列表监听
		vh.homepage_many_hlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {

						// Same selection rule for multi-person strips.
						selectPosition.put(position, arg2);
						manyadapter.setSelsetPosition(arg2);
						notifyDataSetChanged();

					}
				});
		// 头像监听
		vh.headimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the profile of whoever owns the selected photo, found through getShowData
				// and selectPosition.
				intent = new Intent(context, OtherDataActivity.class);
				intent.putExtra("OtherID",
						getShowData(position).get(selectPosition.get(position)).getUserId());
				context.startActivity(intent);

			}
		});
		// 大图监听
		vh.showImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("照片下标", position + "");
				// Records the row so the host can read it back through getCommentCount.
				commentPosition = position;
				intent = new Intent(context,
						HomepagerItemDetailadActivity.class);
				intent.putExtra("photoSetId", data.get(position).getId());
				// The position extra is the index of the selected image within the set, not the
				// row.
				intent.putExtra("position", selectPosition.get(position));
				intent.putExtra("type", showType);
				context.startActivity(intent);

			}
		});
		// 点赞数量监听
		vh.approvecount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(
						context,
						HomepagerApproveActivity.class);
				// Opens the praise list for the selected image of this set.
				intent.putExtra("photoSetId", data.get(position).getId());
				intent.putExtra("imageId", getShowData(position).get(selectPosition.get(position))
						.getId());
				context.startActivity(intent);

			}
		});

		// 点赞监听
		vh.homepager_many_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 人
				if (data.get(position).getPhotoSetType() == 1) {
					// Optimistic toggle: the selected bean's praised flag and count change first,
					// e.g. a count of 4 becomes 5 on praise. The request then runs, and its
					// callbacks undo the change on failure.
					if (homepagePeopleAdapter
							.getData()
							.get(homepagePeopleAdapter.getSelectPosition())
							.getPraised()) {
						// 改变数据源
						homepagePeopleAdapter
								.getData()
								.get(selectPosition.get(position))
								.setPraised(false);

						homepagePeopleAdapter
								.getData()
								.get(selectPosition.get(position))
								.setPraiseCount(
										homepagePeopleAdapter
												.getData()
												.get(selectPosition
														.get(position))
												.getPraiseCount() - 1);
						// cancelPraise sends only the image id, not the set id.
						cancelPraise(homepagePeopleAdapter
								.getData()
								.get(homepagePeopleAdapter.getSelectPosition())
								.getId(), praise, position);
					} else {
						// 改变数据源
						homepagePeopleAdapter
								.getData()
								.get(selectPosition.get(position))
								.setPraised(true);

						homepagePeopleAdapter
								.getData()
								.get(selectPosition.get(position))
								.setPraiseCount(
										homepagePeopleAdapter
												.getData()
												.get(selectPosition
														.get(position))
												.getPraiseCount() + 1);

						praiseImage(data.get(position).getId(),
								homepagePeopleAdapter
										.getData()
										.get(homepagePeopleAdapter
												.getSelectPosition()).getId(),
								praise, position);
						// Parses the cached userId; a push goes to the set's creator only when the
						// current user is someone else.
						if (!(data.get(position).getCreateUserId() == Long
								.parseLong(ACache
										.get(context)
										.getAsString(MD5.md5("userId"))))) {
							// TODO 单人点赞推送
							String imageurl = homepagePeopleAdapter
									.getData()
									.get(homepagePeopleAdapter
											.getSelectPosition()).getImageUrl();
							String image = HttpUtil.mapUrl("http://203.0.113.10:8080/img");
							// The image URL is split by the value HttpUtil.mapUrl returns, and
							// element 1, the part after that prefix, is sent as imageKey.
							String[] imageKey = imageurl.split(image);
							push(data.get(position).getCreateUserId(), "", 4,
									data.get(position).getId(), homepagePeopleAdapter
											.getData()
											.get(homepagePeopleAdapter
													.getSelectPosition()).getId(),
									imageKey[1], "", "");
						}
						// Marks the selected image so the next getView plays the praise animation.
						aniSelscetPosition.get(position).put(
								selectPosition.get(position), true);
					}
				}
				// 多人
				else {
					// Same toggle and push for multi-person sets; this branch sets no animation
					// flag.
					if (manyadapter
							.getData()
							.get(manyadapter.getSelectPosition())
							.getPraised()) {
						// 改变数据源
						manyadapter.getData()
								.get(selectPosition.get(position))
								.setPraised(false);

						manyadapter.getData()
								.get(selectPosition.get(position))
								.setPraiseCount(
										manyadapter.getData()
												.get(selectPosition
														.get(position))
												.getPraiseCount() - 1);
						cancelPraise(
								manyadapter
										.getData()
										.get(manyadapter.getSelectPosition())
										.getId(), praise, position);
					} else {
						// 改变数据源
						manyadapter.getData()
								.get(selectPosition.get(position))
								.setPraised(true);

						manyadapter.getData()
								.get(selectPosition.get(position))
								.setPraiseCount(
										manyadapter.getData()
												.get(selectPosition
														.get(position))
												.getPraiseCount() + 1);

						praiseImage(data.get(position).getId(), manyadapter
								.getData().get(manyadapter.getSelectPosition())
								.getId(), praise, position);
						if (!(data.get(position).getCreateUserId() == Long
								.parseLong(ACache.get(context).getAsString(
										MD5.md5("userId"))))) {
							// TODO 多人点赞推送
							String imageurl = manyadapter
									.getData()
									.get(manyadapter.getSelectPosition())
									.getImageUrl();
							String image = HttpUtil.mapUrl("http://203.0.113.10:8080/img");
							String[] imageKey = imageurl.split(image);
							push(data.get(position).getCreateUserId(), "", 4,
									data.get(position).getId(), manyadapter
											.getData()
											.get(manyadapter
													.getSelectPosition())
											.getId(), imageKey[1],
									"", "");
						}
					}
				}
				// 刷新列表
				NewHomepagerAdapter.this.notifyDataSetChanged();

			}
		});

		// 评论监听
		vh.homepager_many_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both comment entries open HomepagerCommentsActivity with the same bundle, and
				// only this one also sets showEdit true. addData lists one participant per shown
				// photo so they can be mentioned.
				commentPosition = position;
				intent = new Intent(context, HomepagerCommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", showType);
				bundle.putLong("receiveUserId", data.get(position)
						.getCreateUserId());
				bundle.putSerializable("addData", (Serializable) getAddPicData(position));
				bundle.putString("imageUrl", getShowData(position).get(selectPosition.get(position)).getImageUrl());
				bundle.putLong("photoSetId", data.get(position).getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("showEdit", true);
				context.startActivity(intent);

			}
		});

		// 文字评论监听
		vh.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				commentPosition = position;
				intent = new Intent(context, HomepagerCommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", showType);
				bundle.putLong("receiveUserId", data.get(position)
						.getCreateUserId());
				bundle.putSerializable("addData", (Serializable) getAddPicData(position));
				bundle.putString("imageUrl", getShowData(position).get(selectPosition.get(position)).getImageUrl());
				bundle.putLong("photoSetId", data.get(position).getId());
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);

			}
		});

		// 更多
		vh.homepager_many_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup is rebuilt for this row every time, because its options depend on who
				// owns the set.
				moreCurrent = position;
				getWindowInstance();
				window.showAsDropDown(view, pxRodp.pxRodp(-80), pxRodp.pxRodp(-75));
			}
		});
		// 添加图片
		vh.homepage_many_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Records which set is being extended; the host activity reads these values when
				// the camera or gallery result comes back.
				addPhotoId = data.get(position).getId();
				addPhotosType = data.get(position).getPhotoSetType();
				addPosition = position;
				// getAddPhotosType also stores AddType and, for multi-person sets, maxMiId as side
				// effects.
				int t = getAddPhotosType(data.get(position).getImageList(),
						data.get(position).getPhotoSetType());
				// 3 means the user already has three uploaded photos in this set.
				if (t == 3) {
					Toast.makeText(context, "您已经不能再添加照片", 2000).show();
				} else {
					new ActionSheetDialog(context).builder()
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.addSheetItem("拍照", null, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Log.i("拍照", "成功");
									// isAddImageType tells the host that the coming result belongs
									// to an add-photo action.
									isAddImageType = true;
									photo();
								}
							}).addSheetItem("从相册选择", null, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									isAddImageType = true;
									selectPicFromLocal();
								}
							}).show();
				}
			}
		});

		return convertView;
	}

	/**
	 * 更多点击出的弹窗，已存在则关闭，再按当前行重建
	 */
	@SuppressWarnings("deprecation")
	private void getWindowInstance() {
		// Closing the previous popup first leaves only one on screen; getWindow then builds a new
		// one for moreCurrent.
		if (window != null) {
			window.dismiss();
		}
		getWindow();

	}

	@SuppressWarnings("deprecation")
	private void getWindow() {
		View c_popupWindow = View
				.inflate(context, R.layout.homepager_window_layout, null);
		TextView homepager_share = (TextView) c_popupWindow
				.findViewById(R.id.homepager_share);
		TextView homepager_report = (TextView) c_popupWindow
				.findViewById(R.id.homepager_report);
		TextView homepager_delete = (TextView) c_popupWindow
				.findViewById(R.id.homepager_delete);
		
		View homepager_view = c_popupWindow
				.findViewById(R.id.homepager_view);
		
		// Delete is offered to the set's creator and, in multi-person sets, to any user with at
		// least one photo that has an image URL. Everyone else sees neither the delete entry nor
		// its divider.
		boolean hasMyPhoto = false;
		if (data.get(moreCurrent).getPhotoSetType() == 1) {
			if (data.get(moreCurrent).getCreateUserId() == Long
					.parseLong(ACache
							.get(context)
							.getAsString(MD5.md5("userId")))) {
				homepager_delete.setVisibility(View.VISIBLE);
			} else {
				homepager_delete.setVisibility(View.GONE);
				homepager_view.setVisibility(View.GONE);
			}
		} else {
			if (data.get(moreCurrent).getCreateUserId() == Long
					.parseLong(ACache.get(context).getAsString(
							MD5.md5("userId")))) {
				homepager_delete.setVisibility(View.VISIBLE);

			} else {
				for (int i = 0; i < data.get(moreCurrent).getImageList().size(); i++) {
					// 判断当前用户是否在图片集有图片
					if (data.get(moreCurrent).getImageList().get(i)
							.getUserId() == Long.parseLong(ACache
							.get(context).getAsString(
									MD5.md5("userId")))) {
						if (data.get(moreCurrent).getImageList().get(i)
								.getImageUrl() != null) {
							hasMyPhoto = true;
						}
					}
				}
				if (hasMyPhoto) {
					homepager_delete.setVisibility(View.VISIBLE);
				} else {
					homepager_delete.setVisibility(View.GONE);
					homepager_view.setVisibility(View.GONE);
				}
			}
		}

		homepager_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "分享+" + selsetCurrent, 2000).show();

			}
		});
		homepager_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Report reuses HomepagerDeleteActivity with type 2 and the set's full image list.
				Intent intent = new Intent(context, HomepagerDeleteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("photoSetId", data.get(moreCurrent).getId());
				bundle.putInt("type", 2);
				bundle.putSerializable("data", (Serializable) data.get(
						moreCurrent)
						.getImageList());
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
				if (window.isShowing()) {
					window.dismiss();
					window = null;
				}

			}
		});
		// -------------删除listview中的item监听 --------------
		homepager_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup closes before the sheet opens, and window is set to null so the next
				// more click builds a new one.
				if (window.isShowing()) {
					window.dismiss();
					window = null;
				}
				// Creators can delete single photos or the whole set; other users can only delete
				// their own photos.
				if (data.get(moreCurrent).getCreateUserId() == Long
						.parseLong(ACache.get(context).getAsString(
								MD5.md5("userId")))) {
					new ActionSheetDialog(context).builder()
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.addSheetItem("删除照片", null, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									if (data.get(moreCurrent)
											.getPhotoSetType() == 2) {
										// A multi-person set with a single image cannot lose it
										// here; the whole-set option has to be used.
										if (data.get(moreCurrent)
												.getImageList().size() == 1) {
											Toast.makeText(
													context,
													"多人相片集最少需要保留一张照片，如果要删除最后一张照片，请选择删除整条选项。",
													2000).show();
										} else {

											// 删除多人相册的某张照片

											List<PagerBean.ImageListBean> newdata = new ArrayList<PagerBean.ImageListBean>();
											// Only the current user's photos that have an image
											// URL are offered for deletion, with type 1 and
											// isCreateUser true.
											for (int i = 0; i < data.get(
													moreCurrent)
													.getImageList().size(); i++) {
												// 判断当前用户是否在图片集有图片
												if (data.get(moreCurrent)
														.getImageList().get(i)
														.getUserId() == Long
														.parseLong(ACache
																.get(context)
																.getAsString(
																		MD5.md5("userId")))) {
													if (data.get(moreCurrent)
															.getImageList()
															.get(i)
															.getImageUrl() != null) {
														newdata.add(data.get(
																moreCurrent)
																.getImageList()
																.get(i));
													}
												}
											}
											// 跳转到删除页面
											Intent intent = new Intent(
													context,
													HomepagerDeleteActivity.class);
											Bundle bundle = new Bundle();
											bundle.putLong("photoSetId",
													data.get(moreCurrent)
															.getId());
											bundle.putInt("type", 1);
											bundle.putBoolean("isCreateUser", true);
											bundle.putInt("from", showType);
											bundle.putSerializable("data",
													(Serializable) newdata);
											intent.putExtra("bundle", bundle);
											context.startActivity(intent);

										}
									} else if (data.get(moreCurrent)
											.getPhotoSetType() == 1) {
										// 跳转到删除页面
										Intent intent = new Intent(
												context,
												HomepagerDeleteActivity.class);
										Bundle bundle = new Bundle();
										bundle.putLong("photoSetId",
												data.get(moreCurrent).getId());
										bundle.putInt("type", 1);
										bundle.putBoolean("isCreateUser", true);
										bundle.putInt("from", showType);
										bundle.putSerializable("data",
												(Serializable) data.get(
														moreCurrent)
														.getImageList());
										intent.putExtra("bundle", bundle);
										context.startActivity(intent);

									}

								}
							})
							.addSheetItem("删除整条", ActionSheetDialog.SheetItemColor.Red,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// Whole-set deletion goes straight to the server; the
											// row is removed only when the reply has a true
											// status.
											deletePhotoSet(
													data.get(moreCurrent)
															.getId(),
													moreCurrent);
										}
									}).show();

				} else {
					// 删除当前用户的图片

					new ActionSheetDialog(context).builder()
							.setCancelable(false).setCanceledOnTouchOutside(false)
							.addSheetItem("删除照片", null, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {

									// Non-creators get every one of their own images in the set,
									// with no image-URL check, and isCreateUser false.
									List<PagerBean.ImageListBean> newData = new ArrayList<PagerBean.ImageListBean>();
									for (int i = 0; i < data.get(moreCurrent)
											.getImageList().size(); i++) {
										// 判断当前用户是否在图片集有图片
										if (data.get(moreCurrent)
												.getImageList().get(i)
												.getUserId() == Long
												.parseLong(ACache
														.get(context)
														.getAsString(
																MD5.md5("userId")))) {

											newData.add(data.get(moreCurrent)
													.getImageList().get(i));

										}

									}
									// 跳转到删除页面
									Intent intent = new Intent(
											context,
											HomepagerDeleteActivity.class);
									Bundle bundle = new Bundle();
									bundle.putLong("photoSetId",
											data.get(moreCurrent).getId());
									bundle.putInt("type", 1);
									bundle.putBoolean("isCreateUser", false);
									bundle.putInt("from", showType);
									bundle.putSerializable("data",
											(Serializable) newData);
									intent.putExtra("bundle", bundle);
									context.startActivity(intent);

								}
							}).show();
				}

			}
		});

		// 组合动画
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 0);
		TranslateAnimation animation2 = new TranslateAnimation(0, 0, -20, 0);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);

		// The window is sized to its content and is opened by the more button with showAsDropDown.
		window = new PopupWindow(c_popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.WindowAnimation);

		// Any touch that reaches the popup's root view closes it; returning false leaves the event
		// unconsumed.
		c_popupWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
				return false;
			}
		});
	}

	/**
	 * 点赞
	 * 
	 * @param photoSetId
	 *            集合主键ID
	 * @param imageId
	 *            图片主键ID
	 */
	private void praiseImage(long photoSetId, long imageId, final ImageView image,
			final int selsetCurrent) {

		// Sends the set and image ids with the cached credentials. The click has already updated
		// the beans, so the callbacks only restore them.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(context).getAsString(MD5.md5("randomStr")));

		params.put("userId",
				ACache.get(context).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		HttpUtil.post(praiseImageUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, "请求失败，请查看网络", 2000).show();
				// On failure the icon goes back to not praised and the count drops by one, undoing
				// the click, e.g. 5 back to 4.
				image.setImageResource(R.drawable.praise_false);
				getShowData(selsetCurrent)
						.get(selectPosition.get(selsetCurrent))
						.setPraiseCount(
								getShowData(selsetCurrent)
										.get(selectPosition.get(selsetCurrent))
										.getPraiseCount() - 1);
				getShowData(selsetCurrent)
						.get(selectPosition.get(selsetCurrent))
						.setPraised(false);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A non-JSON error body is passed to the JSON failure handler with a null body, so
				// it rolls back the same way.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean status = response.optBoolean("status");
				if (status) {

					// Already true since the click; set again on success.
					getShowData(selsetCurrent)
							.get(selectPosition.get(selsetCurrent))
							.setPraised(true);

				} else {
					Toast.makeText(context, response.optString("message"), 2000)
							.show();
					image.setImageResource(R.drawable.praise_false);
					getShowData(selsetCurrent)
							.get(selectPosition.get(selsetCurrent))
							.setPraiseCount(
									getShowData(selsetCurrent)
											.get(selectPosition
													.get(selsetCurrent))
											.getPraiseCount() - 1);
					getShowData(selsetCurrent)
							.get(selectPosition.get(selsetCurrent))
							.setPraised(false);

				}
			}

		});

	}

	/**
	 * 推送
	 */
	private void push(long receiveUserId, String affectedUserIdStr, int type,
			long photoSetId, long imageId, String imageKey,
			String commentId, String commentContent) {
		// Nothing in the adapter changes on either outcome; the callbacks only show a toast or
		// write a log.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(context).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(context).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", affectedUserIdStr);
		params.put("type", type);
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		params.put("imageKey", imageKey);
		params.put("commentId", commentId);
		params.put("commentContent", commentContent);

		HttpUtil.post(pushUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, "请求失败，请查看网络", 2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean status = response.optBoolean("status");
				if (status) {
					Log.i("点赞推送", "成功");
				} else {
					Toast.makeText(context, response.optString("message"), 2000)
							.show();

				}
			}
		});

	}

	/**
	 * 取消点赞
	 * 
	 * @param imageId
	 *            图片主键ID
	 */
	private void cancelPraise(long imageId, final ImageView image,
			final int selsetCurrent) {
		// Mirror of praiseImage: on failure or a false status the icon returns to praised and the
		// count goes back up by one.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(context).getAsString(MD5.md5("randomStr")));

		params.put("userId",
				ACache.get(context).getAsString(MD5.md5("userId")));
		params.put("imageId", imageId);
		HttpUtil.post(cancelPraiseUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, "请求失败，请查看网络", 2000).show();
				image.setImageResource(R.drawable.praise_true);
				getShowData(selsetCurrent)
						.get(selectPosition.get(selsetCurrent))
						.setPraiseCount(
								getShowData(selsetCurrent)
										.get(selectPosition.get(selsetCurrent))
										.getPraiseCount() + 1);
				getShowData(selsetCurrent)
						.get(selectPosition.get(selsetCurrent))
						.setPraised(true);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean status = response.optBoolean("status");
				if (status) {
					// The not-praised icon is set only after the server confirms.
					image.setImageResource(R.drawable.praise_false);

				} else {
					Toast.makeText(context, response.optString("message"), 2000)
							.show();
					image.setImageResource(R.drawable.praise_true);
					getShowData(selsetCurrent)
							.get(selectPosition.get(selsetCurrent))
							.setPraiseCount(
									getShowData(selsetCurrent)
											.get(selectPosition
													.get(selsetCurrent))
											.getPraiseCount() + 1);
					getShowData(selsetCurrent)
							.get(selectPosition.get(selsetCurrent)).setPraised(true);

				}
			}

		});

	}

	/**
	 * 删除整个相册
	 * 
	 * @param photoSetId
	 * @param position
	 */
	private void deletePhotoSet(long photoSetId, final int position) {
		// On a true status the row at position is removed and the maps are rebuilt; a failure
		// leaves data untouched.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(context).getAsString(MD5.md5("randomStr")));

		params.put("userId",
				ACache.get(context).getAsString(MD5.md5("userId")));
		Log.i("删除相片集   photoSetId", photoSetId + "");
		params.put("photoSetId", photoSetId);
		HttpUtil.post(deletePhotoSetUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(context, "请求失败，请查看网络", 2000).show();
						Log.i("删除相片集", "失败");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						boolean status = response.optBoolean("status");
						if (status) {
							// Uses the position captured when the sheet was shown, so data must
							// not have shifted between showing the sheet and the reply.
							data.remove(position);
							initSelectPosition();
							initAniSelscetPosition();
							NewHomepagerAdapter.this.notifyDataSetChanged();
							Log.i("删除相片集", "成功");

						} else {
							Toast.makeText(context, response.optString("message"),
									2000).show();
							Log.i("删除相片集", "失败");
						}
					}
				});

	}

	/**
	 * 保存数据
	 */
	private class ViewHolder {
		/**
		 * Holds every view of one row; both set types share it and switch thumbnail strips by
		 * visibility.
		 */
		private CircleImageView headimage;
		private TextView nearby;
		private TextView newtext;
		private TextView name;
		private TextView time;
		private LinearLayout fromlayout;
		private TextView fromname;

		private ImageView showImage;
		private TextView imageDesc;
		private TextView approvecount;

		// 评论item
		private LinearLayout commentlayout;
		private TextView onecommentname;
		private TextView onecommentreply;
		private TextView onecommentreplyname;
		private TextView onecommentcontext;
		private LinearLayout twocommentreply;
		private TextView twocommentconname;
		private TextView twocommentconreply;
		private TextView twocommentconreplyname;
		private TextView twocommentcontext;
		// 点赞
		private ImageView praiseimage;
		// 添加图片
		private LinearLayout addlayout;
		// 查看评论
		private TextView comment;
		private RelativeLayout homepage_many_hlistview_layout;

		private MGridView homepage_many_hlistview;
		// 单人相片集
		private MGridView homepage_people_hlistview;

		// 多人相片数量
		private TextView homepage_many_hlistviewcount;
		// 点赞
		private LinearLayout homepager_many_praise;
		// 评论
		private LinearLayout homepager_many_comments;
		// 更多
		private LinearLayout homepager_many_more;
		// 添加图片
		private LinearLayout homepage_many_add;

		private HorizontalScrollView homepage_many_scroll;
		private HorizontalScrollView homepage_people_scroll;
	}

	/**
	 * 获取sd卡根目录
	 * 
	 * @return
	 */
	public String getSDPath() {
		// Gives the external storage root only when the state is MEDIA_MOUNTED; otherwise it shows
		// a toast and returns null, which photo checks before going on.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			// 提示需要插入sd卡
			Toast.makeText(context, "请检查SD卡，再重试。", 2000).show();
			return null;
		}
		return sdDir.toString();
	}

	/**
	 * 启动相机浏览框
	 * 
	 * @return
	 */
	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the full-size picture into f.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		return intent;
	}

	/**
	 * 拍照
	 */
	public void photo() {

		// 1.获取存放照片的文件夹，没有SD卡时不拍照
		String sdPath = getSDPath();
		if (sdPath == null) {
			return;
		}
		// Every capture goes to the same file, ASoohue/CameraCache/Acache.jpg under the storage
		// root, so each new photo overwrites the last one.
		File PHOTO_DIR = new File(sdPath + "/ASoohue/CameraCache");
		try {
			// 如果不存在创建该文件夹
			if (!PHOTO_DIR.exists()) {
				boolean iscreat = PHOTO_DIR.mkdirs();
				Log.e("PhotoDir", iscreat + "");
			}
			String PhotoName = "Acache.jpg";
			File mCurrentPhotoFile = new File(PHOTO_DIR, PhotoName);

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			/* 打开相机 */
			activity.startActivityForResult(intent, TAKE_PICTURE);

		} catch (ActivityNotFoundException e) {
			// Thrown when no app can handle the capture intent.
			Toast.makeText(
					activity,
					"photoPickerNotFoundText",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 遍历集合获取添加照片的方式
	 * 
	 * @return 1是添加一张，2是添加多张，3是不能再添加
	 */
	public int getAddPhotosType(List<PagerBean.ImageListBean> addData, int type) {
		// Counts, for the current user only, placeholders that are not uploaded and uploaded
		// photos, the latter capped at 3. Any placeholder gives 1; no placeholder with three
		// uploaded gives 3; otherwise 2. E.g. two uploaded and no placeholder returns 2.
		int i = 1;
		int addCound = 0;

		List<PagerBean.ImageListBean> newBean = new ArrayList<PagerBean.ImageListBean>();
		for (int j = 0; j < addData.size(); j++) {
			if (addData.get(j)
					.getUserId() == Long.parseLong(ACache.get(context)
							.getAsString(MD5.md5("userId")))
					&& !addData.get(j).getUploaded()) {
				newBean.add(addData.get(j));
			}
			// 当前用户已上传的图片
			else if (addData.get(j)
					.getUserId() == Long.parseLong(ACache.get(context)
							.getAsString(MD5.md5("userId")))
					&& (addCound != 3)) {
				addCound++;
			}

		}

		if (newBean.size() == 0) {
			if (addCound == 3) {
				i = addCound;
			} else
				i = 2;

		} else
			i = 1;
		this.setAddtype(i);

		// For multi-person sets with a placeholder, maxMiId comes from the user's placeholders
		// that also have no image URL.
		if (type == 2) {
			List<Integer> cuond = new ArrayList<Integer>();
			if (i == 1) {

				for (int j = 0; j < addData.size(); j++) {
					// 当前用户未上传且图片为空
					if (addData.get(j)
							.getUserId() == Long.parseLong(ACache.get(context)
									.getAsString(MD5.md5("userId")))
							&& (!addData.get(j).getUploaded())
							&& addData.get(j).getImageUrl() == null) {
						// The long id is turned into an int by way of a string.
						cuond.add(Integer.parseInt(addData.get(j).getId() + ""));
					}
				}
				this.maxMiId = this.getMaxNum(cuond.toArray());
			}
		}
		return i;
	}

	// 排序后取第一个数字
	private int getMaxNum(Object[] obj) {

		// Sorts ascending and returns the first element, so the result is the smallest value, e.g.
		// [7, 3, 5] gives 3.
		Arrays.sort(obj);

		int max = (Integer) obj[0];

		return max;
	}

	public int getmaxMiId() {
		return this.maxMiId;
	}

	// 设置添加状态
	private void setAddtype(int addType) {
		// Kept so the host can ask getAddType after the picker returns.
		this.AddType = addType;
	}

	public int getAddType() {
		return AddType;
	}

	// 获取addid
	public long getAddPhotoId() {
		return addPhotoId;
	}

	/**
	 * 选择本地照片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Before API 19 a GET_CONTENT chooser filtered to images is used; from 19 on, ACTION_PICK
		// on the external MediaStore images is used. Either way the result returns to the host
		// activity with REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		activity.startActivityForResult(intent, REQUEST_CODE_LOCAL);

	}

	/**
	 * 追加一页数据
	 */
	public void addData(List<PagerBean> more) {
		// New pages go through the same de-duplicating append.
		deleteRepeatData(more);
	}

	// 是否正在添加照片
	public boolean getIsAddImageType() {
		return isAddImageType;
	}

	public void setIsAddImageType(boolean isAddImageType) {
		this.isAddImageType = isAddImageType;
	}

	// 添加照片的相片集的话题
	public String getToppic() {
		// Label of the set whose add button was pressed last.
		return data.get(addPosition).getLabel();
	}

	// 添加照片的相片集的位置
	public int getAddPosition() {
		return addPosition;
	}

	// 最近一次打开评论的位置
	public int getCommentCount() {
		// Returns the row index recorded when comments or details were last opened, not a number
		// of comments.
		return commentPosition;
	}

	/**
	 * 参与者（评论时@的对象）
	 */
	private List<PartakeBean> getAddPicData(int position) {
		// One entry per shown photo, so a user with two photos in the set appears twice.
		List<PartakeBean> addPicData = new ArrayList<PartakeBean>();
		for (int i = 0; i < getShowData(position).size(); i++) {
			PartakeBean partakeBean = new PartakeBean();
			partakeBean.setHeadImage(getShowData(position).get(i).getHeadImageUrl());
			partakeBean.setName(getShowData(position).get(i).getNickName());
			partakeBean.setUserId(getShowData(position).get(i).getUserId());
			addPicData.add(partakeBean);
		}
		return addPicData;
	}

	/**
	 * 删除相片集中的照片
	 */
	public void deleteItemData(long photoSetId, List<PagerBean.ImageListBean> deleted) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId() == photoSetId) {
				// Images are matched by id and collected first, then removed after the loop, so
				// the list is not changed while it is being walked.
				List<PagerBean.ImageListBean> removeData = new ArrayList<PagerBean.ImageListBean>();
				for (int j = 0; j < data.get(i).getImageList().size(); j++) {
					for (int k = 0; k < deleted.size(); k++) {
						if (data.get(i).getImageList().get(j).getId() == deleted.get(k).getId()) {
							removeData.add(data.get(i).getImageList().get(j));
						}
					}
				}
				data.get(i).getImageList().removeAll(removeData);
			}
		}
		initSelectPosition();
		initAniSelscetPosition();
		notifyDataSetChanged();
	}

	/**
	 * 更新评论 addOrDelete 1添加 2删除
	 */
	public void changeComment(int position, List<PagerBean.CommentListBean> comments, int addOrDelete) {
		data.get(position).setCommentList(comments);
		// 1 adds one to the count and 2 takes one away; any other value only replaces the list.
		if (addOrDelete == 1) {
			data.get(position).setCommentCount(data.get(position).getCommentCount() + 1);
		} else if (addOrDelete == 2) {
			data.get(position).setCommentCount(data.get(position).getCommentCount() - 1);
		}
		notifyDataSetChanged();
	}

	/**
	 * 评论全部删除
	 */
	public void chageNullComment(int position, List<PagerBean.CommentListBean> empty) {
		// Used when every comment is gone: the list is replaced and the count set straight to 0.
		data.get(position).setCommentList(empty);
		data.get(position).setCommentCount(0);
		notifyDataSetChanged();
	}

	/**
	 * 更新点赞状态
	 */
	public void setPraise(long photoSetId, long imageId, boolean praised) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getId() == photoSetId) {
				for (int j = 0; j < data.get(i).getImageList().size(); j++) {
					PagerBean.ImageListBean image = data.get(i).getImageList().get(j);
					// State changes only when it differs, so repeated calls do not count twice.
					// E.g. praised false with count 4, called with true, gives true and 5; a
					// second identical call changes nothing.
					if (image.getId() == imageId && image.getPraised() != praised) {
						image.setPraised(praised);
						image.setPraiseCount(image.getPraiseCount() + (praised ? 1 : -1));
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 相片集添加了照片（有占位的替换占位）
	 */
	public void addItemData(int position, PagerBean.ImageListBean image) {
		List<PagerBean.ImageListBean> imageList = data.get(position).getImageList();
		boolean replace = false;
		for (int i = 0; i < imageList.size(); i++) {
			// An image with the same id, such as a placeholder, is replaced in place; with no
			// match it is added at the end. Either way the maps are rebuilt.
			if (imageList.get(i).getId() == image.getId()) {
				imageList.set(i, image);
				replace = true;
			}
		}
		if (!replace) {
			imageList.add(image);
		}
		initSelectPosition();
		initAniSelscetPosition();
		notifyDataSetChanged();
	}

	/**
	 * 删除整个相片集
	 */
	public void removeItems(int position) {
		// Removal shifts later rows up, so the position-keyed maps are rebuilt before the refresh.
		data.remove(position);
		initSelectPosition();
		initAniSelscetPosition();
		notifyDataSetChanged();
	}

}
