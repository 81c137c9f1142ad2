/*
 * Wraps the list of mutual-follow Weibo friends, each with a numeric id and screen name.
 */
package com.telnemex.chuantu.bean;

import java.util.List;

/**
 * 微博互粉好友接口返回的数据
 */
public class WeiboFriendsBean
{
	// 好友列表
	private List<UsersBean> users;

	/**
	 * Not Serializable, unlike the other beans, so it cannot be passed to ACache's object put as
	 * it stands.
	 */
	public List<UsersBean> getUsers()
	{
		return users;
	}

	public void setUsers(List<UsersBean> users)
	{
		this.users = users;
	}

	/**
	 * 一个微博好友
	 */
	public static class UsersBean
	{
		// 微博id
		private long id;

		// 微博昵称
		private String screen_name;

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public String getScreen_name()
		{
			return screen_name;
		}

		public void setScreen_name(String screen_name)
		{
			this.screen_name = screen_name;
		}
	}
}
