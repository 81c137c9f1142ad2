/*
 * Holds a photo set's settings for serialization: an integer set type, a label string, an integer
 * add authority and a visible authority. The visible authority is a boxed Short that may be null,
 * while the integer fields read 0 when unset.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;

public class PhotoSetStrBean implements Serializable
{
	private static final long serialVersionUID = -604025934257235678L;

	private int photoSetType;
	private String label;
	private int addAuthority;

	/**
	 * Unlike addAuthority, this is nullable, so callers must check for null before unboxing it.
	 */
	private Short visibleAuthority;

	public int getPhotoSetType()
	{
		return photoSetType;
	}

	public void setPhotoSetType(int photoSetType)
	{
		this.photoSetType = photoSetType;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public int getAddAuthority()
	{
		return addAuthority;
	}

	public void setAddAuthority(int addAuthority)
	{
		this.addAuthority = addAuthority;
	}

	public Short getVisibleAuthority()
	{
		return visibleAuthority;
	}

	public void setVisibleAuthority(Short visibleAuthority)
	{
		this.visibleAuthority = visibleAuthority;
	}

}
