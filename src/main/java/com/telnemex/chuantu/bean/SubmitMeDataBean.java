/*
 * Collects the edited profile fields (nickname, sex, location and introduction) that are submitted
 * when the profile is saved.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 修改个人资料时提交的数据，序列化为 valueStr
 */
public class SubmitMeDataBean implements Serializable
{
	/**
	 * Fixed so that serialized copies remain readable.
	 */
	private static final long serialVersionUID = -1204293647426287940L;

	// 昵称
	private String nickName;

	// 性别：1 男，2 女
	private int sex;

	// 所在地
	private String location;

	// 个人简介
	private String introduction;

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	/**
	 * An unset sex stays 0, which is neither of the two documented codes.
	 */
	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}
}
