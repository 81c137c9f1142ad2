/*
 * Backs a RecyclerView grid of bitmaps whose cells are square and about a quarter of the screen
 * wide. While there are fewer than 60 bitmaps, an extra cell with an add icon follows the last
 * bitmap. The cell at selectPosition is drawn blue and the rest white. Callers change the
 * selection with setSelectPosition and change the list with removeItem, replacePosition or
 * addData; addData does not refresh the grid by itself. Click listeners are read at bind time, so
 * they must be set before cells are bound, or else followed by a refresh.
 */
package com.telnemex.chuantu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.utils.Unit_pxRodp;

import java.util.ArrayList;
import java.util.List;

public class SendGridViewAdapter extends RecyclerView.Adapter<SendGridViewAdapter.ViewHolder>
{
	private List<Bitmap> data;
	private LayoutInflater mInflater;
	private AbsListView.LayoutParams param;
	private LinearLayout.LayoutParams layoutParams, imageParams;
	private Unit_pxRodp pxRodp;
	private Context context;
	/**
	 * Defaults to 0. When it equals data.size() it points at the add cell, and no bitmap cell is
	 * highlighted.
	 */
	private int selectPosition;
	private OnItemClickLitener mOnItemClickLitener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public SendGridViewAdapter(Context context, List<Bitmap> data)
	{
		this.context = context;
		pxRodp = new Unit_pxRodp(context);
		this.data = data;
		// A null list is replaced with an empty one, so data is never null later and the grid
		// starts with only the add cell.
		if (this.data == null)
		{
			this.data = new ArrayList<Bitmap>();
		}
		mInflater = LayoutInflater.from(context);
		// The cell side is (screen width + 10) / 4. For a 1080 px screen that is 1090 / 4 = 272
		// px.
		param = new AbsListView.LayoutParams((context.getResources().getDisplayMetrics().widthPixels + 10) / 4,
				(context.getResources().getDisplayMetrics().widthPixels + 10) / 4);

		// A bitmap fills the cell minus pxRodp(5) on each axis.
		layoutParams = new LinearLayout.LayoutParams(param.width - pxRodp.pxRodp(5),
				param.width - pxRodp.pxRodp(5));
		// The add icon uses width / 4 minus pxRodp(15), smaller than a bitmap. On 1080 px that is
		// 270 - pxRodp(15), so the icon sits inset in its cell.
		imageParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / 4 - pxRodp.pxRodp(15),
				context.getResources().getDisplayMetrics().widthPixels / 4 - pxRodp.pxRodp(15));

	}

	public void removeItem(int position)
	{
		// Throws IndexOutOfBoundsException if the position is not a bitmap index, including the
		// add cell's index.
		data.remove(position);
		notifyDataSetChanged();
	}

	public void setSelectPosition(int selectPosition)
	{
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	public List<Bitmap> getData()
	{
		return data;
	}

	public void addData(Bitmap bit)
	{
		// Does not call notifyDataSetChanged, so the caller must refresh the grid for the new
		// bitmap to show.
		data.add(bit);
	}

	public void replacePosition(int position, Bitmap bit)
	{
		data.set(selectPosition, bit);
		notifyDataSetChanged();
	}

	public int getSelectPosition()
	{
		return selectPosition;
	}

	// below 60 images an extra "add" cell is shown at the end
	@Override
	public int getItemCount()
	{
		// With 3 bitmaps the count is 4, the last cell being the add cell. With 60 or more it is
		// exactly data.size().
		return data.size() >= 60 ? data.size() : data != null ? data.size() + 1 : 1;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position)
	{
		if (data.size() < 60)
		{
			// Position data.size() is the trailing add cell, which exists only below 60 bitmaps.
			if (position == data.size())
			{
				holder.image.setImageResource(R.drawable.addimage);
				holder.image.setLayoutParams(imageParams);
			}
			else
			{
				holder.image.setImageBitmap(data.get(position));
				holder.image.setLayoutParams(layoutParams);
			}
		}
		else
		{
			holder.image.setImageBitmap(data.get(position));
			holder.image.setLayoutParams(layoutParams);
		}

		// Resets the background first, because a recycled holder may keep the colour from its last
		// position.
		holder.itemView.setBackgroundResource(R.color.background_white);
		if (selectPosition != data.size())
		{
			if (position == selectPosition)
			{
				holder.itemView.setBackgroundColor(Color.rgb(42, 130, 176));
			}
			else
			{
				holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		}
		else
		{
			// Here the selection is on the add cell, so only the inner layout is set to white. The
			// item keeps the background_white resource set above.
			holder.layout.setBackgroundColor(Color.rgb(255, 255, 255));
		}

		// Forces every cell, the add cell included, to the square size worked out in the
		// constructor.
		holder.itemView.setLayoutParams(param);

		// The listener is captured only if set when this cell is bound. The final position is the
		// one at bind time.
		if (mOnItemClickLitener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});
		}
		if (mOnItemLongClickListener != null)
		{
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// A long press on the add cell is not forwarded and returns false, leaving the
					// event unconsumed. Any other cell forwards it and returns true.
					if (data.size() >= 60 || data.size() != position)
						mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
					if (data.size() >= 60)
					{
						return true;
					}
					else
					{
						if (data.size() == position)
							return false;
						else
							return true;
					}
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflating with the parent but not attaching gives the layout the RecyclerView's layout
		// params. The RecyclerView adds the view itself.
		View view = mInflater.inflate(R.layout.sendphoto_item_layout, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.image = (ImageView) view.findViewById(R.id.sendphoto_image);
		viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
		return viewHolder;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		LinearLayout layout;

		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener
	{
		void onItemLongClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener)
	{
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

}
