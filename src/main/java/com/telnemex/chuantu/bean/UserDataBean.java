/*
 * Holds the user's profile, counters and photo wall as one Serializable object graph, including
 * the nested ImageList entries. The whole graph can therefore be cached and restored with a single
 * object write and read.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的个人资料（缓存在 md5("MeData") 的 md5("UserInfo") 下）
 */
public class UserDataBean implements Serializable
{
	/**
	 * A cached copy written under another value fails to deserialize. ACache.getAsObject then
	 * returns null, so the profile simply reads as absent.
	 */
	private static final long serialVersionUID = 7307913073464405222L;

	// 头像地址
	private String headImageUrl;

	// 昵称
	private String nickName;

	// 性别：1 男，2 女
	private int sex;

	// 所在地（省 市）
	private String location;

	// 个人简介
	private String introduction;

	// 粉丝数
	private int fansCount;

	// 关注数
	private int followCount;

	// 照片数
	private int imageCount;

	// 照片
	private List<ImageList> imageList;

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
	 * Returns 0 when no sex was set, which is outside the two documented codes.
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

	public int getFansCount()
	{
		return fansCount;
	}

	public void setFansCount(int fansCount)
	{
		this.fansCount = fansCount;
	}

	public int getFollowCount()
	{
		return followCount;
	}

	public void setFollowCount(int followCount)
	{
		this.followCount = followCount;
	}

	public int getImageCount()
	{
		return imageCount;
	}

	public void setImageCount(int imageCount)
	{
		this.imageCount = imageCount;
	}

	/**
	 * May be null if never set. When the bean is cached, the list object itself must also be
	 * Serializable, or writing the whole bean fails.
	 */
	public List<ImageList> getImageList()
	{
		return imageList;
	}

	public void setImageList(List<ImageList> imageList)
	{
		this.imageList = imageList;
	}

	/**
	 * 个人主页照片墙中的一格
	 */
	public static class ImageList implements Serializable
	{
		/**
		 * Every element of imageList is written together with the outer bean, so this nested class
		 * needs its own stable version as well.
		 */
		private static final long serialVersionUID = -6526916868587533707L;

		// 照片所在照片集的id
		private long id;

		// 照片地址
		private String imageUrl;

		// 上传时间（毫秒），用于分页
		private long uploadDate;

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

		public long getUploadDate()
		{
			return uploadDate;
		}

		public void setUploadDate(long uploadDate)
		{
			this.uploadDate = uploadDate;
		}
	}
}
