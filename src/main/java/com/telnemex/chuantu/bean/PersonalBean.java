/*
 * Describes one serializable notice record: its id, a read flag, the user who triggered it (id,
 * nick name, remark, head image), the receiving user, an integer notice type, the photo set, image
 * and comment involved, and a creation time. Id, type and time fields are primitives that read 0
 * when unset, and the strings read null. Which related ids are filled is not enforced here.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class PersonalBean implements Serializable
{
	private static final long serialVersionUID = -3842680136676465710L;

	private long id;

	/**
	 * A primitive boolean, so an unset record reads as unread (false).
	 */
	private boolean readed;
	private long triggerUserId;

	private String triggerUserNickName;

	private String triggerUserRemark;

	private long receiveUserId;

	private String headImageUrl;

	/**
	 * An int here, while GetuiBean holds noticeType as a nullable Short. Converting between them
	 * needs an unboxing null check.
	 */
	private int noticeType;

	private long photoSetId;

	private String imageUrl;

	/**
	 * Reads 0 when unset, so 0 cannot be told apart from a missing comment by this field alone.
	 */
	private long commentId;

	private long imageId;

	private String commentContent;

	/**
	 * Held as a primitive long with no unit conversion or formatting in this class.
	 */
	private long createDate;

	/**
	 * Uses the get prefix instead of is for a boolean.
	 */
	public boolean getReaded()
	{
		return readed;
	}

	public void setReaded(boolean readed)
	{
		this.readed = readed;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getTriggerUserId()
	{
		return triggerUserId;
	}

	public void setTriggerUserId(long triggerUserId)
	{
		this.triggerUserId = triggerUserId;
	}

	public String getTriggerUserNickName()
	{
		return triggerUserNickName;
	}

	public void setTriggerUserNickName(String triggerUserNickName)
	{
		this.triggerUserNickName = triggerUserNickName;
	}

	public String getTriggerUserRemark()
	{
		return triggerUserRemark;
	}

	public void setTriggerUserRemark(String triggerUserRemark)
	{
		this.triggerUserRemark = triggerUserRemark;
	}

	public String getHeadImageUrl()
	{
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl)
	{
		this.headImageUrl = headImageUrl;
	}

	public long getReceiveUserId()
	{
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId)
	{
		this.receiveUserId = receiveUserId;
	}

	public int getNoticeType()
	{
		return noticeType;
	}

	public void setNoticeType(int noticeType)
	{
		this.noticeType = noticeType;
	}

	public long getPhotoSetId()
	{
		return photoSetId;
	}

	public void setPhotoSetId(long photoSetId)
	{
		this.photoSetId = photoSetId;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public long getCommentId()
	{
		return commentId;
	}

	public void setCommentId(long commentId)
	{
		this.commentId = commentId;
	}

	public String getCommentContent()
	{
		return commentContent;
	}

	public void setCommentContent(String commentContent)
	{
		this.commentContent = commentContent;
	}

	public long getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(long createDate)
	{
		this.createDate = createDate;
	}

	public long getImageId()
	{
		return imageId;
	}

	public void setImageId(long imageId)
	{
		this.imageId = imageId;
	}

}
