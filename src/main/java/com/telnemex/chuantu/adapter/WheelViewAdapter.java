package com.telnemex.chuantu.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel Adapter interface. 
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a view for an item on specified position
     * @param index the item position in a wheel
     * @param convertView the old view to reuse if possible
     * @param parent the parent view that experiences this view
     * @return the wheel item view
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a view for an empty item 
     * @param convertView the old view to reuse if possible
     * @param parent the parent view that experiences this view
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notifications
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
