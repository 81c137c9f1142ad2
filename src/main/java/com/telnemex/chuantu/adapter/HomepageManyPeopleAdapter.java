/*
 * Shows one row with the uploader's head image for each PagerBean image that is marked uploaded
 * and has a non-null URL, and highlights one of those rows. settingData filters the images and
 * picks the highlighted row once, at construction. setSelsetPosition moves the highlight and
 * redraws the list.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多图的Listview的适配
 */
public class HomepageManyPeopleAdapter extends BaseAdapter {
	private Context context;                              
	private PagerBean pagerBean;                       //图片详情
	private List<PagerBean.ImageListBean> showData;  //有用的图片数据
	private Map<Integer,Boolean> selse;       //是否被选中
	private int selsetPosition;  //选中的位置
	
	public HomepageManyPeopleAdapter(Context context, PagerBean pagerBean) {
		super();
		this.context = context;
		this.pagerBean = pagerBean;
		settingData();
	}

	private void settingData(){
		 showData = new ArrayList<>();
		 for (int i = 0; i < pagerBean.getImageList().size(); i++) {
			 if(pagerBean.getImageList().get(i).getUploaded()&&pagerBean.getImageList().get(i).getImageUrl()!=null){
				 showData.add(pagerBean.getImageList().get(i));
			 }
		}
		// A new page gets the index one past the last row, so nothing is highlighted; otherwise
		// the loop, which does not stop early, selects the last row uploaded by the page's user,
		// and with no match row 0 stays selected.
		if (pagerBean.getIsNew()) {
			selsetPosition = showData.size();
		}else{
			for (int i = 0; i < showData.size(); i++) {
				if (pagerBean.getUserId()==showData.get(i).getUserId()) {
					selsetPosition = i;
				}
			}
		}	
	}
	@Override
	public int getCount() {		
		return showData.size();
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
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public List<PagerBean.ImageListBean> getData() {
		return showData;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.homepagedetailed_hlist_item_layout, null);
			viewHolder.manyimage = (CircleImageView) convertView.findViewById(R.id.manyimage);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The else branch resets the background because recycled views may still carry an earlier
		// highlight.
		if (position==selsetPosition) {
			convertView.setBackgroundResource(R.drawable.linearlayout_shape_green);
        }else{
        	convertView.setBackground(null);
        }
		// Loads the head image URL, not the image URL, at 80 by 80 pixels, with default_headimage
		// as both placeholder and error image.
		Picasso.with(context).load(showData.get(position).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_headimage).placeholder(R.drawable.default_headimage).into(viewHolder.manyimage);
		return convertView;
	}
	private class ViewHolder {
		CircleImageView manyimage;
	}

}
