/*
 * Holds one address-book contact, a name and a phone number, with value equality over exactly
 * those two fields.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 通讯录中的一个联系人。equals/hashCode 按姓名和号码比较，去重和 removeAll 依赖它们。
 */
public class ContactListBean implements Serializable
{
	private static final long serialVersionUID = -6866296014168530795L;

	// 联系人姓名
	private String contactName;

	// 联系人号码（只含数字）
	private String contactPhoneNumber;

	public String getContactName()
	{
		return contactName;
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	public String getContactPhoneNumber()
	{
		return contactPhoneNumber;
	}

	public void setContactPhoneNumber(String contactPhoneNumber)
	{
		this.contactPhoneNumber = contactPhoneNumber;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ContactListBean))
			return false;
		ContactListBean other = (ContactListBean) o;
		// Two null fields match each other, but a null never matches a non-null value.
		return (contactName == null ? other.contactName == null : contactName.equals(other.contactName))
				&& (contactPhoneNumber == null ? other.contactPhoneNumber == null : contactPhoneNumber.equals(other.contactPhoneNumber));
	}

	@Override
	public int hashCode()
	{
		// Computes 31*name+phone with a null field counting as 0, which keeps it in step with
		// equals so that equal beans hash alike: name "A" (65) and phone "1" (49) give
		// 2015+49=2064.
		return 31 * (contactName == null ? 0 : contactName.hashCode())
				+ (contactPhoneNumber == null ? 0 : contactPhoneNumber.hashCode());
	}
}
