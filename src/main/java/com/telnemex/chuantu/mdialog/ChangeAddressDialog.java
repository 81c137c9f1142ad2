/*
 * Shows two linked wheels, provinces from one string array and cities from a parallel array of
 * arrays, and reports the chosen pair to a listener on confirm. The city wheel's adapter is
 * replaced whenever the province wheel changes. citys always mirrors that adapter, so onClick can
 * index it with the wheel's position.
 */
package com.telnemex.chuantu.mdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.adapter.AbstractWheelTextAdapter;
import com.telnemex.chuantu.mview.WheelView;

/**
 * 选择省份和城市的对话框
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private WheelView wvProvince;
	private WheelView wvCitys;
	private String[] provinces;
	private String[] citys;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
		setContentView(R.layout.dialog_myinfo_changeaddress);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen in both directions, so the clickable background layout covers everything and
		// a tap outside the wheels closes the dialog.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCitys = (WheelView) findViewById(R.id.wv_address_city);
		findViewById(R.id.ly_myinfo_changeaddress).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);

		provinces = context.getResources().getStringArray(R.array.address_province);
		// Loads the cities of province 0 before any change event arrives.
		citys = getCitys(0);
		wvProvince.setViewAdapter(new AddressTextAdapter(context, provinces));
		wvCitys.setViewAdapter(new AddressTextAdapter(context, citys));
		// 换了省份就换城市列表
		wvProvince.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				citys = getCitys(newValue);
				wvCitys.setViewAdapter(new AddressTextAdapter(ChangeAddressDialog.this.context, citys));
			}
		});
	}

	/** 第 province 个省份的城市 */
	private String[] getCitys(int province) {
		// Each entry of address_city is the ID of another string array, in the same order as
		// address_province. Index province picks that array, and 0 is the fallback ID if the entry
		// is missing.
		TypedArray cityArrays = context.getResources().obtainTypedArray(R.array.address_city);
		String[] result = context.getResources().getStringArray(cityArrays.getResourceId(province, 0));
		// TypedArray must be recycled after use; result no longer depends on it.
		cityArrays.recycle();
		return result;
	}

	/** 设置初始选中的省份和城市，找不到时选第一项 */
	public void setAddress(String province, String city) {
		for (int i = 0; i < provinces.length; i++) {
			if (provinces[i].equals(province)) {
				wvProvince.setCurrentItem(i);
				break;
			}
		}
		// The city is matched against whatever citys holds at this moment; with no match in either
		// loop, the wheel keeps its current item.
		for (int i = 0; i < citys.length; i++) {
			if (citys[i].equals(city)) {
				wvCitys.setCurrentItem(i);
				break;
			}
		}
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button reports a choice; the cancel button and the background fall
		// through to dismiss.
		if (v.getId() == R.id.btn_myinfo_sure) {
			if (onAddressCListener != null) {
				onAddressCListener.onClick(provinces[wvProvince.getCurrentItem()],
						citys[wvCitys.getCurrentItem()]);
			}
		}
		dismiss();
	}

	public interface OnAddressCListener {
		public void onClick(String province, String city);
	}

	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		private String[] list;

		protected AddressTextAdapter(Context context, String[] list) {
			super(context, R.layout.item_birth_year, R.id.tempValue);
			this.list = list;
		}

		@Override
		public int getItemsCount() {
			return list.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list[index];
		}
	}
}
