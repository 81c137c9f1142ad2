/*
 * Pairs a content string with the other user's id in a serializable holder. No serialVersionUID is
 * declared, so serialization computes one from the class's shape.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class MessageContentBean implements Serializable
{
	private String content;
	/**
	 * A primitive, so it reads 0 when never set.
	 */
	private long otherUserId;

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public long getOtherUserId()
	{
		return otherUserId;
	}

	public void setOtherUserId(long otherUserId)
	{
		this.otherUserId = otherUserId;
	}
}
