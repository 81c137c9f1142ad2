/*
 * Represents one message in a private chat, recording sender, receiver, text and send time. It is
 * Serializable so message lists can go through object streams.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 私信中的一条消息
 */
public class PrivateMessageContentBean implements Serializable
{
	private static final long serialVersionUID = -3352538135204957784L;

	// 消息id，本地刚发送的消息为 null
	private Long id;

	// 内容
	private String content;

	// 发送时间（毫秒）
	private long createDate;

	// 接收者id
	private Long receiveUserId;

	// 发送者id
	private long sendUserId;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public long getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(long createDate)
	{
		this.createDate = createDate;
	}

	/**
	 * Boxed, so it may be null; unboxing it into a long without a check throws
	 * NullPointerException.
	 */
	public Long getReceiveUserId()
	{
		return receiveUserId;
	}

	public void setReceiveUserId(Long receiveUserId)
	{
		this.receiveUserId = receiveUserId;
	}

	/**
	 * Unlike the receiver, the sender id is primitive and reads 0 when unset.
	 */
	public long getSendUserId()
	{
		return sendUserId;
	}

	public void setSendUserId(long sendUserId)
	{
		this.sendUserId = sendUserId;
	}
}
