/*
 * Serializable holder of a primitive long id, which is 0 until set, and a nickname string, which
 * stays null until set.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class SubmitWeiboBean implements Serializable{

	private static final long serialVersionUID = 8422835505001209031L;
	
	private long weiboId;
	private String weiboNickName;
		
	public long getWeiboId() {
		return weiboId;
	}
	public void setWeiboId(long weiboId) {
		this.weiboId = weiboId;
	}
	public String getWeiboNickName() {
		return weiboNickName;
	}
	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}
	
	

}
