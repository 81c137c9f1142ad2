/*
 * Serializable holder pairing a boxed set id with two lists, one of nested id/upload-date records
 * and one of strings, all exposed through plain getters and setters with no validation.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

public class SendPhotoReturnBean implements Serializable{

	private static final long serialVersionUID = -6250459431977479186L;
	/**
	 * Boxed, so it stays null until set, and unboxing it to a long while null throws
	 * NullPointerException.
	 */
	private Long photoSetId;
	private List<ImageInfo> imageInfo;
	private List<String> imageUrl;
	
	public Long getPhotoSetId() {
		return photoSetId;
	}
	public void setPhotoSetId(Long photoSetId) {
		this.photoSetId = photoSetId;
	}
	public List<ImageInfo> getImageInfo() {
		return imageInfo;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getImageInfo.
	 */
	public void setImageInfo(List<ImageInfo> imageInfo) {
		this.imageInfo = imageInfo;
	}
	
	/**
	 * Static nested, so it serializes without an enclosing instance, and it keeps its own version
	 * id.
	 */
	public static class ImageInfo implements Serializable {
		private static final long serialVersionUID = 1739674244219448586L;
		
		private Long id;
		private Long uploadDate;
		
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public Long getUploadDate() {
			return uploadDate;
		}
		public void setUploadDate(Long uploadDate) {
			this.uploadDate = uploadDate;
		}
		public static long getSerialversionuid() {
			return serialVersionUID;
		}
		
		
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public List<String> getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(List<String> imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	

	
	
}
