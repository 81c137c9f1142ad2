/*
 * Base for wheel adapters that show one line of text per item. Subclasses supply only getItemText;
 * this class inflates or reuses the item layout and writes the text into the TextView found by id.
 * Observers registered through the WheelViewAdapter methods are kept in a list.
 */
package com.telnemex.chuantu.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每一项是一个布局，其中的 TextView 显示 getItemText 的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	/** 每一项的布局 */
	private int itemResource;
	/** 布局中显示文字的 TextView */
	private int itemTextResource;
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	/**
	 * itemResource is the layout inflated for every item, and itemTextResource is the id of a
	 * TextView inside it; a view with that id that is not a TextView makes getItem fail on the
	 * cast.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/** 第 index 项的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so the wheel can add the view itself, while parent
			// still supplies the layout parameters.
			convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(itemTextResource);
		textView.setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(itemTextResource);
		// Empty slots use the same layout as real items, only with blank text.
		textView.setText("");
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Duplicates are allowed; remove drops only the first equal entry.
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
