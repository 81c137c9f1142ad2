/*
 * Keeps one UserDataBean for the current user, backed by an ACache store opened under the MD5 of
 * TableName.MEDATA, with the bean held at the MD5 of "UserInfo". getUserData and the three count
 * getters first reload the bean from the store through testingCacheData, which replaces the
 * in-memory bean. The other getters and the update methods work on the in-memory bean. Each update
 * and delete method then writes the whole bean back. The two-argument constructor keeps the bean
 * it is given and opens the store on the first save, so calling a reloading getter before any save
 * swaps that bean for whatever is stored.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.util.Log;

import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

import java.util.List;

public class UserDataHandle {
	/**
	 * Methods that dereference this bean throw NullPointerException while it is null.
	 */
	private UserDataBean userData;
	private ACache aCache;
	private Context context;

	/**
	 * Here aCache starts null; the first save opens the MEDATA store, where every read looks.
	 */
	public UserDataHandle(Context context, UserDataBean userData) {
		super();
		this.context=context;
		this.userData = userData;
	}

	public UserDataHandle(Context context) {
		super();
		// Opens the store and reads the bean at construction. userDataIsExist reports whether this
		// read produced one.
		aCache =  ACache.get(context, MD5.md5(TableName.MEDATA));
		userData = (UserDataBean) aCache.getAsObject(MD5.md5("UserInfo"));
		this.context=context;
	}      
    
	public boolean userDataIsExist(){
	    if (userData!=null) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 *取出用户信息，
	 * @return
     */
	public UserDataBean getUserData() {
		// Reloading here discards any change made through setUserData that has not been saved.
		testingCacheData();
		return userData;
	}

	public void testingCacheData(){
		aCache =  ACache.get(context, MD5.md5(TableName.MEDATA));
		// Whatever the store holds replaces userData, including a null result.
		userData = (UserDataBean) aCache.getAsObject(MD5.md5("UserInfo"));
	}

	public void setUserData(UserDataBean userData) {
		this.userData = userData;
	}


	/**
	 * 保存用户信息到缓存中
	 */
	public void saveUserDataToCache(UserDataBean data) {
		// aCache is still null here when the two-argument constructor was used.
		if (aCache==null) {
			aCache=ACache.get(context, MD5.md5(TableName.MEDATA));
		}
		aCache.put(MD5.md5("UserInfo"),data);
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserDataToCache() {
		if (aCache==null) {
			aCache=ACache.get(context, MD5.md5(TableName.MEDATA));
		}
		// Writes the in-memory bean under the same key that every read uses.
		aCache.put(MD5.md5("UserInfo"),userData);
	}

	/*更新粉丝的个数（单位：个）
    */
	public void saveFansCountToCache(int fansCount) {
		int oldFansCount=userData.getFansCount();
		// The argument is a change, not a total. For example, 10 fans plus -1 gives 9.
		int newFansCount=oldFansCount+fansCount;
		userData.setFansCount(newFansCount);
		saveUserDataToCache(userData);

	}

	/*更新关注的个数（单位：个）
	 */
	public void saveAttentionCountToCache(int attentionCount) {
		int oldAttentionCount=userData.getFollowCount();  
		Log.i("oldAttentionCount", oldAttentionCount+"");
		// Same delta rule as the fan count. For example, following 5 and passing 1 gives 6.
		int newAttentionCount=oldAttentionCount+attentionCount;
		Log.i("newAttentionCount", newAttentionCount+"");

		userData.setFollowCount(newAttentionCount);
		Log.i("更改后", userData.getFollowCount()+"");

		saveUserDataToCache(userData);
	}

	/*
     * 获取到用户的粉丝总的个数
	 */
	public int getUserFansCount() {
		testingCacheData();
        // Read after the reload, so this is the stored count, not any unsaved in-memory value.
        int fansCount=userData.getFansCount();
		return fansCount;

	}
	/*
     * 获取到用户的关注总的个数
	 */
	public int getUserAttentionCount() {
		testingCacheData();
        int followCount=userData.getFollowCount();
		return followCount;

	}


	/*
     * 获取到用户发送的总的个数
	 */
	public int getUserSendImageCount() {
		testingCacheData();
        int imageCount=userData.getImageCount();
		return imageCount;

	}

	/**
	 * 更新用户发送图片的总数
	 * @param count
     */
	public void saveImageCountToCache(int count) {
		int oldCount=userData.getImageCount();
		int newCount=oldCount+count;
		userData.setImageCount(newCount);
		saveUserDataToCache(userData);
	}

	/**
	 * 更新用户头像
	 */
	public void saveHeadImageUrlToCache(String headImageUrl) {
		userData.setHeadImageUrl(headImageUrl);
		saveUserDataToCache(userData);

	}

	public String getHeadImage() {
		// Unlike the count getters, this getter and the other field getters read the in-memory
		// bean without reloading.
		return userData.getHeadImageUrl();
	}

	/**
	 * 更新用户别名，并保存到数据模型
	 */
	public void saveNikeNameToCache(String nikeName) {
		userData.setNickName(nikeName);
		saveUserDataToCache(userData);

	}

	/**
	 *获取用户的更改别名
	 */
	public String getNikeName() {
		String nikeName=userData.getNickName();
		return nikeName;
	}

	/**
	 * 更新用户性别
	 */
	public void saveSexToCache(int sex) {
		userData.setSex(sex);
		saveUserDataToCache(userData);
	}

	/**
	 * 获取用户的更改的性别
	 * @return
	 */
	public String getSex() {
		String sex="";
		// Only 1 maps to 男. Every other value, including 0, gives 女.
		if (userData.getSex()==1) {
				sex="男";
		}
		else{
				sex="女";
		}
		return sex;
	}

	/**
	 * 更新用户地址位置
	 */
	public void saveLocationToCache(String location) {
		userData.setLocation(location);
		saveUserDataToCache(userData);
	}


	/**
	 * 获取用户地址位置
	 */
	public String getLocation() {
		String locationString=userData.getLocation();
		return locationString;
	}

	/**
	 * 保存用户发的图片到用户本地数据库暂做缓存，新图片放在列表第一项
	 */
	public void saveImageListToCache(UserDataBean.ImageList image){ 
		List<UserDataBean.ImageList> imageList=userData.getImageList();  
		// Inserted at index 0, so the newest image comes first in the list.
		imageList.add(0, image);  
		saveUserDataToCache(userData);
	}

	/**
	 * 保存用户发的图片到用户本地数据库暂做缓存
	 */
	public void saveImageListToCache(List<UserDataBean.ImageList> image){ 
		List<UserDataBean.ImageList> imageList=userData.getImageList();  
		// The new images are appended after the existing ones, in the order they are given.
		imageList.addAll(image);
		saveUserDataToCache(userData);
	}

	/**
	 * 获取图片列表
	 */
	public List<UserDataBean.ImageList> getImageList(){
		List<UserDataBean.ImageList> imageList=userData.getImageList();
		return imageList;
	}

	/**
	 * 删除图片
	 * @param id
     */
	public void deleteImageListItem(long id) {
		List<UserDataBean.ImageList> oldImage=userData.getImageList();
		for (int i = 0; i < oldImage.size(); i++) {
			// Removes only the first image with a matching id and then stops. When no image
			// matches, the list is unchanged but the bean is still saved.
			if (id==oldImage.get(i).getId()) {
				oldImage.remove(i);
				break;
			}
		}
		saveUserDataToCache(userData);
	}


	/**
	 * 获取图片列表的前 page 页数据
	 */
	public List<UserDataBean.ImageList> getImagePageData(int page){ 
		int number=30;
		// The count is cumulative at 30 per page, so the result holds pages 1 through page. For
		// example, page 2 with 100 images returns the first 60 images.
		int pageSize=number*page;
		int i=page-1;
		// With 60 images, a pageSize of 60 exceeds 59, so the whole list is returned. Page 0
		// yields an empty sublist whenever the list holds any images.
		if (pageSize>userData.getImageList().size()-1) {
			return userData.getImageList();
		}
		else {
			// subList returns a view backed by the bean's list, not a separate copy.
			return userData.getImageList().subList(0, pageSize);
		}
	}
}
