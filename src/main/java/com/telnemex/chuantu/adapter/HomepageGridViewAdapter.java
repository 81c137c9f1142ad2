/*
 * Feeds a ListView with the images of a PagerBean that are marked uploaded and have a non-null
 * URL, and tracks which row is highlighted. Every row gets the same view type, read from the
 * page's photo set type, so each adapter inflates and binds only one of two layouts. Type 1 rows
 * show the image itself, with a blue background on the selected row. Type 2 rows are inflated with
 * their own holder.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 原图或者多图的Listview的适配器
 */
public class HomepageGridViewAdapter extends BaseAdapter {
	private Context context;
	private PagerBean pagerBean;
	private int selsetPosition;  //选中的位置
	private List<PagerBean.ImageListBean> showData;//可显示的图片（必须上传成功）
	public HomepageGridViewAdapter(Context context, PagerBean pagerBean) {
		super();
		this.context = context;
		this.pagerBean = pagerBean;
		// getShowData also sets selsetPosition, so both are ready before the first getView.
		getShowData();
	}
	@Override
	public int getItemViewType(int position) {
		// 1代表原图        2代表多图
		return pagerBean.getPhotoSetType();
	}
	//选择位置的处理
	private void getSelsetPosition() {
		if (pagerBean.getPhotoSetType()==1) {
			 selsetPosition = 0;
		}else if(pagerBean.getPhotoSetType()==2){
			if (pagerBean.getIsNew()) {
				// For a new page the index one past the last row is chosen, so no row is
				// highlighted.
				selsetPosition = showData.size();
			}else{
				for (int j = 0; j < showData.size(); j++) {
					// With no break, the last row uploaded by the page's user is selected; if none
					// match, selsetPosition keeps its earlier value, 0 for a new adapter.
					if (pagerBean.getUserId()==showData.get(j).getUserId()) {
						selsetPosition = j;
					}
				}
			}
			
		}
	}
	public List<PagerBean.ImageListBean> getData() {
		return showData;
	}
	//得到可以显示的图片的List
	private void getShowData() {
		 showData = new ArrayList<>();
		 for (int i = 0; i < pagerBean.getImageList().size(); i++) {
				 if(pagerBean.getImageList().get(i).getUploaded()&&pagerBean.getImageList().get(i).getImageUrl()!=null){
					 showData.add(pagerBean.getImageList().get(i));
				 }
		}
		 getSelsetPosition();
	}
	//设置选择位置
    public void setSelsetPosition(int position){
    	selsetPosition = position;
    	 notifyDataSetChanged();
    }
    //获取选择的位置
    public  int  getSelectPosition(){
    	return selsetPosition;
    }
	
	@Override
	public int getViewTypeCount() {
		// 类型取1和2，须小于类型数
		return 3;
	}
	@Override
	public int getCount() {
		return showData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		if (convertView == null) {
			// A view is inflated only when none is recycled; ListView recycles per view type, so a
			// reused view carries the holder for this type.
			switch (type) {
			case 1:
				ViewHolder1 viewHolder1 = new ViewHolder1();
				convertView = View.inflate(context, R.layout.homepagerpeople_list_item, null);
				viewHolder1.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder1);
				break;
			case 2:
				ViewHolder2 viewHolder2 = new ViewHolder2();
				convertView = View.inflate(context, R.layout.homepagedetailed_hlist_item_layout, null);
				viewHolder2.image = (CircleImageView) convertView.findViewById(R.id.manyimage);
				convertView.setTag(viewHolder2);
				break;
			default:
				break;
			}
		}
		// 新建和复用的行都在这里绑定
		switch (type) {
		case 1:
			ViewHolder1 tag = (ViewHolder1)convertView.getTag();
			if (position==selsetPosition) {
				convertView.setBackgroundResource(R.color.background_blue);
	        }else{
	        	// Clearing the background on the other rows removes a highlight left on a recycled
	        	// view.
	        	convertView.setBackground(null);
	        }
			Picasso.with(context).load(showData.get(position).getImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_headimage).placeholder(R.drawable.default_headimage).into(tag.image);
			break;
		case 2:
			ViewHolder2 tags = (ViewHolder2)convertView.getTag();
			break;
		default:
			break;
		}
		
		return convertView;
	}
	private class ViewHolder2{
		CircleImageView image;
	}
	private class ViewHolder1 {
		ImageView image;  //头像
	}

}
