/*
 * Binds a list of PagerBean albums to feed rows, each showing one selected image with its
 * uploader's head image, name, upload time, description, praise count and up to two comment
 * previews. The constructor picks each album's first shown image index into selectMapPosition and
 * builds one square layout for the main image. getView reuses a row holder and sends albums of
 * photo set type 2 through setManyViewData and every other type through setPeopleViewData, which
 * hand the per-image fields to selectManyShowViewData or selectPeopleShowViewData. Click handlers
 * read the shared maps at tap time, so a later grid selection changes which image id the praise
 * list screen receives. One PopupWindow, created lazily and cleared after some actions, holds
 * share, report and delete, and selsetCurrent records the row that opened it.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.HomepagerApproveActivity;
import com.telnemex.chuantu.activity.HomepagerCommentsActivity;
import com.telnemex.chuantu.activity.HomepagerConcernActivity;
import com.telnemex.chuantu.activity.HomepagerDeleteActivity;
import com.telnemex.chuantu.activity.HomepagerItemDetailadActivity;
import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.SheetItemColor;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.TimeUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the click listener for the comment and add views of every row, dispatching on view id in
 * onClick at the end.
 */
public class HomepagerAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Chooses the badge in getView: 1 hides both badges, 2 shows the distance badge, 3 shows the
     * new badge; any other value leaves both badges as a recycled row had them.
     */
    private int showType;
    /**
     * Backs every row; getCount returns its size, and getPositionShow reads it only from the
     * constructor, so selectMapPosition reflects the list as it was at construction.
     */
    private List<PagerBean> data;
    private Context context;
    /**
     * Used only to turn the popup's drop-down offsets of -80 and -75 into the values passed to
     * showAsDropDown.
     */
    private Unit_pxRodp pxRodp;
    private TimeUtil timeUtil;
    /**
     * The single popup for all rows; handlers set it to null after dismissing so that
     * getWindowInstance builds a new one on the next tap.
     */
    private PopupWindow window;
    /**
     * Shared by several click handlers, each of which assigns a new Intent before starting its
     * activity.
     */
    private Intent intent;
    /**
     * Row position whose more button opened the popup last; it stays 0 until the first tap, and
     * the share toast shows it.
     */
    private int selsetCurrent;
    /**
     * Row position to whether the praise animation plays when the row is bound; only positions 0
     * to 9 get a false entry up front, and other positions have none until their praise button is
     * tapped.
     */
    private Map<Integer, Boolean> aniSelscetPosition;
    /**
     * Row position to the index in that album's image list that the row currently shows; grid taps
     * overwrite it, and the praise count click reads it to pick the image id.
     */
    private Map<Integer, Integer> selectMapPosition;
    /**
     * One instance shared by every row's main image, so each row gets the same square size and the
     * same rule placing it below the top layout.
     */
    private LayoutParams params;

    /**
     * The order matters: data and selectMapPosition must be set before getPositionShow fills the
     * map from data.
     */
    public HomepagerAdapter(Context context, int showType, List<PagerBean> data) {
        this.data = data;
        selectMapPosition = new HashMap<Integer, Integer>();
        this.context = context;
        this.showType = showType;
        pxRodp = new Unit_pxRodp(context);
        timeUtil = new TimeUtil();
        // Width and height both come from the screen width, so a 1080 pixel wide screen gives a
        // 1080 by 1080 main image area.
        params = new LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources()
		        .getDisplayMetrics().widthPixels);
        params.addRule(RelativeLayout.BELOW, R.id.homepager_manypeople_item_top_layout);
        // Must run before any getView, which reads this map for every row.
        initAniSelscetPosition();
        getPositionShow();
    }

    /**
     * For the 11th row on (position 10 and up), get returns null rather than false, which is why
     * getView tests with Boolean.TRUE.equals.
     */
    private void initAniSelscetPosition() {
        aniSelscetPosition = new HashMap<Integer, Boolean>();
        for (int i = 0; i < 10; i++) { // 默认只初始化10个位置
            aniSelscetPosition.put(i, false);
        }
    }

    public int getSelsetCurrent() {
        return selsetCurrent;
    }

    /**
     * Requires data to be non-null, since size is called directly.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position boxed as an Integer, not the PagerBean at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a 300 ms set that fades the image from fully opaque to transparent while growing it
     * to 2.5 times its size around its center. setAnimation only attaches the set so it runs when
     * the view is next drawn, and the listener clears it at the end so the image returns to its
     * normal size and opacity.
     */
    private void ImageAnimation(final ImageView image) {
        AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
        ScaleAnimation scaleAni = new ScaleAnimation(1, 2.5f, 1, 2.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
		        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        // Passing true makes both child animations share the set's interpolator; the duration set
        // on the set applies to both children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAni);
        animationSet.addAnimation(scaleAni);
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
	        }
        });
        image.setAnimation(animationSet);
    }

    /**
     * Fills selectMapPosition with one start index per album. A new album shows its last image, so
     * 5 images give index 4. An old album shows the last image whose uploader equals the album
     * user, since each later match overwrites the entry: uploader ids 7, 3, 7 with album user 7
     * give index 2. A new album needs a non-empty image list, or size minus 1 is -1 and get
     * throws; an old album with no match gets no entry.
     */
    private void getPositionShow() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsNew()) { // 新相册
                long creatorId = data.get(i).getImageList().get(data.get(i).getImageList().size() - 1).getUserId(); // 这个相册的最后一个的人，就是该相册的创建人
                selectMapPosition.put(i, data.get(i).getImageList().size() - 1);
            } else {
                // Keeps scanning after a match, so the last matching index wins, not the first.
                for (int j = 0; j < data.get(i).getImageList().size(); j++) {
                    if (data.get(i).getUserId() == data.get(i).getImageList().get(j).getUserId()) { // 老相册：选中与相册用户相同的照片
                        selectMapPosition.put(i, j);
                    }
                }
            }
        }
    }

    /**
     * Shows the image chosen in selectMapPosition, then the comment previews chosen by
     * getCommentCount: 0 hides the comment block, 1 shows only the first preview row, 2 shows
     * both. A count above 2 sets only the header text and leaves the preview rows as a recycled
     * row had them. For each name the remark wins over the nickname when the remark is non-null,
     * and an @ target wins over a reply target.
     */
    private void setManyViewData(int position, CircleImageView headImage, TextView name, ImageView image, TextView imageContext, TextView time, ImageView praiseImage,
		    LinearLayout fromlayout, TextView found, TextView approvecount, LinearLayout commentlayout, TextView comment, LinearLayout twousercomment, TextView onecommentname,
		    TextView onecommentreply, TextView onecommentreplyname, TextView twocommentconname, TextView twocommentconreply, TextView twocommentconreplyname) {
        // Unboxes this row's map entry into an int, so a type 2 album needs an entry from
        // getPositionShow.
        selectManyShowViewData(position, selectMapPosition.get(position), headImage, name, image, imageContext, time, praiseImage, fromlayout, found, approvecount);
        // Branches on the count reported by the bean, whereas setPeopleViewData branches on the
        // size of the loaded comment list.
        if (data.get(position).getCommentCount() == 0) {
            commentlayout.setVisibility(View.GONE);
        } else {
            commentlayout.setVisibility(View.VISIBLE);
            // The header shows the total count, which can exceed the two previews shown below it.
            comment.setText("查看所有" + data.get(position).getCommentCount() + "条评论");
            // With a count of 1 only index 0 of the comment list is read, so the list must hold at
            // least one comment.
            if (data.get(position).getCommentCount() == 1) {
                twousercomment.setVisibility(View.GONE);
                onecommentname.setText(data.get(position).getCommentList().get(0).getRemark() == null ? data.get(position).getCommentList().get(0).getNickName() : data
				        .get(position).getCommentList().get(0).getRemark());
                if (data.get(position).getCommentList().get(0).getAtUserRemark() != null || data.get(position).getCommentList().get(0).getAtUserNickName() != null) {
                    onecommentreply.setText("@");
                    onecommentreplyname.setText((data.get(position).getCommentList().get(0).getAtUserRemark() == null ? data.get(position).getCommentList().get(0)
					        .getAtUserNickName() : data.get(position).getCommentList().get(0).getAtUserRemark()));
                } else {
                    // If the comment has neither an @ target nor a reply target, the reply label
                    // and name keep whatever text the recycled row had.
                    if (data.get(position).getCommentList().get(0).getReplyUserNickName() != null || data.get(position).getCommentList().get(0).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        onecommentreply.setText("回复");
                        onecommentreplyname.setText((data.get(position).getCommentList().get(0).getReplyUserRemark() == null ? data.get(position).getCommentList().get(0).getReplyUserNickName() : data.get(position).getCommentList().get(0)
						        .getReplyUserRemark()));
                    }
                }
            } else if (data.get(position).getCommentCount() == 2) {
                twousercomment.setVisibility(View.VISIBLE);
                onecommentname.setText(data.get(position).getCommentList().get(0).getRemark() == null ? data.get(position).getCommentList().get(0).getNickName() : data
				        .get(position).getCommentList().get(0).getRemark());
                if (data.get(position).getCommentList().get(0).getAtUserRemark() != null || data.get(position).getCommentList().get(0).getAtUserNickName() != null) {
                    onecommentreply.setText("@");
                    onecommentreplyname.setText((data.get(position).getCommentList().get(0).getAtUserRemark() == null ? data.get(position).getCommentList().get(0)
					        .getAtUserNickName() : data.get(position).getCommentList().get(0).getAtUserRemark()));
                } else {
                    if (data.get(position).getCommentList().get(0).getReplyUserNickName() != null || data.get(position).getCommentList().get(0).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        onecommentreply.setText("回复");
                        onecommentreplyname.setText((data.get(position).getCommentList().get(0).getReplyUserRemark() == null ? data.get(position).getCommentList().get(0).getReplyUserNickName() : data.get(position).getCommentList().get(0)
						        .getReplyUserRemark()));
                    }
                }
                // The second preview row follows the same rules as the first: remark over
                // nickname, then @ over reply.
                twocommentconname.setText(data.get(position).getCommentList().get(1).getRemark() == null ? data.get(position).getCommentList().get(1).getNickName() : data
				        .get(position).getCommentList().get(1).getRemark());
                if (data.get(position).getCommentList().get(1).getAtUserRemark() != null || data.get(position).getCommentList().get(1).getAtUserNickName() != null) {
                    twocommentconreply.setText("@");
                    twocommentconreplyname.setText((data.get(position).getCommentList().get(1).getAtUserRemark() == null ? data.get(position).getCommentList().get(1)
					        .getAtUserNickName() : data.get(position).getCommentList().get(1).getAtUserRemark()));
                } else {
                    if (data.get(position).getCommentList().get(1).getReplyUserNickName() != null || data.get(position).getCommentList().get(1).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        twocommentconreply.setText("回复");
                        twocommentconreplyname.setText((data.get(position).getCommentList().get(1).getReplyUserRemark() == null ? data.get(position).getCommentList().get(1).getReplyUserNickName() : data.get(position).getCommentList().get(1)
						        .getReplyUserRemark()));
                    }
                }
            }
        }
    }

    /**
     * Always shows image index 0, hides the creator line, and chooses the previews by the size of
     * the loaded comment list. The header still uses getCommentCount, so a count of 12 with two
     * loaded comments shows 12 in the header and two previews. A list larger than 2 sets only the
     * header and leaves the preview rows as they were.
     */
    private void setPeopleViewData(int position, CircleImageView headImage, TextView name, TextView time, ImageView image, TextView approvecount, ImageView praiseImage,
		    LinearLayout fromlayout, TextView imageContext, LinearLayout commentlayout, TextView comment, LinearLayout twousercomment, TextView onecommentname, TextView onecommentreply,
		    TextView onecommentreplyname, TextView twocommentconname, TextView twocommentconreply, TextView twocommentconreplyname) {
        selectPeopleShowViewData(position, 0, headImage, name, time, image, approvecount, praiseImage, imageContext);
        // INVISIBLE keeps the creator line's space in the layout, unlike GONE.
        fromlayout.setVisibility(View.INVISIBLE);
        // Uses the list size, so a non-null comment list is required here.
        if (data.get(position).getCommentList().size() == 0) {
            commentlayout.setVisibility(View.GONE);
        } else {
            commentlayout.setVisibility(View.VISIBLE);
            comment.setText("查看所有" + data.get(position).getCommentCount() + "条评论");
            // One loaded comment: the second preview row is removed from the layout.
            if (data.get(position).getCommentList().size() == 1) {
                twousercomment.setVisibility(View.GONE);
                onecommentname.setText(data.get(position).getCommentList().get(0).getRemark() == null ? data.get(position).getCommentList().get(0).getNickName() : data
				        .get(position).getCommentList().get(0).getRemark());
                if (data.get(position).getCommentList().get(0).getAtUserRemark() != null || data.get(position).getCommentList().get(0).getAtUserNickName() != null) {
                    onecommentreply.setText("@");
                    onecommentreplyname.setText((data.get(position).getCommentList().get(0).getAtUserRemark() == null ? data.get(position).getCommentList().get(0)
					        .getAtUserNickName() : data.get(position).getCommentList().get(0).getAtUserRemark()));
                } else {
                    if (data.get(position).getCommentList().get(0).getReplyUserNickName() != null || data.get(position).getCommentList().get(0).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        onecommentreply.setText("回复");
                        onecommentreplyname.setText((data.get(position).getCommentList().get(0).getReplyUserRemark() == null ? data.get(position).getCommentList().get(0).getReplyUserNickName() : data.get(position).getCommentList().get(0)
						        .getReplyUserRemark()));
                    }
                }
            } else if (data.get(position).getCommentList().size() == 2) {
                twousercomment.setVisibility(View.VISIBLE);
                onecommentname.setText(data.get(position).getCommentList().get(0).getRemark() == null ? data.get(position).getCommentList().get(0).getNickName() : data
				        .get(position).getCommentList().get(0).getRemark());
                if (data.get(position).getCommentList().get(0).getAtUserRemark() != null || data.get(position).getCommentList().get(0).getAtUserNickName() != null) {
                    onecommentreply.setText("@");
                    onecommentreplyname.setText((data.get(position).getCommentList().get(0).getAtUserRemark() == null ? data.get(position).getCommentList().get(0)
					        .getAtUserNickName() : data.get(position).getCommentList().get(0).getAtUserRemark()));
                } else {
                    if (data.get(position).getCommentList().get(0).getReplyUserNickName() != null || data.get(position).getCommentList().get(0).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        onecommentreply.setText("回复");
                        onecommentreplyname.setText((data.get(position).getCommentList().get(0).getReplyUserRemark() == null ? data.get(position).getCommentList().get(0).getReplyUserNickName() : data.get(position).getCommentList().get(0)
						        .getReplyUserRemark()));
                    }
                }
                // The second comment's name follows the same remark-over-nickname rule as the
                // first.
                twocommentconname.setText(data.get(position).getCommentList().get(1).getRemark() == null ? data.get(position).getCommentList().get(1).getNickName() : data
				        .get(position).getCommentList().get(1).getRemark());
                if (data.get(position).getCommentList().get(1).getAtUserRemark() != null || data.get(position).getCommentList().get(1).getAtUserNickName() != null) {
                    twocommentconreply.setText("@");
                    twocommentconreplyname.setText((data.get(position).getCommentList().get(1).getAtUserRemark() == null ? data.get(position).getCommentList().get(1)
					        .getAtUserNickName() : data.get(position).getCommentList().get(1).getAtUserRemark()));
                } else {
                    if (data.get(position).getCommentList().get(1).getReplyUserNickName() != null || data.get(position).getCommentList().get(1).getReplyUserRemark() != null) {
                        // 评论的时候没有@其他人，显示回复的用户
                        twocommentconreply.setText("回复");
                        twocommentconreplyname.setText((data.get(position).getCommentList().get(1).getReplyUserRemark() == null ? data.get(position).getCommentList().get(1).getReplyUserNickName() : data.get(position).getCommentList().get(1)
						        .getReplyUserRemark()));
                    }
                }
            }
        }
    }

    /**
     * Fills the row only when the selected image was uploaded by the album creator; otherwise no
     * view is touched, and the row keeps the content of whatever it showed before. The main image
     * is scaled inside a square the width of the screen, unlike the 300 by 300 center crop of the
     * type 2 path.
     */
    private void selectPeopleShowViewData(int position, int selectPosition, CircleImageView headImage, TextView name, TextView time, ImageView image, TextView approvecount, ImageView praiseImage,
		    TextView imageContext) {
        if (data.get(position).getCreateUserId() == data.get(position).getImageList().get(selectPosition).getUserId()) {
            // The head image is cropped to 80 by 80 and falls back to the default drawable both
            // while loading and on error.
            Picasso.with(context).load(data.get(position).getImageList().get(selectPosition).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image)
			        .placeholder(R.drawable.default_image).into(headImage);
            name.setText(data.get(position).getImageList().get(selectPosition).getRemark() == null ? data.get(position).getImageList().get(selectPosition).getNickName() : data.get(
			        position).getImageList().get(selectPosition).getRemark());
            time.setText(TimeUtil.getStrTime(data.get(position).getImageList().get(selectPosition).getUploadDate()));
            approvecount.setText(data.get(position).getImageList().get(selectPosition).getPraiseCount() + "赞");
            Picasso.with(context).load(data.get(position).getImageList().get(selectPosition).getImageUrl()).centerInside()
			        .resize(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels).error(R.drawable.default_image)
			        .placeholder(R.drawable.default_image).into(image);
            // Picks the filled or empty praise drawable from the image's praised flag; getView may
            // override it afterwards for an animated row.
            praiseImage.setImageResource(data.get(position).getImageList().get(selectPosition).getPraised() ? R.drawable.praise_true : R.drawable.praise_false);
            imageContext.setText(data.get(position).getImageList().get(selectPosition).getImageDesc());
        }
    }

    /**
     * Shows the creator line only when the selected image was not uploaded by the album creator,
     * filling it with the creator's remark or nickname from the last image the creator uploaded.
     * If the creator uploaded none, the found text keeps its earlier value. All other fields are
     * always refreshed from the selected image, so grid taps can call this directly to update the
     * row in place.
     */
    private void selectManyShowViewData(int position, int selectPosition, CircleImageView headImage, TextView name, ImageView image, TextView imageContext, TextView time,
		    ImageView praiseImage, LinearLayout fromlayout, TextView found, TextView approvecount) {
        if (data.get(position).getCreateUserId() == data.get(position).getImageList().get(selectPosition).getUserId()) {
            fromlayout.setVisibility(View.INVISIBLE);
        } else {
            fromlayout.setVisibility(View.VISIBLE);
            // Keeps scanning after a match, so the creator's last image in the list supplies the
            // displayed name.
            for (int i = 0; i < data.get(position).getImageList().size(); i++) {
                if (data.get(position).getCreateUserId() == data.get(position).getImageList().get(i).getUserId()) {
                    found.setText(data.get(position).getImageList().get(i).getRemark() == null ? data.get(position).getImageList().get(i).getNickName() : data.get(position)
					        .getImageList().get(i).getRemark());
                }
            }
        }
        Picasso.with(context).load(data.get(position).getImageList().get(selectPosition).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image)
		        .placeholder(R.drawable.default_image).into(headImage);
        name.setText(data.get(position).getImageList().get(selectPosition).getRemark() == null ? data.get(position).getImageList().get(selectPosition).getNickName() : data.get(position)
		        .getImageList().get(selectPosition).getRemark());
        // The main image is cropped to 300 by 300 here, while the square view keeps the screen
        // width size from params.
        Picasso.with(context).load(data.get(position).getImageList().get(selectPosition).getImageUrl()).centerCrop().resize(300, 300).error(R.drawable.default_image)
		        .placeholder(R.drawable.default_image).into(image);
        imageContext.setText(data.get(position).getImageList().get(selectPosition).getImageDesc());
        time.setText(TimeUtil.getStrTime(data.get(position).getImageList().get(selectPosition).getUploadDate()));
        praiseImage.setImageResource(data.get(position).getImageList().get(selectPosition).getPraised() ? R.drawable.praise_true : R.drawable.praise_false);
        approvecount.setText(data.get(position).getImageList().get(selectPosition).getPraiseCount() + "赞");
    }

    /**
     * Builds or reuses a row, sets the badge from showType, fills the row through the type 2 or
     * the other path, then attaches click handlers that read data and the maps at tap time. The
     * praise state check runs after the fill so its drawable wins over the one set from the
     * image's praised flag.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ManyPeopleViewHolder mpvh;
        if (convertView == null) { // 直接创建相对应的xml
            mpvh = new ManyPeopleViewHolder();
            // Inflated without a parent, so the inflated row is not attached here and the list
            // attaches it after getView returns.
            convertView = View.inflate(context, R.layout.homepager_manypeople_item_layout, null);
            mpvh.homepage_many_hlistview = (MGridView) convertView.findViewById(R.id.homepage_many_hlistview);
            mpvh.homepage_people_hlistview = (MGridView) convertView.findViewById(R.id.homepage_people_hlistview);
            mpvh.homepage_many_hlistview_layout = (RelativeLayout) convertView.findViewById(R.id.homepage_many_hlistview_layout);
            mpvh.homepage_many_showimage = (ImageView) convertView.findViewById(R.id.homepage_many_showimage);
            mpvh.homepage_many_hlistviewcount = (TextView) convertView.findViewById(R.id.homepage_many_hlistviewcount);
            mpvh.homepage_many_approvecount = (TextView) convertView.findViewById(R.id.homepage_many_approvecount);
            mpvh.homepager_many_more = (LinearLayout) convertView.findViewById(R.id.homepager_many_more);
            mpvh.homepager_many_comments = (LinearLayout) convertView.findViewById(R.id.homepager_many_comments);
            mpvh.homepage_many_comment = (TextView) convertView.findViewById(R.id.homepage_many_comment);
            mpvh.homepager_nearby = (TextView) convertView.findViewById(R.id.homepager_nearby);
            mpvh.homepager_new = (TextView) convertView.findViewById(R.id.homepager_new);
            mpvh.homepager_many_praise = (LinearLayout) convertView.findViewById(R.id.homepager_many_praise);
            mpvh.homepage_many_add = (LinearLayout) convertView.findViewById(R.id.homepage_many_add);
            mpvh.homepager_many_praise_image = (ImageView) convertView.findViewById(R.id.homepager_many_praise_image);
            mpvh.homepage_many_userhead = (CircleImageView) convertView.findViewById(R.id.homepage_many_userhead);
            mpvh.homepage_many_oneusercomment = (LinearLayout) convertView.findViewById(R.id.homepage_many_oneusercomment);
            mpvh.homepage_many_twousercomment = (LinearLayout) convertView.findViewById(R.id.homepage_many_twousercomment);
            mpvh.homepager_many_commentlayout = (LinearLayout) convertView.findViewById(R.id.homepager_many_commentlayout);
            mpvh.homepage_many_onecommentname = (TextView) convertView.findViewById(R.id.homepage_many_onecommentname);
            mpvh.homepage_many_onecommentreply = (TextView) convertView.findViewById(R.id.homepage_many_onecommentreply);
            mpvh.homepage_many_onecommentreplyname = (TextView) convertView.findViewById(R.id.homepage_many_onecommentreplyname);
            mpvh.homepage_many_twocommentconreplyname = (TextView) convertView.findViewById(R.id.homepage_many_twocommentconreplyname);
            mpvh.homepage_many_twocommentconreply = (TextView) convertView.findViewById(R.id.homepage_many_twocommentconreply);
            mpvh.homepage_many_twocommentconname = (TextView) convertView.findViewById(R.id.homepage_many_twocommentconname);
            mpvh.homepage_many_username = (TextView) convertView.findViewById(R.id.homepage_many_username);
            mpvh.homepage_many_fromlayout = (LinearLayout) convertView.findViewById(R.id.homepage_many_fromlayout);
            mpvh.homepage_many_found = (TextView) convertView.findViewById(R.id.homepage_many_found);
            mpvh.homepage_many_imagecontext = (TextView) convertView.findViewById(R.id.homepage_many_imagecontext);
            mpvh.homepage_many_time = (TextView) convertView.findViewById(R.id.homepage_many_time);
            // The holder rides on the view, so a recycled convertView skips every findViewById
            // below.
            convertView.setTag(mpvh);
        } else {
            mpvh = (ManyPeopleViewHolder) convertView.getTag();
        }
        // These final locals are captured by the grid click listeners so a grid tap can refill
        // this row's views without rebinding.
        final CircleImageView headimage = mpvh.homepage_many_userhead;
        final TextView name = mpvh.homepage_many_username;
        final TextView time = mpvh.homepage_many_time;
        final TextView found = mpvh.homepage_many_found;
        final TextView approvecount = mpvh.homepage_many_approvecount;
        final LinearLayout fromlayout = mpvh.homepage_many_fromlayout;
        final ImageView showimage = mpvh.homepage_many_showimage;
        final ImageView praiseimage = mpvh.homepager_many_praise_image;
        final TextView imagecontext = mpvh.homepage_many_imagecontext;
        mpvh.homepage_many_showimage.setLayoutParams(params); // 显示图片为正方形，边长为屏幕宽度
        // Each branch sets both badges, so recycled rows never keep a badge from another type.
        if (showType == 1) {
            mpvh.homepager_nearby.setVisibility(View.INVISIBLE);
            mpvh.homepager_new.setVisibility(View.INVISIBLE);
        } else if (showType == 2) {
            mpvh.homepager_nearby.setVisibility(View.VISIBLE);
            mpvh.homepager_new.setVisibility(View.INVISIBLE);
            // Shows the album's distance followed by "m", for example a distance of 350 shows
            // 350m.
            mpvh.homepager_nearby.setText(data.get(position).getDistance() + "m");
        } else if (showType == 3) {
            mpvh.homepager_nearby.setVisibility(View.INVISIBLE);
            mpvh.homepager_new.setVisibility(View.VISIBLE);
        }
        // Photo set type 2 shows the grid and the add button; any other type shows the other grid
        // and removes the grid layout.
        if (data.get(position).getPhotoSetType() == 2) {
            mpvh.homepage_people_hlistview.setVisibility(View.INVISIBLE);
            mpvh.homepage_many_hlistview.setVisibility(View.VISIBLE);
            mpvh.homepage_many_add.setVisibility(View.VISIBLE);
            mpvh.homepage_many_hlistview_layout.setVisibility(View.VISIBLE);
            // Fills the row from the image index stored for this position, which a grid tap may
            // have changed since construction.
            setManyViewData(position, mpvh.homepage_many_userhead, mpvh.homepage_many_username, mpvh.homepage_many_showimage, mpvh.homepage_many_imagecontext, mpvh.homepage_many_time,
			        mpvh.homepager_many_praise_image, mpvh.homepage_many_fromlayout, mpvh.homepage_many_found, mpvh.homepage_many_approvecount, mpvh.homepager_many_commentlayout,
			        mpvh.homepage_many_comment, mpvh.homepage_many_twousercomment, mpvh.homepage_many_onecommentname, mpvh.homepage_many_onecommentreply,
			        mpvh.homepage_many_onecommentreplyname, mpvh.homepage_many_twocommentconname, mpvh.homepage_many_twocommentconreply, mpvh.homepage_many_twocommentconreplyname);
            if (data.get(position).getIsNew()) {
                for (int i = 0; i < data.get(position).getImageList().size(); i++) {
                    if (data.get(position).getCreateUserId() == data.get(position).getImageList().get(i).getUserId()) {

                    }
                }
            } else {
                for (int i = 0; i < data.get(position).getImageList().size(); i++) {
                    if (data.get(position).getUserId() == data.get(position).getImageList().get(i).getUserId()) {

                    }
                }
            }
            final HomepageManyPeopleAdapter manyadapter = null;
            mpvh.homepage_many_hlistview.setAdapter(manyadapter);
            mpvh.homepage_many_hlistview.setOnItemClickListener(new OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long id) {
	                manyadapter.setSelsetPosition(selectPosition);
	                // Storing the tapped index lets the praise count click, which reads this map,
	                // open the praise list for the image now shown.
	                selectMapPosition.put(position, selectPosition);
	                // Refreshes only this row's top fields in place instead of rebinding the whole
	                // list.
	                selectManyShowViewData(position, selectPosition, headimage, name, showimage, imagecontext, time, praiseimage, fromlayout, found, approvecount);
	            }

            });
            // Opens the concern screen without any extras.
            mpvh.homepage_many_hlistviewcount.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(context, HomepagerConcernActivity.class);
	                context.startActivity(intent);
	            }
            });
        } else {
            // GONE removes the grid layout's space entirely, while the two INVISIBLE views keep
            // theirs.
            mpvh.homepage_people_hlistview.setVisibility(View.VISIBLE);
            mpvh.homepage_many_hlistview.setVisibility(View.INVISIBLE);
            mpvh.homepage_many_add.setVisibility(View.INVISIBLE);
            mpvh.homepage_many_hlistview_layout.setVisibility(View.GONE);
            setPeopleViewData(position, mpvh.homepage_many_userhead, mpvh.homepage_many_username, mpvh.homepage_many_time, mpvh.homepage_many_showimage, mpvh.homepage_many_approvecount,
			        mpvh.homepager_many_praise_image, mpvh.homepage_many_fromlayout, mpvh.homepage_many_imagecontext, mpvh.homepager_many_commentlayout, mpvh.homepage_many_comment,
			        mpvh.homepage_many_twousercomment, mpvh.homepage_many_onecommentname, mpvh.homepage_many_onecommentreply, mpvh.homepage_many_onecommentreplyname,
			        mpvh.homepage_many_twocommentconname, mpvh.homepage_many_twocommentconreply, mpvh.homepage_many_twocommentconreplyname);
            final HomepagePeopleAdapter adapter = null;
            mpvh.homepage_people_hlistview.setAdapter(adapter);
            mpvh.homepage_people_hlistview.setOnItemClickListener(new OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long id) {
	                adapter.setSelsetPosition(selectPosition);
	                // Keeps the map in step with the tapped image, as in the type 2 grid handler.
	                selectMapPosition.put(position, selectPosition);
	                selectPeopleShowViewData(position, selectPosition, headimage, name, time, showimage, approvecount, praiseimage, imagecontext);
	            }

            });
        }
        // Sends the album id and the id of the image currently stored for this row; the map entry
        // is read when tapped, so it must exist for this position.
        mpvh.homepage_many_approvecount.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            intent = new Intent(context, HomepagerApproveActivity.class);
	            intent.putExtra("photoSetId", data.get(position).getId());
	            intent.putExtra("imageId", data.get(position).getImageList().get(selectMapPosition.get(position)).getId());
	            context.startActivity(intent);
	        }
        });
        mpvh.homepager_many_more.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Set before the popup is built or shown so that the share toast and
	            // getSelsetCurrent name this row.
	            selsetCurrent = position;
	            // Either dismisses the existing popup or builds it, so window is non-null for the
	            // show call below.
	            getWindowInstance();
	            window.showAsDropDown(v, pxRodp.pxRodp(-80), pxRodp.pxRodp(-75));
	        }
        });
        // These three views share this adapter's onClick, which tells them apart by view id.
        mpvh.homepager_many_comments.setOnClickListener(this);
        mpvh.homepage_many_comment.setOnClickListener(this);
        mpvh.homepage_many_add.setOnClickListener(this);
        mpvh.homepager_many_praise.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Marks the row, then rebinds the list so getView sets the praised drawable and
	            // attaches the animation to this row.
	            aniSelscetPosition.put(position, true);
	            HomepagerAdapter.this.notifyDataSetChanged();
	        }
        });
        // The entry stays true after a tap, so every later bind of this row again sets the praised
        // drawable and attaches the animation.
        if (Boolean.TRUE.equals(aniSelscetPosition.get(position))) {
            mpvh.homepager_many_praise_image.setImageResource(R.drawable.praise_true);
            ImageAnimation(mpvh.homepager_many_praise_image);
        }
        // Opens the profile screen with an OtherID extra. For type 2 new albums it is the
        // creator's id, for type 2 old albums the album user's id, and for other types the
        // uploader of image 0. Each match overwrites the extra, so the last matching image
        // supplies it, and with no match the activity starts without OtherID.
        mpvh.homepage_many_userhead.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            intent = new Intent(context, OtherDataActivity.class);
	            if (data.get(position).getPhotoSetType() == 2) {
	                if (data.get(position).getIsNew()) { // 新相册
	                    for (int i = 0; i < data.get(position).getImageList().size(); i++) {
	                        if (data.get(position).getCreateUserId() == data.get(position).getImageList().get(i).getUserId()) {
	                            intent.putExtra("OtherID", data.get(position).getImageList().get(i).getUserId());
	                        }
	                    }
	                } else {
	                    for (int i = 0; i < data.get(position).getImageList().size(); i++) {
	                        if (data.get(position).getUserId() == data.get(position).getImageList().get(i).getUserId()) {
	                            intent.putExtra("OtherID", data.get(position).getImageList().get(i).getUserId());
	                        }
	                    }
	                }
	            } else {
	                // Reads index 0, so non-type-2 albums need at least one image.
	                intent.putExtra("OtherID", data.get(position).getImageList().get(0).getUserId());
	            }
	            // Starts the screen whether or not an OtherID extra was added.
	            context.startActivity(intent);
	        }
        });
        // Opens the detail screen with a "position" extra: 0 for type 1, the last index for new
        // albums, and for old albums the index of the last image uploaded by the album user.
        mpvh.homepage_many_showimage.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // The photo set id goes with every tap, whatever the album type.
	            intent = new Intent(context, HomepagerItemDetailadActivity.class);
	            intent.putExtra("photoSetId", data.get(position).getId());
	            if (data.get(position).getPhotoSetType() == 1) {
	                intent.putExtra("position", 0);
	            } else {
	                if (data.get(position).getIsNew()) {
	                    // The last index, as getPositionShow selects, so 5 images give 4.
	                    intent.putExtra("position", data.get(position).getImageList().size() - 1);
	                } else {
	                    for (int i = 0; i < data.get(position).getImageList().size(); i++) {
	                        if (data.get(position).getUserId() == data.get(position).getImageList().get(i).getUserId()) {
	                            int size = 0;
	                            for (int j = 0; j < data.get(position).getImageList().size(); j++) {
	                                if (data.get(position).getImageList().get(i).getImageUrl() != null || data.get(position).getImageList().get(i).getImageUrl() != "") {
	                                    size++;
	                                }

	                            }
	                            Log.i("homepager    size", size + "");
	                            // The last matching index wins, as in getPositionShow, so this
	                            // agrees with the index stored at construction rather than with a
	                            // later grid selection kept in selectMapPosition.
	                            intent.putExtra("position", i);
	                        }
	                    }
	                }
	            }
	            context.startActivity(intent);
	        }
        });
        return convertView;
    }

    /**
     * Caches the views of one inflated row so rebinding a recycled row needs no lookups; getView
     * fills every field it later reads when the row is created.
     */
    private class ManyPeopleViewHolder {
        private LinearLayout homepage_many_oneusercomment;
        private LinearLayout homepage_many_twousercomment;
        private TextView homepage_many_found;
        private LinearLayout homepage_many_fromlayout;
        private TextView homepage_many_username;
        private TextView homepage_many_time;
        private TextView homepage_many_imagecontext;
        private CircleImageView homepage_many_userhead;
        private TextView homepage_many_comment;
        private MGridView homepage_many_hlistview;
        private TextView homepage_many_hlistviewcount;
        private RelativeLayout homepage_many_hlistview_layout;
        private ImageView homepage_many_showimage;
        private LinearLayout homepage_many_add;
        private TextView homepage_many_approvecount;
        private LinearLayout homepager_many_praise;
        private ImageView homepager_many_praise_image;
        private LinearLayout homepager_many_more;
        private LinearLayout homepager_many_comments;
        private TextView homepage_many_onecommentname;
        private TextView homepage_many_onecommentcontext;
        private TextView homepage_many_onecommentreply;
        private TextView homepage_many_onecommentreplyname;
        private TextView homepage_many_twocommentconname;
        private TextView homepage_many_twocommentcontext;
        private TextView homepage_many_twocommentconreply;
        private TextView homepage_many_twocommentconreplyname;
        private TextView homepager_new;
        private TextView homepager_nearby;
        private LinearLayout homepager_many_commentlayout;
        private MGridView homepage_people_hlistview;
    }

    /**
     * A shown popup is dismissed and the same instance kept for the caller to show again; when
     * window is null a new one is built.
     */
    private void getWindowInstance() {
        if (window != null) {
            window.dismiss();
        } else {
            getWindow();
        }
    }

    /**
     * Inflates the popup content, wires share, report and delete, then creates a wrap-content
     * window that is focusable, closes on outside touches and uses the window animation style. A
     * touch on the content also dismisses and clears it.
     */
    @SuppressWarnings("deprecation")
    private void getWindow() {
        View c_popupWindow = View.inflate(context, R.layout.homepager_window_layout, null);
        TextView homepager_share = (TextView) c_popupWindow.findViewById(R.id.homepager_share);
        TextView homepager_report = (TextView) c_popupWindow.findViewById(R.id.homepager_report);
        TextView homepager_delete = (TextView) c_popupWindow.findViewById(R.id.homepager_delete);
        homepager_share.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Shows the row position recorded by the more button handler.
	            Toast.makeText(context, "分享+" + selsetCurrent, 2000).show();
	        }
        });
        homepager_report.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Dismisses and clears the popup before starting the screen, so the next more tap
	            // builds a new window; type 2 is sent in this case.
	            Intent intent = new Intent(context, HomepagerDeleteActivity.class);
	            if (window.isShowing()) {
	                window.dismiss();
	                window = null;
	            }
	            intent.putExtra("type", 2);
	            context.startActivity(intent);
	        }
        });
        homepager_delete.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // Clears the popup before showing the sheet, so the next more tap builds a new
	            // window.
	            if (window.isShowing()) {
	                window.dismiss();
	                window = null;
	            }
	            // The first sheet item starts the same screen as report, but with type 1.
	            new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("删除照片", null, new OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		                Intent intent = new Intent(context, HomepagerDeleteActivity.class);
		                intent.putExtra("type", 1);
		                context.startActivity(intent);
		            }
	            }).addSheetItem("删除整条", SheetItemColor.Red, new OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		            }
	            }).show();
	        }
        });
        // 弹出动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 0.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -20f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // 创建一个PopuWidow对象
        window = new PopupWindow(c_popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Together with focus, lets a tap outside the popup dismiss it.
        window.setOutsideTouchable(true);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.WindowAnimation);
        // 触摸弹窗内容时关闭弹窗
        c_popupWindow.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            if (null != window && window.isShowing()) {
	                window.dismiss();
	                window = null;
	            }
	            // Returns false so this listener does not consume the touch event.
	            return false;
	        }
        });
    }

    /**
     * Handles the views this adapter was registered on in getView; ids not listed fall through the
     * switch with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both comment views open the comments screen, and no album or image id is passed.
            case R.id.homepage_many_comment:
                intent = new Intent(context, HomepagerCommentsActivity.class);
                context.startActivity(intent);
                break;
            case R.id.homepager_many_comments:
                intent = new Intent(context, HomepagerCommentsActivity.class);
                context.startActivity(intent);
                break;
            // Shows a two-item action sheet that cannot be cancelled or closed by a touch outside
            // it.
            case R.id.homepage_many_add:
                new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", null, new OnSheetItemClickListener() {
	                @Override
	                public void onClick(int which) {
	                }
	            }).addSheetItem("从相册选择", null, new OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		            }
	            }).show();
                break;
        }
    }
}
