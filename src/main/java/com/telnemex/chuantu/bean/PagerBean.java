/*
 * Models one photo set as shown on a card: its id, owner and creator, type, topic, add permission,
 * open and new flags, distance, creation time, comment count, photo list and latest comments.
 * Photos and comments are static nested serializable classes held in lists, and each comment can
 * list the users it mentions in a third nested class. equals and hashCode ignore every field but
 * id, so two instances with the same id but different photos or comments count as the same set.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个照片集。equals/hashCode 按照片集id比较，列表去重依赖它们。
 */
public class PagerBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 2988702636286035456L;

	// 照片集id
	private Long id;

	// 卡片显示的用户id
	private long userId;

	// 创建者id
	private Long createUserId;

	// 照片集类型：1 个人，2 多人
	private int photoSetType;

	// 话题，没有时为 null 或 ""
	private String label;

	// 添加权限：1 公开，2 相互关注，3 仅邀请
	private int addAuthority;

	// 照片集是否还可以添加照片
	private boolean status;

	// 是否为新照片集
	private boolean isNew;

	// 距离（米）
	private double distance;

	// 创建时间（毫秒）
	private long createDate;

	// 评论数
	private int commentCount;

	// 照片
	private List<ImageListBean> imageList;

	// 最新的评论
	private List<CommentListBean> commentList;

	/**
	 * id is a boxed Long and may be null, and equals treats two null ids as equal, so all sets
	 * without an id collapse into one during de-duplication.
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * Changing id while the bean sits in a HashSet or is used as a HashMap key changes its hash,
	 * so the entry can no longer be found; set the id before inserting the bean.
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	/**
	 * createUserId is a nullable Long, and unboxing a null into a long throws
	 * NullPointerException, so check it before comparing it with userId.
	 */
	public Long getCreateUserId()
	{
		return createUserId;
	}

	public void setCreateUserId(Long createUserId)
	{
		this.createUserId = createUserId;
	}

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

	/**
	 * status and isNew are primitive booleans, so both read false when absent.
	 */
	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public boolean getIsNew()
	{
		return isNew;
	}

	public void setIsNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	/**
	 * distance reads 0.0 when never set, which cannot be told apart from a real distance of zero
	 * metres.
	 */
	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public long getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(long createDate)
	{
		this.createDate = createDate;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	/**
	 * Returns the stored list, not a copy: edits made through it change the bean, and it stays
	 * null until set.
	 */
	public List<ImageListBean> getImageList()
	{
		return imageList;
	}

	public void setImageList(List<ImageListBean> imageList)
	{
		this.imageList = imageList;
	}

	public List<CommentListBean> getCommentList()
	{
		return commentList;
	}

	public void setCommentList(List<CommentListBean> commentList)
	{
		this.commentList = commentList;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// The instanceof test also lets subclass instances equal a PagerBean with the same id, and
		// it returns false for null.
		if (!(o instanceof PagerBean))
			return false;
		PagerBean other = (PagerBean) o;
		// Uses Long.equals, which compares values, so two distinct Long objects that both hold 5
		// are equal; a null id is handled separately because it cannot be dereferenced.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode()
	{
		// Uses Long.hashCode, which for small ids equals the id itself, so id 42 hashes to 42; a
		// null id hashes to 0, which matches equals.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * 照片集中的一张照片（含未上传的占位）
	 */
	public static class ImageListBean implements Serializable
	{
		/**
		 * The nested classes are static, so they hold no reference to an enclosing PagerBean and
		 * serialize on their own.
		 */
		private static final long serialVersionUID = -5941611819913989380L;

		// 照片id
		private long id;

		// 照片集id
		private long photoSetId;

		// 上传者id，-1 为官方账号
		private long userId;

		// 上传者昵称
		private String nickName;

		// 我给上传者的备注
		private String remark;

		// 上传者头像地址
		private String headImageUrl;

		// 照片地址，占位时为 null
		private String imageUrl;

		// 照片描述
		private String imageDesc;

		// 上传时间（毫秒），占位时为 null
		private Long uploadDate;

		// 是否已上传
		private boolean uploaded;

		// 赞数
		private int praiseCount;

		// 我是否赞过
		private boolean praised;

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

		public long getUserId()
		{
			return userId;
		}

		public void setUserId(long userId)
		{
			this.userId = userId;
		}

		public String getNickName()
		{
			return nickName;
		}

		public void setNickName(String nickName)
		{
			this.nickName = nickName;
		}

		public String getRemark()
		{
			return remark;
		}

		public void setRemark(String remark)
		{
			this.remark = remark;
		}

		public String getHeadImageUrl()
		{
			return headImageUrl;
		}

		public void setHeadImageUrl(String headImageUrl)
		{
			this.headImageUrl = headImageUrl;
		}

		public String getImageUrl()
		{
			return imageUrl;
		}

		public void setImageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
		}

		public String getImageDesc()
		{
			return imageDesc;
		}

		public void setImageDesc(String imageDesc)
		{
			this.imageDesc = imageDesc;
		}

		/**
		 * Returns a nullable Long: assigning it to a long for a placeholder photo, whose
		 * uploadDate is null, throws NullPointerException.
		 */
		public Long getUploadDate()
		{
			return uploadDate;
		}

		public void setUploadDate(Long uploadDate)
		{
			this.uploadDate = uploadDate;
		}

		/**
		 * uploaded defaults to false, so a freshly built photo reads as not yet uploaded until
		 * setUploaded(true) is called.
		 */
		public boolean getUploaded()
		{
			return uploaded;
		}

		public void setUploaded(boolean uploaded)
		{
			this.uploaded = uploaded;
		}

		public int getPraiseCount()
		{
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount)
		{
			this.praiseCount = praiseCount;
		}

		public boolean getPraised()
		{
			return praised;
		}

		public void setPraised(boolean praised)
		{
			this.praised = praised;
		}
	}

	/**
	 * 一条评论，内容中的 @ 写作 "@" + 用户id + 空格（U+2005）
	 */
	public static class CommentListBean implements Serializable
	{
		private static final long serialVersionUID = 9062663832655411587L;

		// 评论id
		private long id;

		// 评论者id
		private long userId;

		// 评论者昵称
		private String nickName;

		// 我给评论者的备注
		private String remark;

		// 评论者头像地址
		private String headImageUrl;

		// 评论内容
		private String content;

		// 评论时间（毫秒）
		private long createDate;

		// 被回复者id，不是回复时为 null
		private Long replyUserId;

		// 被回复者昵称
		private String replyUserNickName;

		// 我给被回复者的备注
		private String replyUserRemark;

		// 被 @ 者昵称
		private String atUserNickName;

		// 我给被 @ 者的备注
		private String atUserRemark;

		// 被 @ 的用户
		private List<AtUserList> atUserList;

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public long getUserId()
		{
			return userId;
		}

		public void setUserId(long userId)
		{
			this.userId = userId;
		}

		public String getNickName()
		{
			return nickName;
		}

		public void setNickName(String nickName)
		{
			this.nickName = nickName;
		}

		public String getRemark()
		{
			return remark;
		}

		public void setRemark(String remark)
		{
			this.remark = remark;
		}

		public String getHeadImageUrl()
		{
			return headImageUrl;
		}

		public void setHeadImageUrl(String headImageUrl)
		{
			this.headImageUrl = headImageUrl;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public long getCreateDate()
		{
			return createDate;
		}

		public void setCreateDate(long createDate)
		{
			this.createDate = createDate;
		}

		/**
		 * Boxed so that null can be told apart from id 0; unbox it only after a null check.
		 */
		public Long getReplyUserId()
		{
			return replyUserId;
		}

		public void setReplyUserId(Long replyUserId)
		{
			this.replyUserId = replyUserId;
		}

		public String getReplyUserNickName()
		{
			return replyUserNickName;
		}

		public void setReplyUserNickName(String replyUserNickName)
		{
			this.replyUserNickName = replyUserNickName;
		}

		public String getReplyUserRemark()
		{
			return replyUserRemark;
		}

		public void setReplyUserRemark(String replyUserRemark)
		{
			this.replyUserRemark = replyUserRemark;
		}

		/**
		 * atUserNickName and atUserRemark are single values kept next to the atUserList list, and
		 * nothing here keeps them in step with it.
		 */
		public String getAtUserNickName()
		{
			return atUserNickName;
		}

		public void setAtUserNickName(String atUserNickName)
		{
			this.atUserNickName = atUserNickName;
		}

		public String getAtUserRemark()
		{
			return atUserRemark;
		}

		public void setAtUserRemark(String atUserRemark)
		{
			this.atUserRemark = atUserRemark;
		}

		/**
		 * Returns the stored list itself, which is null until set, so iterate over it only after a
		 * null check.
		 */
		public List<AtUserList> getAtUserList()
		{
			return atUserList;
		}

		public void setAtUserList(List<AtUserList> atUserList)
		{
			this.atUserList = atUserList;
		}

		/**
		 * 评论中 @ 的一个用户
		 */
		public static class AtUserList implements Serializable
		{
			private static final long serialVersionUID = -1144826290590759726L;

			// 用户id
			private long userId;

			// 昵称
			private String nickName;

			// 我给他的备注
			private String remark;

			/**
			 * Each mentioned user's id, nickname and remark are stored as given, and nothing here
			 * ties userId to the "@" + id text in the comment content.
			 */
			public long getUserId()
			{
				return userId;
			}

			public void setUserId(long userId)
			{
				this.userId = userId;
			}

			public String getNickName()
			{
				return nickName;
			}

			public void setNickName(String nickName)
			{
				this.nickName = nickName;
			}

			public String getRemark()
			{
				return remark;
			}

			public void setRemark(String remark)
			{
				this.remark = remark;
			}
		}
	}
}
