/*
 * Collects phone-book and SIM contacts whose numbers look like mobile numbers, skips the user's
 * own cached number, and returns them without repeats. getContactData resets the shared list, then
 * lets getPhoneContacts and getSIMContacts append to it in that order. It then removes repeats in
 * two passes, first by element equality and then by phone number, keeping the first occurrence
 * each time.
 */
package com.telnemex.chuantu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.telnemex.chuantu.bean.ContactListBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactListData {

	private Context context;
	/**
	 * This is the accumulator both readers add to. It is created only in getContactData, so
	 * neither reader may run before that reset.
	 */
	private List<ContactListBean> contactListBean;
	// 读取通讯录的全部的KEY
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	//用户手机号码
	private String mobile;
	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/** 联系人ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	public ContactListData(Context context) {
		this.context = context;
		// When this value is null, phoneNumber.equals(mobile) is always false, so no contact is
		// excluded as the user's own.
		mobile = ACache.get(this.context).getAsString(
				MD5.md5("mobile"));
	}

	/*
	 * 正则表达式判断手机号码
	 */
	public static boolean isMobileNO(String mobiles){  
        // Matches exactly eleven digits starting with 1, because String.matches needs the whole
        // string to match; a leading plus sign or country prefix fails.
        String telRegex = "[1]\\d{10}";  
        if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		else return mobiles.matches(telRegex); 
        
    }  

	/**
	 * 得到手机通讯录联系人信息
	 */
	private List<ContactListBean> getPhoneContacts() {
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX)
						.replace("-", "").replace(" ", "");
				// 当手机号码为空或者不是手机号码 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber) || !isMobileNO(phoneNumber)) {
					continue;
				}
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				ContactListBean bean = new ContactListBean();
				bean.setContactPhoneNumber(phoneNumber);
				bean.setContactName(contactName);
				// Numbers are compared after dashes and spaces are removed, so the user's number
				// is skipped only if the cache holds it in that same bare form.
				if (!phoneNumber.equals(mobile)) {
					contactListBean.add(bean);
				}
			}

			phoneCursor.close();
		}
		return contactListBean;
	}

	/**
	 * 得到手机SIM卡联系人信息
	 */
	private List<ContactListBean> getSIMContacts() {
		ContentResolver resolver = context.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// The SIM provider is queried with the same projection, so the column indexes above apply
		// to its rows as well.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX)
						.replace("-", "").replace(" ", "");
				// 当手机号码为空或者不是手机号码 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber) || !isMobileNO(phoneNumber)) {
					continue;
				}

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				ContactListBean bean = new ContactListBean();
				bean.setContactPhoneNumber(phoneNumber);
				bean.setContactName(contactName);
				if (!phoneNumber.equals(mobile)) {
					contactListBean.add(bean);
				}

			}
			phoneCursor.close();

		}
		return contactListBean;
	}

	// 得到手机通讯录联系人信息
	public List<ContactListBean> getContactData() {

		contactListBean = new ArrayList<ContactListBean>();
		getPhoneContacts();
		getSIMContacts();
		// Drops elements the HashSet treats as equal and keeps the first one, so this pass relies
		// on ContactListBean's equals and hashCode.
		removeDuplicateWithOrder(contactListBean);
		// 移除号码重复的联系人
		for (int m = 0; m < contactListBean.size(); m++) {
			for (int n = m + 1; n < contactListBean.size(); n++) {
				// Keeps the first contact for each number. After a removal, n steps back so the
				// element shifted into slot n is checked too; three entries with one number
				// collapse to the first.
				if (contactListBean.get(m).getContactPhoneNumber().equals(contactListBean
						.get(n).getContactPhoneNumber())) {
					contactListBean.remove(n);
					n--;
				}
			}
		}

		return contactListBean;
	}

	public void removeDuplicateWithOrder(List<ContactListBean> list) {
		Set<ContactListBean> set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			ContactListBean element = (ContactListBean) iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}

}
