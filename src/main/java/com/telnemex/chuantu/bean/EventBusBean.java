/*
 * Carries a single follow count as an event payload, with nothing else sent alongside it.
 */
package com.telnemex.chuantu.bean;

/**
 * EventBus 事件：关注数变化后通知“我”页面刷新。
 */
public class EventBusBean
{
	// 关注数，-1 表示未设置（接收方只显示 >= 0 的值）
	private int followCount = -1;

	public int getFollowCount()
	{
		return followCount;
	}

	public void setFollowCount(int followCount)
	{
		this.followCount = followCount;
	}
}
