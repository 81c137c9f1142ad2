/*
 * Carries the result of adding one photo to a photo set: the photo's address, its numeric id and
 * its upload time as text, all stored by plain setters and returned unchanged by the getters.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

/**
 * 往照片集添加照片（Homepage/addImage）的返回数据
 */
public class AddImageReturnBean implements Serializable
{
	private static final long serialVersionUID = -7986124034138059335L;

	// 照片地址
	private String imageUrl;

	// 照片id
	private long imageId;

	// 上传时间，格式 yyyy-MM-dd HH:mm:ss
	private String uploadDate;

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public long getImageId()
	{
		return imageId;
	}

	public void setImageId(long imageId)
	{
		this.imageId = imageId;
	}

	public String getUploadDate()
	{
		return uploadDate;
	}

	public void setUploadDate(String uploadDate)
	{
		this.uploadDate = uploadDate;
	}
}
