/*
 * Pairs a registered app user (id, nickname, avatar) with the entry that matched them: either an
 * address-book name and number or a Weibo nickname. All fields are plain get/set values, and the
 * class is Serializable.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 已注册的通讯录联系人或微博好友
 */
public class RContactListBean implements Serializable
{
	/**
	 * Keeps serialized copies of this class readable; changing it invalidates them.
	 */
	private static final long serialVersionUID = 1476557395653055104L;

	// 用户id
	private long userId;

	// 昵称
	private String nickName;

	// 头像地址
	private String headImageUrl;

	// 通讯录中的姓名（微博好友为微博昵称）
	private String contactName;

	// 通讯录中的号码（只含数字）
	private String contactNumber;

	/**
	 * Returns 0 if never set, as the primitive field has no null.
	 */
	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getHeadImageUrl()
	{
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl)
	{
		this.headImageUrl = headImageUrl;
	}

	public String getContactName()
	{
		return contactName;
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	public String getContactNumber()
	{
		return contactNumber;
	}

	public void setContactNumber(String contactNumber)
	{
		this.contactNumber = contactNumber;
	}
}
