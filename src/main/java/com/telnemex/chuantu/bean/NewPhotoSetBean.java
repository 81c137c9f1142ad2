/*
 * Groups three serializable lists: new photo sets as PagerBean, ids to remove, and updates to
 * existing sets as oldBean. Each oldBean gives a set's id, its comment count, its images as
 * imageListBean (id, owning set id, praise count) and its comments reusing
 * PagerBean.CommentListBean. OldLoadBean reuses oldBean, so changes to it affect both beans. All
 * three lists stay null until set.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

public class NewPhotoSetBean implements Serializable
{

	private static final long serialVersionUID = 3049028311892355489L;

	private List<PagerBean> newPhotoSet;
	/**
	 * The ids are boxed Longs, so the list may hold nulls. Nothing here checks that.
	 */
	private List<Long> remove;
	private List<oldBean> old;

	public List<PagerBean> getNewPhotoSet()
	{
		return newPhotoSet;
	}

	public void setNewPhotoSet(List<PagerBean> newPhotoSet)
	{
		this.newPhotoSet = newPhotoSet;
	}

	public List<Long> getRemove()
	{
		return remove;
	}

	public void setRemove(List<Long> remove)
	{
		this.remove = remove;
	}

	public List<oldBean> getOld()
	{
		return old;
	}

	public void setOld(List<oldBean> old)
	{
		this.old = old;
	}

	/**
	 * Static and public so other beans, such as OldLoadBean, can declare lists of it without an
	 * outer instance.
	 */
	public static class oldBean implements Serializable
	{
		private static final long serialVersionUID = 3161358518426133914L;

		private long id;

		/**
		 * Kept separately from commentList, so it need not equal commentList.size().
		 */
		private int commentCount;

		private List<imageListBean> imageList;

		/**
		 * Uses the comment type nested in PagerBean, so changes there change what this list holds.
		 */
		private List<PagerBean.CommentListBean> commentList;

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public int getCommentCount()
		{
			return commentCount;
		}

		public void setCommentCount(int commentCount)
		{
			this.commentCount = commentCount;
		}

		public List<imageListBean> getImageList()
		{
			return imageList;
		}

		public void setImageList(List<imageListBean> imageList)
		{
			this.imageList = imageList;
		}

		public List<PagerBean.CommentListBean> getCommentList()
		{
			return commentList;
		}

		public void setCommentList(List<PagerBean.CommentListBean> commentList)
		{
			this.commentList = commentList;
		}

		/**
		 * Records only ids and a praise count for each image, with no URL or description.
		 */
		public static class imageListBean implements Serializable
		{
			private static final long serialVersionUID = -1644152009628590113L;

			private long id;

			/**
			 * Ties the image back to its set. Nothing checks that it matches the enclosing
			 * oldBean's id.
			 */
			private long photoSetId;

			private int praiseCount;

			public long getId()
			{
				return id;
			}

			public void setId(long id)
			{
				this.id = id;
			}

			public long getPhotoSetId()
			{
				return photoSetId;
			}

			public void setPhotoSetId(long photoSetId)
			{
				this.photoSetId = photoSetId;
			}

			public int getPraiseCount()
			{
				return praiseCount;
			}

			public void setPraiseCount(int praiseCount)
			{
				this.praiseCount = praiseCount;
			}
		}
	}
}
