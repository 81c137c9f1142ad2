/*
 * Describes a user who liked a photo, with id, avatar URL, nickname and remark exposed through
 * plain getters and setters. It is Serializable for object streams.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 赞过照片的用户
 */
public class PraiseBean implements Serializable
{
	/**
	 * This is the fixed stream version; stored instances written under another value cannot be
	 * read back.
	 */
	private static final long serialVersionUID = -1155553273202581908L;

	// 用户id
	private long userId;

	// 头像地址
	private String headImageUrl;

	// 昵称
	private String nickName;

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

	public String getHeadImageUrl()
	{
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl)
	{
		this.headImageUrl = headImageUrl;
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
