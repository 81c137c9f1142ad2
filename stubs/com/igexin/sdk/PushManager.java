// Stand-in for Getui's PushManager: initialize gives this device a client id (kept in SharedPreferences); no push service.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {
	private static final String PREFERENCES_NAME = "getui_sdk";
	private static final String KEY_CLIENTID = "clientid";
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (pref.getString(KEY_CLIENTID, null) == null) {
			pref.edit().putString(KEY_CLIENTID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** 个推 clientid，initialize 之前为 null */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENTID, null);
	}
}
