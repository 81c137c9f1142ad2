/*
 * Carries a serializable notice message: text content, notice type, display type, a system value
 * and a fans id. noticeType and system are boxed Shorts that may be null. displayType and fansId
 * are primitives that read 0 when unset.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class GetuiBean implements Serializable
{
	private static final long serialVersionUID = -169202731586864951L;
	private String messageContent;
	private Short noticeType;
	private int displayType;
	private Short system;
	private long fansId;

	public String getMessageContent()
	{
		return messageContent;
	}

	public void setMessageContent(String messageContent)
	{
		this.messageContent = messageContent;
	}

	public Short getSystem()
	{
		return system;
	}

	public void setSystem(Short system)
	{
		this.system = system;
	}

	public int getDisplayType()
	{
		return displayType;
	}

	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
	}

	public long getFansId()
	{
		return fansId;
	}

	public void setFansId(long fansId)
	{
		this.fansId = fansId;
	}

	public Short getNoticeType()
	{
		return noticeType;
	}

	public void setNoticeType(Short noticeType)
	{
		this.noticeType = noticeType;
	}
}
