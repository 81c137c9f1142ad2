/*
 * Serializable holder for three integer counts and two boolean flags, each set and read through
 * its own plain getter and setter with no checks, so counts may be negative and unset fields stay
 * 0 or false.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class PushInfoBean implements Serializable{

	/**
	 * Fixed version id; changing it stops streams written with the old id from deserializing.
	 */
	private static final long serialVersionUID = 8467716442144885314L;

	private int messageCount;
	
	private boolean homepage;
	
	private int noticeCount;
	
	private int fansCount;
	
	private boolean isValid;

	

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public boolean getHomepage() {
		return homepage;
	}

	public void setHomepage(boolean homepage) {
		this.homepage = homepage;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	
	
}
