/*
 * Prepares home-page photo-set lists for display and server sync, with pages of ten items.
 * HandleHomePagerShowData cuts the first page*10 items, and ReturnShowDataLast decides from the
 * list size whether more can load. ReturnCachePhotoSetId and HandleHomePagerOldId turn items past
 * that window into a comma-joined id string. HandleHomePagerCacheData merges a server delta into
 * the cached list in place.
 */
package com.telnemex.chuantu.utils;

import android.util.Log;

import com.telnemex.chuantu.bean.NewPhotoSetBean;
import com.telnemex.chuantu.bean.OldLoadBean;
import com.telnemex.chuantu.bean.PagerBean;

import java.util.ArrayList;
import java.util.List;

public class DataHandle {

	/**
	 * 处理首页返回的数据 把相片集id用逗号拼接起来提交给服务器
	 * 
	 * @param data
	 * @return
	 */
	public static String HandleHomePagerOldId(List<PagerBean> data) {
		String oldId = "";

		// Joins ids with commas and no trailing separator, so ids 5, 8 and 9 give "5,8,9"; an
		// empty list gives an empty string.
		for (int i = 0; i < data.size(); i++) {
			if (i == 0) {
				oldId = oldId + data.get(i).getId();
			} else {
				oldId = oldId + "," + data.get(i).getId();
			}
		}
		Log.i("提交的旧相片集id", oldId);
		return oldId;
	}

	/**
	 * 处理首页需要展示的数据
	 * 
	 * @param data
	 * @param page
	 * @return
	 */
	public static List<PagerBean> HandleHomePagerShowData(List<PagerBean> data,
			int page) {
		int pageData = 10;
		List<PagerBean> newData;
		// With 15 items, page 2 returns all 15; with 30 items it returns 20. The result is a
		// subList view backed by data.
		if (pageData * page > data.size()) {
			newData = data.subList(0, data.size());
		} else {
			// 其他情况取前page页的数据
			newData = data.subList(0, page * pageData);
		}
		return newData;
	}

	/**
	 * 用来处理返回的缓存相片集
	 * 
	 * @param newdata
	 * @param data
	 * @return
	 */
	public static List<PagerBean> HandleHomePagerCacheData(
			NewPhotoSetBean newdata, List<PagerBean> data) {

		// Works in place on data and returns that same list. It drops cached sets that reappear in
		// the new batch, prepends the batch, and then removes deleted ids.
		List<PagerBean> repeatData = new ArrayList<PagerBean>();
		for (int i = 0; i < newdata.getNewPhotoSet().size(); i++) {
			// 防止出现重复替换的的情况，下面这个循环处理新相册与旧相册相同的情况获取与新相册集一样的旧相册集
			for (int j = 0; j < data.size(); j++) {
				if (newdata.getNewPhotoSet().get(i).getId()
						.equals(data.get(j).getId())) {
					repeatData.add(data.get(j));
				}
			}
		}
		// 移除一样的数据(本地缓存一样的数据)放在新相册加入进旧相册前面
		if (repeatData.size() != 0) {
			data.removeAll(repeatData);
		}
		// 将新相册数据放在旧相册前面
		if (newdata.getNewPhotoSet().size() != 0) {
			data.addAll(0, newdata.getNewPhotoSet());
		}

		// 如果服务器删除了这些相册则移除掉
		repeatData = new ArrayList<PagerBean>();
		// This step runs after the prepend, so an id listed in getRemove is dropped even if it
		// just arrived in the new batch.
		for (int i = 0; i < newdata.getRemove().size(); i++) {
			// 找出本地缓存中已被删除的相册
			for (int j = 0; j < data.size(); j++) {
				if (newdata.getRemove().get(i).equals(data.get(j).getId())) {
					repeatData.add(data.get(j));
				}
			}
		}
		// 移除已被删除的相册
		if (repeatData.size() != 0) {
			data.removeAll(repeatData);
		}

		// 替换评论数量
		for (int i = 0; i < newdata.getOld().size(); i++) {
			for (int j = 0; j < data.size(); j++) {
				if (newdata.getOld().get(i).getId() == data.get(j).getId()) {
					data.get(j).setCommentCount(
							newdata.getOld().get(i).getCommentCount());
					// 更新图片的点赞数
					for (int v = 0; v < newdata.getOld().get(i).getImageList()
							.size(); v++) {
						for (int x = 0; x < data.get(j).getImageList().size(); x++) {
							if (newdata.getOld().get(i).getImageList().get(v)
									.getId() == data.get(j).getImageList()
									.get(x).getId()) {
								data.get(j).getImageList().get(x)
										.setPraiseCount(
												newdata.getOld().get(i)
														.getImageList().get(v)
														.getPraiseCount());
							}
						}
					}
				}
			}
		}
		// 替换评论列表
		for (int i = 0; i < newdata.getOld().size(); i++) {
			// An empty comment list from the server leaves the cached comments in place rather
			// than clearing them.
			if (newdata.getOld().get(i).getCommentList().size() != 0) {
				for (int j = 0; j < data.size(); j++) {
					if (newdata.getOld().get(i).getId() == data.get(j).getId()) {
						data.get(j).setCommentList(
								newdata.getOld().get(i).getCommentList());
					}
				}
			}
		}
		return data;
	}

	/**
	 * 返回判断返回的数据和页面数据是否处理完成isLast为true表示已经全部获取到最后一条为false表示没有获取完成可以继续加载
	 * 
	 * @param data
	 * @param page
	 * @return
	 */
	public static boolean ReturnShowDataLast(List<PagerBean> data, int page) {
		boolean isLast;
		Log.i("page", page + "");
		Log.i("data.size()", data.size() + "");
		int pageData = 10;
		// Returns false only when data is at least a full page short. For page 3, sizes 30 and 25
		// give true (a shortfall of 5 is under 10), and size 20 gives false.
		if (pageData * page <= data.size()) {
			// 返回上拉的数据已经充够了
			Log.i("返回上拉识别", "true");
			isLast = true;
		} else if (pageData * page - data.size() < pageData) {
			// 这里表示服务器返回的数据不够数量的数据
			Log.i("返回上拉识别", "true");
			isLast = true;
		} else {
			// 排除上面的两种情况其他返回 false
			Log.i("返回上拉识别", "false");
			isLast = false;
		}
		return isLast;
	}

	/**
	 * 处理缓存页数不足返回相册集数据的 page返回页面中正在显示的页数
	 * 
	 * @return
	 */
	public static String ReturnCachePhotoSetId(List<PagerBean> data, int page) {
		int pagedata = 10;
		// 处理返回的旧相册
		List<PagerBean> remainData = new ArrayList<PagerBean>();
		// 判断是否可能会存在剩余的可以存进去的相片集
		if (data.size() - page * pagedata > 0) {
			remainData = data.subList(page * pagedata, data.size());
		}
		return HandleHomePagerOldId(remainData);
	}

	/**
	 * 原样返回缓存数据
	 * 
	 * @param data
	 * @param oldbean
	 * @return
	 */
	public static List<PagerBean> UpdateReturnCacheData(List<PagerBean> data,
			OldLoadBean oldbean) {

		return data;
	}

}
