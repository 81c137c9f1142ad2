/*
 * One shared static list of selected images that any screen can reach.
 */
package com.telnemex.chuantu.utils.map.sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前选中（裁剪后）的图片，在裁剪页和发布页之间传递
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
