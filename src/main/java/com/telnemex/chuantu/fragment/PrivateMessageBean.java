/*
 * Summarises one conversation in the private-message list. It records the other party's identity
 * and avatar, the latest message and its time, and the unread count, and it is Serializable for
 * object streams.
 */
package com.telnemex.chuantu.fragment;

import java.io.Serializable;

/**
 * 私信列表中的一个会话
 */
public class PrivateMessageBean implements Serializable
{
	/**
	 * Fixed serialized version; previously stored copies stop loading if it changes.
	 */
	private static final long serialVersionUID = -8755642647442447330L;

	// 会话id
	private long messageId;

	// 对方id，-1 为官方账号
	private long otherUserId;

	// 对方头像地址
	private String headImageUrl;

	// 对方昵称
	private String nickName;

	// 我给对方的备注
	private String remark;

	// 最后一条消息
	private String content;

	// 最后一条消息的时间（毫秒）
	private Long createDate;

	// 未读数，没有未读时为 null
	private Integer unreadCount;

	public long getMessageId()
	{
		return messageId;
	}

	public void setMessageId(long messageId)
	{
		this.messageId = messageId;
	}

	public long getOtherUserId()
	{
		return otherUserId;
	}

	public void setOtherUserId(long otherUserId)
	{
		this.otherUserId = otherUserId;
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

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * Boxed and nullable; unboxing a null value into a long throws NullPointerException, so check
	 * it before using the time.
	 */
	public Long getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Long createDate)
	{
		this.createDate = createDate;
	}

	/**
	 * Null stands for no unread messages, so callers must null-check before unboxing or comparing
	 * it with a number.
	 */
	public Integer getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(Integer unreadCount)
	{
		this.unreadCount = unreadCount;
	}
}
