/*
 * Wraps the description text of one photo being published, with that string as its only data.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 发布照片时每张照片的描述，序列化为 imageDescStr
 */
public class ImageDescStrBean implements Serializable
{
	private static final long serialVersionUID = 5728392251975186628L;

	// 照片描述
	private String imageDesc;

	public String getImageDesc()
	{
		return imageDesc;
	}

	public void setImageDesc(String imageDesc)
	{
		this.imageDesc = imageDesc;
	}
}
