/*
 * Shows a grid or list of image entries, keeping only those marked uploaded that also carry an
 * image URL. The constructor copies the matches into a private list, and every position used by
 * getCount, getView and getData indexes that filtered list. One position is selected, initially 0.
 * The selected row shows the entry's head image in a round view on a green background, and every
 * other row shows its plain image. setSelsetPosition changes the selection and redraws. getItem
 * returns the position rather than the entry, so callers read entries through getData.
 */
package com.telnemex.chuantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean.ImageListBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomepagePeopleAdapter extends BaseAdapter
{

	private Context context;
	private List<ImageListBean> data;
	private Map<Integer, Boolean> selection;
	/**
	 * An index into the filtered list, not into the list passed to the constructor. Nothing
	 * bounds-checks it; if it matches no row, no row is highlighted.
	 */
	private int selsetPosition;

	public HomepagePeopleAdapter(Context context, List<ImageListBean> data)
	{
		this.context = context;
		selsetPosition = 0;

		// A null list throws NullPointerException inside the loop. An empty list, or one with no
		// uploaded entries that have a URL, leaves the adapter with zero rows.
		settingData(data);
	}

	// keeps only uploaded images that have an image URL
	private void settingData(List<ImageListBean> data)
	{
		this.data = new ArrayList<ImageListBean>();
		ImageListBean imageListBean;
		for (int i = 0; i < data.size(); i++)
		{
			imageListBean = data.get(i);
			if (imageListBean.getUploaded() && imageListBean.getImageUrl() != null)
			{
				this.data.add(imageListBean);
			}
		}
	}

	/**
	 * Returns the filtered list itself, so index i here is adapter position i. Changes to it show
	 * only after a notify call.
	 */
	public List<ImageListBean> getData()
	{
		return data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	public void setSelsetPosition(int selsetPosition)
	{
		this.selsetPosition = selsetPosition;
		notifyDataSetChanged();
	}

	public int getSelectPosition()
	{
		return selsetPosition;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed position, e.g. 3 for row 3, not the entry at that row.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * setBackground(null) below needs API 16, and this annotation silences the lint check for it.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A recycled row keeps its holder in the tag, so lookups are done only when a row is first
		// inflated.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.homepagerpeople_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.imagelayout = (LinearLayout) convertView.findViewById(R.id.imagelayout);
			holder.yimagelayout = (LinearLayout) convertView.findViewById(R.id.yimagelayout);
			holder.manyimage = (CircleImageView) convertView.findViewById(R.id.manyimage);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set both layouts' visibility and the background, because a recycled row
		// may last have been drawn in the other state.
		if (position == selsetPosition)
		{
			holder.imagelayout.setVisibility(View.GONE);
			holder.yimagelayout.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.linearlayout_shape_green);
			// The selected row loads getHeadImageUrl, not getImageUrl. That URL was not checked
			// for null when the list was filtered.
			Picasso.with(context).load(data.get(position).getHeadImageUrl()).centerCrop()
					.resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image)
					.into(holder.manyimage);
		}
		else
		{
			holder.imagelayout.setVisibility(View.VISIBLE);
			holder.yimagelayout.setVisibility(View.GONE);
			// Clears the green shape left on a recycled view that was the selected row before.
			convertView.setBackground(null);
			Picasso.with(context).load(data.get(position).getImageUrl()).centerCrop().resize(80, 80)
					.error(R.drawable.default_image).placeholder(R.drawable.default_image).into(holder.image);
		}
		return convertView;
	}

	private class ViewHolder
	{
		private ImageView image;
		CircleImageView manyimage;
		private LinearLayout imagelayout, yimagelayout;
	}

}
