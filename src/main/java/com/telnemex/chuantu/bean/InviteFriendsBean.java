/*
 * Describes one invited friend by user id and avatar address.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 被邀请的好友
 */
public class InviteFriendsBean implements Serializable
{
	private static final long serialVersionUID = -8404645819715226719L;

	// 用户id，-1 为官方账号
	private long id;

	// 头像地址
	private String headImage;

	/**
	 * The id is a primitive long, so it reads 0 when never set.
	 */
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getHeadImage()
	{
		return headImage;
	}

	public void setHeadImage(String headImage)
	{
		this.headImage = headImage;
	}
}
