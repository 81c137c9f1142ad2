/*
 * Holds the removal ids and the updates to existing sets, the same pair NewPhotoSetBean carries,
 * without the list of new sets. Its elements are NewPhotoSetBean.oldBean, so both beans share one
 * entry type.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

public class OldLoadBean implements Serializable
{
	/**
	 * Fixed so stored or transmitted instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 4737841549675935788L;

	private List<Long> remove;

	private List<NewPhotoSetBean.oldBean> old;

	public List<Long> getRemove()
	{
		return remove;
	}

	public void setRemove(List<Long> remove)
	{
		this.remove = remove;
	}

	public List<NewPhotoSetBean.oldBean> getOld()
	{
		return old;
	}

	public void setOld(List<NewPhotoSetBean.oldBean> old)
	{
		this.old = old;
	}

}
