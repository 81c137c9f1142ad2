/*
 * Pages through local image files full screen, starting at a chosen index, and shows "n /total" in
 * the title. The Intent supplies the path list ("imagepath") and the start index ("count").
 * mPagerAdpater builds a PhotoView per page and fills it from NativeImageLoader, either at once or
 * later through a callback. A scroll-state listener uses flag to show a first-page or last-page
 * toast at most once after each drag.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.mview.PhotoView;
import com.telnemex.chuantu.utils.NativeImageLoader;

import java.util.List;

public class SeeSinglePicActivity extends Activity implements View.OnClickListener{
	private LinearLayout seesinglepic_back;
	private TextView seesinglepic_title_count;
	private ViewPager seesinglepic_pager;
	private List<String> imagepath;
	/**
	 * Zero-based start index from the "count" extra, default 0; the title shows it plus one.
	 */
	private int selectCount;
	private int pagerPosition;
	private int pagerGesture;
	private boolean flag;//为true时不再提示已到第一页或最后一页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.seesinglepic_layout);

		// Must be present: ViewSet and the adapter call size() on this list.
		imagepath=getIntent().getStringArrayListExtra("imagepath");
		selectCount=getIntent().getIntExtra("count", 0);
		
		// FindView must run first because ViewSet uses the view fields.
		FindView();
		ViewSet();
	}


	private void ViewSet() {
		seesinglepic_back.setOnClickListener(this);
		seesinglepic_pager.setAdapter(new mPagerAdpater(imagepath, this));
		// The pager moves before the listener is attached, so onPageSelected does not fire for it,
		// and the title is set by hand below.
		seesinglepic_pager.setCurrentItem(selectCount);
		// E.g. start index 2 with 5 paths shows "3 /5".
		seesinglepic_title_count.setText((selectCount+1)+" "+"/"+imagepath.size());
		seesinglepic_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				seesinglepic_title_count.setText((arg0+1)+" "+"/"+imagepath.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// A drag clears flag, and both SETTLING and IDLE set it, so a toast follows only a
				// drag that ends without a settle, such as pulling against the edge of the first
				// or last page.
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE://空闲状态
						if(seesinglepic_pager.getCurrentItem()==0&&!flag){//第一页
							Toast.makeText(SeeSinglePicActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
						}else if(seesinglepic_pager.getCurrentItem()==seesinglepic_pager.getAdapter().getCount()-1&&!flag){
							Toast.makeText(SeeSinglePicActivity.this, "已经是最后一页", Toast.LENGTH_LONG).show();
						}
						// Set after the check, so later idle events show nothing until the next
						// drag.
						flag=true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING://正在拖动
					flag=false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING://自动滚动到目标页
					flag=true;
					break;
				}
			}
		});
		
		
	}


	private void FindView() {
		seesinglepic_back=(LinearLayout) findViewById(R.id.seesinglepic_back);
		seesinglepic_pager=(ViewPager) findViewById(R.id.seesinglepic_pager);
		seesinglepic_title_count=(TextView) findViewById(R.id.seesinglepic_title_count);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seesinglepic_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates a fresh PhotoView for each page and removes it when the page is destroyed; page
	 * views are not reused.
	 */
	private class mPagerAdpater extends PagerAdapter{
		private List<String> data;//图片地址
		private Context context;
		//根据屏幕宽度设置图像的宽高相等（正方形）
		private Point mPoint =new Point(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);  
		/**
		 * One LayoutParams instance is shared by every page view.
		 */
		private RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);//宽高都填满父容器
		public mPagerAdpater(List<String> data,Context context) {
			this.data=data;
			this.context= context;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the PhotoView returned by instantiateItem, so it can be removed directly.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			//根据单个图片地址去本地获取图片
			final PhotoView p=new PhotoView(context);
			p.setLayoutParams(params);
			// A non-null return is shown at once; a null return leaves the default image, which
			// the callback replaces if it later delivers a non-null bitmap.
			Bitmap bit=NativeImageLoader
					.getInstance()
					.loadNativeImage(
							data.get(position),mPoint, 
							new NativeImageLoader.NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String path) {
									// Null bitmaps are ignored, so the page keeps the image it
									// already has.
									if(bitmap!=null)
									if(p!=null){
										p.setImageBitmap(bitmap);
									}
								}
							});
			if(bit!=null){
				p.setImageBitmap(bit);
			}else{
			p.setImageResource(R.drawable.default_image);
			}
			// The view is both added to the container and returned as the page key, which
			// isViewFromObject matches by identity.
			container.addView(p);
			
			return p;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

	}
}
