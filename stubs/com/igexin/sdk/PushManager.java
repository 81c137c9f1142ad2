// Stand-in for Getui's PushManager: initialize gives this device a client id (kept in SharedPreferences) and hands it to the
// app's push receiver (action com.igexin.sdk.action.<PUSH_APPID meta-data>), as the service does; no push service.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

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
			// The client id is made here from a random UUID and kept across runs, while Getui's
			// client id comes from its servers through the push service.
			pref.edit().putString(KEY_CLIENTID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		try {
			String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("PUSH_APPID");
			Intent intent = new Intent("com.igexin.sdk.action." + appId);
			intent.setPackage(context.getPackageName());
			intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
			intent.putExtra(KEY_CLIENTID, getClientid(context));
			context.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 个推 clientid，initialize 之前为 null */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENTID, null);
	}
}
