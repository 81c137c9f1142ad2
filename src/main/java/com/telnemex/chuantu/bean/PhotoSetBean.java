/*
 * Carries one photo set found under a topic, pairing its image with the creator's avatar, nickname
 * and remark. Every field is a plain get/set value, and the class is Serializable.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 话题下搜索到的照片集
 */
public class PhotoSetBean implements Serializable
{
	/**
	 * Keeps previously serialized instances readable; a different value makes deserialization
	 * fail.
	 */
	private static final long serialVersionUID = -2950233466020346319L;

	// 照片集id
	private long id;

	// 照片地址
	private String imageUrl;

	// 头像地址
	private String headImageUrl;

	// 创建时间（毫秒）
	private long createDate;

	// 昵称
	private String nickName;

	// 备注
	private String remark;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getHeadImageUrl()
	{
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl)
	{
		this.headImageUrl = headImageUrl;
	}

	/**
	 * Returns 0 when never set, since a primitive long has no null, so callers cannot tell a
	 * missing time from the epoch.
	 */
	public long getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(long createDate)
	{
		this.createDate = createDate;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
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
