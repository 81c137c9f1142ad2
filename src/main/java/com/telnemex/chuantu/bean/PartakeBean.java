/*
 * Holds one participant of a photo set, with user id, avatar URL, nickname and remark, as plain
 * get/set fields. It is Serializable so it can go through Java object streams.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 照片集的参与者
 */
public class PartakeBean implements Serializable
{
	/**
	 * Must stay fixed while stored copies exist, because ObjectInputStream rejects data written
	 * under a different value.
	 */
	private static final long serialVersionUID = 1673990226683588255L;

	// 用户id
	private long userId;

	// 头像地址
	private String headImage;

	// 昵称
	private String name;

	// 备注
	private String remark;

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getHeadImage()
	{
		return headImage;
	}

	public void setHeadImage(String headImage)
	{
		this.headImage = headImage;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
