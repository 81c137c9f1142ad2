/*
 * Holds the two result groups of one search: matched topic strings and matched users. Both lists
 * are whatever the setters were given and stay null if never set, so callers must check before
 * iterating.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索（Discovery/search）的结果
 */
public class SearchBean implements Serializable
{
	/**
	 * Deserialization requires this to match the value that was written; the nested user class
	 * carries its own.
	 */
	private static final long serialVersionUID = -7791414286346834380L;

	// 话题
	private List<String> topic;

	// 用户
	private List<SearchUserBean> user;

	public List<String> getTopic()
	{
		return topic;
	}

	public void setTopic(List<String> topic)
	{
		this.topic = topic;
	}

	public List<SearchUserBean> getUser()
	{
		return user;
	}

	public void setUser(List<SearchUserBean> user)
	{
		this.user = user;
	}

	/**
	 * 搜索到的用户
	 */
	public static class SearchUserBean implements Serializable
	{
		/**
		 * Serializing a SearchBean also serializes every SearchUserBean in its list, so this class
		 * must stay Serializable with a stable version.
		 */
		private static final long serialVersionUID = 4400321170440938075L;

		// 用户id
		private long id;

		// 头像地址
		private String headImageUrl;

		// 昵称
		private String nickName;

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
	}
}
