/*
 * Holds the login response in two parts, base user info and user settings, each a static nested
 * serializable class that can be stored and read back on its own.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 登录（Login/login）返回的数据
 */
public class LoginBean implements Serializable
{
	private static final long serialVersionUID = -4231243718771390873L;

	private BaseInfoBean baseInfo;

	private ExtInfoBean extInfo;

	public BaseInfoBean getBaseInfo()
	{
		return baseInfo;
	}

	public void setBaseInfo(BaseInfoBean baseInfo)
	{
		this.baseInfo = baseInfo;
	}

	public ExtInfoBean getExtInfo()
	{
		return extInfo;
	}

	public void setExtInfo(ExtInfoBean extInfo)
	{
		this.extInfo = extInfo;
	}

	/**
	 * 登录用户的基本信息（缓存在 md5("BaseInfo") 下）
	 */
	public static class BaseInfoBean implements Serializable
	{
		/**
		 * A fixed serialVersionUID lets stored copies still deserialize after compatible changes
		 * to the class, instead of failing on a recomputed id.
		 */
		private static final long serialVersionUID = -6186318802430828481L;

		// 用户id
		private long id;

		// 绑定的微博id，未绑定时为 null
		private String weiboId;

		/**
		 * id is a primitive, so a bean built without it reads 0.
		 */
		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public String getWeiboId()
		{
			return weiboId;
		}

		public void setWeiboId(String weiboId)
		{
			this.weiboId = weiboId;
		}
	}

	/**
	 * 登录用户的设置（缓存在 md5("ExtInfo") 下）
	 */
	public static class ExtInfoBean implements Serializable
	{
		private static final long serialVersionUID = 2557538867467079128L;

		// 接收通知
		private boolean receiveNotice;

		// 自动关注
		private boolean autoFollow;

		// 定位服务
		private boolean locationService;

		/**
		 * Each setting is a primitive boolean, so any flag missing from the data reads false.
		 */
		public boolean getReceiveNotice()
		{
			return receiveNotice;
		}

		public void setReceiveNotice(boolean receiveNotice)
		{
			this.receiveNotice = receiveNotice;
		}

		public boolean getAutoFollow()
		{
			return autoFollow;
		}

		public void setAutoFollow(boolean autoFollow)
		{
			this.autoFollow = autoFollow;
		}

		public boolean getLocationService()
		{
			return locationService;
		}

		public void setLocationService(boolean locationService)
		{
			this.locationService = locationService;
		}
	}
}
