/*
 * Shows three swipeable pages kept in step with a top tab indicator in both directions: a tab tap
 * calls onIndicatorSelected to move the pager, and a swipe fires onPageSelected to redraw the
 * tabs. onCreateView inflates the layout, builds fresh page fragments and the adapter, and
 * onActivityCreated then attaches that adapter, so the two must run in that order. Two header
 * buttons open separate activities through onClick.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.activity.FindFriendActivity;
import com.telnemex.chuantu.activity.FoundFoundActivity;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.fragment.NearbyPagerFragment;
import com.telnemex.chuantu.mview.MViewPager;
import com.telnemex.chuantu.mview.TopIndicator;

import java.util.ArrayList;

public class FoundFragment extends Fragment implements TopIndicator.OnTopIndicatorListener ,View.OnClickListener{
	
	private Activity mActivity;
	
	private TabPagerAdapter mPagerAdapter;
	
	/**
	 * Public so callers can reach each page's list adapter through the getters below; null until
	 * onCreateView runs, and replaced on each view creation.
	 */
	public NearbyPagerFragment nearbyPagerFragment;
	public HotestPagerFragment hotestPagerFragment;
	public NewestPagerFragment newestPagerFragment;
	private ArrayList<Fragment> data;
	
	private TopIndicator found_topindicator;
	private MViewPager found_pager;
	private NearbyPagerFragment fragment;
	private LinearLayout found_found;
	private LinearLayout found_addfriend;	

	private Intent intent;
	

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return ViewSet(inflater);
	}
	
	/**
	 * found_pager must be looked up before TabPagerAdapter is built, because its constructor
	 * registers itself on found_pager as the page-change listener.
	 */
	private View ViewSet(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.found_layout, null);
		
		found_topindicator = (TopIndicator) view.findViewById(R.id.found_topindicator);
		setData();
		found_pager = (MViewPager) view.findViewById(R.id.found_pager);
		found_topindicator.setOnTopIndicatorListener(this);
		mPagerAdapter = new TabPagerAdapter(getFragmentManager(),data);
		
		found_found = (LinearLayout) view.findViewById(R.id.found_found);
		found_addfriend = (LinearLayout) view.findViewById(R.id.found_addfriend);
		found_found.setOnClickListener(this);
		found_addfriend.setOnClickListener(this);
		
		return view;
		
	}
	
	private void setData() {
		data = new ArrayList<Fragment>();
		nearbyPagerFragment = new NearbyPagerFragment();
		data.add(nearbyPagerFragment);
		hotestPagerFragment = new HotestPagerFragment();
		data.add(hotestPagerFragment);
		newestPagerFragment = new NewestPagerFragment();
		data.add(newestPagerFragment);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	/**
	 * Delegates to the page's getListAdapter and throws NullPointerException if called before the
	 * pages exist.
	 */
	public NewHomepagerAdapter getNearbyPagerFragmentAdapter(){
		return nearbyPagerFragment.getListAdapter();
	}
	
	public NewHomepagerAdapter getHotestPagerFragmentAdapter(){
		return hotestPagerFragment.getListAdapter();
	}
	
	public NewHomepagerAdapter getNewestPagerFragmentAdapter(){
			return newestPagerFragment.getListAdapter();
	}

	
	/**
	 * Relies on found_pager and mPagerAdapter both having been set in onCreateView.
	 */
	private void initDisplay(){
        this.found_pager.setAdapter(mPagerAdapter);;
        this.found_pager.invalidate();
        this.mPagerAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Serves pages by index from the shared list (0 NearbyPagerFragment, 1 HotestPagerFragment, 2
	 * NewestPagerFragment) and also acts as the pager's selection listener.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter  implements ViewPager.OnPageChangeListener {
		private ArrayList<Fragment> data;
		public TabPagerAdapter(FragmentManager fm,ArrayList<Fragment> data) {
			super(fm);
			this.data = data;
			found_pager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		  
		}

		@Override
		public void onPageSelected(int position) {
			// Uses the activity saved in onAttach so the indicator can redraw its tabs for the new
			// position.
			found_topindicator.setTabsDisplay(mActivity, position);
		}
		
		
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDisplay();
    }

	@Override
	public void onIndicatorSelected(int index) {
		// The index goes straight to the pager, so the indicator's tab order must match the order
		// of data.
		found_pager.setCurrentItem(index);
	}
	

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_found:
			// Each click overwrites the shared intent field before starting the activity.
			intent = new Intent(getActivity(), FoundFoundActivity.class);
			startActivity(intent);
			break;
		case R.id.found_addfriend:
			intent = new Intent(getActivity(),FindFriendActivity.class );
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}


}
