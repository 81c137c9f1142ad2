/*
 * Holds another user's profile as shown on their page: follow relationship, photos, avatar,
 * nickname, remark, counts, location, introduction and sex, each stored and read through plain
 * accessors.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 他人的个人资料
 */
public class OtherUserBean implements Serializable
{
	private static final long serialVersionUID = 1373320253958774417L;

	// 关注关系：0 未关注，1 我关注了他，2 相互关注，3 他关注了我
	private short followType;

	// 照片
	private List<UserDataBean.ImageList> imageList;

	// 头像地址
	private String headImageUrl;

	// 我给他的备注，没有时为 null 或 ""
	private String remark;

	// 昵称
	private String nickName;

	// 照片数
	private int imageCount;

	// 关注数
	private int followCount;

	// 粉丝数
	private int fansCount;

	// 所在地
	private String location;

	// 个人简介
	private String introduction;

	// 性别：1 男，2 女
	private int sex;

	/**
	 * followType is a primitive short here, so it reads 0 (not followed) when absent, unlike the
	 * nullable Short in FansBean.
	 */
	public short getFollowType()
	{
		return followType;
	}

	public void setFollowType(short followType)
	{
		this.followType = followType;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this bean, and it is null
	 * until set.
	 */
	public List<UserDataBean.ImageList> getImageList()
	{
		return imageList;
	}

	public void setImageList(List<UserDataBean.ImageList> imageList)
	{
		this.imageList = imageList;
	}

	public String getHeadImageUrl()
	{
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl)
	{
		this.headImageUrl = headImageUrl;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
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
	 * The three counts are primitive ints and read 0 when never set.
	 */
	public int getImageCount()
	{
		return imageCount;
	}

	public void setImageCount(int imageCount)
	{
		this.imageCount = imageCount;
	}

	public int getFollowCount()
	{
		return followCount;
	}

	public void setFollowCount(int followCount)
	{
		this.followCount = followCount;
	}

	public int getFansCount()
	{
		return fansCount;
	}

	public void setFansCount(int fansCount)
	{
		this.fansCount = fansCount;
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

	/**
	 * A bean built without sex reads 0, which is neither 1 nor 2, so callers must handle a third
	 * case.
	 */
	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}
}
