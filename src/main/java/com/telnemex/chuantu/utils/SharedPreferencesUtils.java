/*
 * Stores and reads typed settings in Android SharedPreferences files, one file per id whose name
 * is the fixed base name with the id appended, plus a separate file that holds only the current
 * user id. setParam chooses the put method from the runtime class of the value and commits it;
 * each typed getter opens the same per-id file and returns the caller's default when the key is
 * absent. A write and a later read see the same data only when both pass the same id.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {


	private static final String FILE_NAME = "user_basic_data";  //默认文件名
	private static final String USER_ID = "userId";


	/**
	 * Save the data
	 * @param context Context
	 * @param key  key
	 * @param object 参数类型
     */
	public static void setParam(Context context, String key, Object object,long Id ){
		// The branch is chosen by the class's simple name. A type outside String, Integer,
		// Boolean, Float and Long matches no branch, so the commit stores nothing new. A null
		// value throws here.
		String type = object.getClass().getSimpleName();
		// The id is appended to the base name, so id 42 opens the file "user_basic_data42".
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME+Id, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if("String".equals(type)){
			editor.putString(key, (String)object);
		}
		else if("Integer".equals(type)){
			editor.putInt(key, (Integer)object);
		}
		else if("Boolean".equals(type)){
			editor.putBoolean(key, (Boolean)object);
		}
		else if("Float".equals(type)){
			editor.putFloat(key, (Float)object);
		}
		else if("Long".equals(type)){
			editor.putLong(key, (Long)object);
		}

		// commit writes synchronously on the calling thread, so the value is on disk before this
		// method returns.
		editor.commit();
	}


	/**
	 * Read the data
	 * @param context Context
	 * @param key Key
	 * @param defaultObject  default value
	 * @return  return the true data, if not exist, return  defaultObject
     */
	public static String getStringParam(Context context, String key, String defaultObject,long Id){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME+Id, Context.MODE_PRIVATE);
		return sp.getString(key, defaultObject);

	}

	public static long getLongParam(Context context, String key, long defaultObject,long Id){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME+Id, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultObject);

	}

	public static boolean getBooleanParam(Context context, String key, boolean defaultObject,long Id){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME+Id, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultObject);

	}

	public static int getIntParam(Context context, String key, int defaultObject,long Id){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME+Id, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultObject);

	}






	public static void setUserIdParam(Context context, long Id){
		// The user id lives in its own file, named by the USER_ID constant, apart from every
		// per-id data file.
		SharedPreferences sp = context.getSharedPreferences(USER_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(USER_ID, Id);
		editor.commit();
	}

	public static long getUserIdParam(Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_ID, Context.MODE_PRIVATE);
		// Returns 0 when no user id has been saved yet.
		return sp.getLong(USER_ID, 0);

	}

}
