/*
 * Describes one user in a fans or following list by id, avatar address, nickname and follow
 * relationship.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 粉丝或关注列表中的一个用户
 */
public class FansBean implements Serializable
{
	private static final long serialVersionUID = 5011741863237658080L;

	// 用户id，-1 为官方账号
	private long id;

	// 头像地址
	private String headImageUrl;

	// 昵称
	private String nickName;

	// 关注关系：0 未关注，1 我关注了他，2 相互关注，3 他关注了我
	private Short followType;

	/**
	 * id is a primitive long, so an id that was never set reads 0, not -1.
	 */
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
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

	/**
	 * followType is a boxed Short, so it is null when never set, and unboxing that null into a
	 * short throws NullPointerException.
	 */
	public Short getFollowType()
	{
		return followType;
	}

	public void setFollowType(Short followType)
	{
		this.followType = followType;
	}
}
