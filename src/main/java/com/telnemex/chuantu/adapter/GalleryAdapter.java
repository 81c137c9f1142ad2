/*
 * Backs a RecyclerView of uploader head images, with one row per image of a PagerBean that was
 * uploaded with a non-empty URL. The constructor filters the images through settingData, which
 * also picks the highlighted row. It then fills aniSelscetPosition with one false flag per row.
 * onBindViewHolder draws the highlight and loads each row's head image, setSelsetPosition moves
 * the highlight, and removeData drops rows by id and refreshes. getHlistviewcount and
 * getAddPicData derive uploader counts and per-row person records from the same filtered list.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class GalleryAdapter extends
		RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{
	private LayoutInflater mInflater;  
	private Context context;
	private List<PagerBean.ImageListBean> data;   //所有的照片
	private Map<Integer,Boolean> selse;       //是否被选中
	private int selsetPosition;  //选中的位置
	private int showPosition;
	/**
	 * Holds one flag per row, appended by initAniSelscetPosition and changed through
	 * setAniSelscetPosition; the getter hands out this same list object.
	 */
	private List<Boolean> aniSelscetPosition;  //显示动画时选择的位置
	/** 
     * 点击item的接口 
     */  
    public interface OnItemClickLitener  
    {  
        void onItemClick(View view, int position);   
    }    
   
	/** 
	 * 所有图片的数据 
	 */
	private List<PartakeBean> addPicData;
	private PagerBean mDatas;  //用来显示图片的所有数据
  
	  /** 
	     * 用来传递点击事件 
	     */  
	    private OnItemClickLitener mOnItemClickLitener;  
	  
	    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)  
	    {  
	        this.mOnItemClickLitener = mOnItemClickLitener;  
	    }
	    /**
	     * Order matters here: settingData must fill data before initAniSelscetPosition, which
	     * sizes the flag list from data.size(), and the flag list must exist before that call.
	     */
	    public GalleryAdapter(Context context,PagerBean data)
	    {
	         
	        this.context = context;
	        mInflater = LayoutInflater.from(context); 
	        mDatas = data;
	        //处理数据
	        settingData(data);
	        //设置关于动画的选择位置
	        aniSelscetPosition = new ArrayList<>();
	        initAniSelscetPosition();
	    }
	   public void settingData(PagerBean pagerBean)
	   {
		   //处理数据（去除未上传的信息）
	       data = new ArrayList<PagerBean.ImageListBean>();	    
	        // An image is kept only if the entry is non-null, marked uploaded and has a non-null,
	        // non-empty URL; e.g. of four entries where one is not uploaded and one has an empty
	        // URL, data holds two rows.
	        for (int i = 0; i < pagerBean.getImageList().size(); i++) {
				if(pagerBean.getImageList().get(i)!=null&&pagerBean.getImageList().get(i).getUploaded()&&pagerBean.getImageList().get(i).getImageUrl()!=null&&!pagerBean.getImageList().get(i).getImageUrl().equals("")){
					data.add(pagerBean.getImageList().get(i));
				}
			}
	      //设置选择的位置
	        List<PagerBean.ImageListBean> userImages = new ArrayList<>();
			for (int j = 0; j < data.size(); j++) {
				// Both ids are turned into strings before comparing, so the check is by value
				// whatever numeric type each getter returns; e.g. 42 and 42L both become "42".
				if((pagerBean.getUserId()+"").equals(data.get(j).getUserId()+"")){
					userImages.add(data.get(j));
				}	
			}
		         // A new page highlights the last kept row; with no rows kept this gives -1, which
		         // matches no position in onBindViewHolder.
		         if(pagerBean.getIsNew()){
		        	selsetPosition = data.size()-1;
		         }else if(!userImages.isEmpty()){
			// Otherwise it selects the row of the first image posted by the page's own user; with
			// none of that user's images kept, the first row stays selected.
			for (int i = 0; i < data.size(); i++) {
				// The loop does not stop at the match, so if several rows share that id the last
				// of them is selected.
				if(userImages.get(0).getId()==data.get(i).getId()){
					selsetPosition = i;
				}
			}
		}
	   }
	   public List<Boolean> getAniSelscetPosition() {
		return aniSelscetPosition;
	}
	/**
	* 删除数据
	* @param deleted
	*/
	public void removeData(List<PagerBean.ImageListBean> deleted ){
		   // Collects the adapter's own instances whose id matches, so removeAll finds them even
		   // when deleted holds other objects.
		   List<PagerBean.ImageListBean> deData = new ArrayList<>();
		   for (int i = 0; i < deleted.size(); i++) {
			   for (int j = 0; j < data.size(); j++) {
					if (deleted.get(i).getId() ==data.get(j).getId()) {
						deData.add(data.get(j));
					}
				}
		}
		   // removeAll drops every row equal to a collected one; selsetPosition is not touched, so
		   // it keeps the same index after the rows shift.
		   data.removeAll(deData);
		   // Appends one false flag per remaining row before the list is redrawn.
		   initAniSelscetPosition();
		   notifyDataSetChanged();
	}
	@Override  
	    public int getItemCount()  
	    {  
	        return data.size();
	    }  
	  
	    @Override  
	    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)  
	    {
	        // Inflating against the parent with attachToRoot false gives the row the parent's
	        // layout params while leaving the attaching to the RecyclerView.
	        View view = mInflater.inflate(R.layout.homepagerpeople_list_item,
	                viewGroup, false);  
	        ViewHolder viewHolder = new ViewHolder(view);  
	        viewHolder.mImg = (CircleImageView) view.findViewById(R.id.image);  
	        viewHolder.imagelayout = (LinearLayout) view.findViewById(R.id.imagelayout);
	        return viewHolder;  
	    }  
	    public static class ViewHolder extends RecyclerView.ViewHolder  
	    {  
	  
	        public ViewHolder(View arg0)  
	        {  
	            super(arg0);  
	        }  
	  
	        CircleImageView mImg;   //头像
	        TextView mTxt;          //最新的图片
	        LinearLayout imagelayout; //背景
	    }
	    //计算人数
	    public int getHlistviewcount(){
	    	// Counts distinct uploaders among kept rows: with user ids 5, 7, 5 the list becomes 5,
	    	// 7 and the result is 2.
	    	ArrayList<Long> datacount = new ArrayList<>();
	    	for (int i = 0; i < data.size(); i++) {
	    		datacount.add(data.get(i).getUserId());
			}
	    	 //除去相同的id号
	          datacount = removeDuplicateWithOrder(datacount);
		return datacount.size();
	    }
	    /**
		 * 展示的所有图片的数据
		 */ 
		public List<PartakeBean> getAddPicData() {
			// A fresh list is built on each call and also kept in addPicData; it has one entry per
			// row, not per distinct user, so a user with two images appears twice.
			addPicData = new ArrayList<PartakeBean>();
			for (int i = 0; i < getData().size(); i++) {
				PartakeBean partakeBean = new PartakeBean();
				partakeBean.setHeadImage(getData().get(i).getHeadImageUrl());
				partakeBean.setName(getData().get(i).getNickName());
				partakeBean.setUserId(getData().get(i).getUserId());
				addPicData.add(partakeBean);
			}
			return addPicData;
		}
	    //设置选择位置
	    public void setSelsetPosition(int position){
	    	selsetPosition = position;
	    	 // Rebinding every row is what moves the highlight, since onBindViewHolder compares
	    	 // each position with selsetPosition.
	    	 notifyDataSetChanged();
	    }
	    //获取选择的位置
	    public  int  getSelectPosition(){
	    	return selsetPosition;
	    }
	    // 除去ArrayList中重复元素
	  	private ArrayList removeDuplicateWithOrder(ArrayList<Long> data) {
	  		Set set = new HashSet();
	  		ArrayList newList = new ArrayList();
	  		for (Iterator iter = data.iterator(); iter.hasNext();) {
	  			Object element = iter.next();
	  			// HashSet.add returns false for a value already seen, so only the first occurrence
	  			// of each id is kept and the original order is preserved.
	  			if (set.add(element))
	  				newList.add(element);
	  		}
	  		return newList;
	  	}
	  	//所有动画位置初始化
	  	public void initAniSelscetPosition()
	  	{
	  		// Appends one false per current row; entries already in the list are kept.
	  		for (int i = 0; i < data.size(); i++) {
				aniSelscetPosition.add(false);
			}
	  	}
	  	//设置动画位置
	  	public void setAniSelscetPosition(int position,boolean selected)
	  	{
	  		// position must be below the flag list's size, or List.set throws
	  		// IndexOutOfBoundsException.
	  		aniSelscetPosition.set(position, selected);
	  	}
	  	//获取data
	  	public List<PagerBean.ImageListBean> getData(){
	  		return data;
	  	}
	  	/** 
	     * 设置值 
	     */  
	    @Override  
	    public void onBindViewHolder(final ViewHolder viewHolder, final int position)  
	    {
	    	// Holders are recycled, so the other branch must clear the background or an old
	    	// highlight would remain on a reused row.
	    	if(position==selsetPosition){
	    		viewHolder.imagelayout.setBackgroundResource(R.drawable.linearlayout_shape_green);
	    	}else{
	    		viewHolder.imagelayout.setBackground(null);
	    	}	        
	        // Picasso loads the uploader's head image cropped to 80 by 80 pixels, showing
	        // default_image while loading and on failure.
	        Picasso.with(context).load(data.get(position).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(viewHolder.mImg);
	        // The listener is attached only if one was set before this bind, and a click reports
	        // the position captured at bind time.
	        if (mOnItemClickLitener != null)  
	        {  
	            viewHolder.itemView.setOnClickListener(new View.OnClickListener()  
	            {  
	                  
	                @Override  
	                public void onClick(View v)  
	                {  
	                    mOnItemClickLitener.onItemClick(viewHolder.itemView,  
	                            position);  
	                }  
	            });
	             
	        } 
	    }
	 
	    

}
