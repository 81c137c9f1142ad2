/*
 * Holds one image's metadata for serialization: an id, a description, an upload location, a
 * coordinate string and an integer type. It has only accessors. The id is a boxed Long and may be
 * null, while imageType defaults to 0 when never set.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class AddImageBean implements Serializable
{
	/**
	 * A fixed version id keeps serialized instances readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 7272205367168654143L;
	private Long id;

	private String imageDesc;

	private String uploadLocation;

	private String coordinate;

	private int imageType;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getImageDesc()
	{
		return imageDesc;
	}

	public void setImageDesc(String imageDesc)
	{
		this.imageDesc = imageDesc;
	}

	public String getUploadLocation()
	{
		return uploadLocation;
	}

	public void setUploadLocation(String uploadLocation)
	{
		this.uploadLocation = uploadLocation;
	}

	public String getCoordinate()
	{
		return coordinate;
	}

	public void setCoordinate(String coordinate)
	{
		this.coordinate = coordinate;
	}

	public int getImageType()
	{
		return imageType;
	}

	public void setImageType(int imageType)
	{
		this.imageType = imageType;
	}
}
