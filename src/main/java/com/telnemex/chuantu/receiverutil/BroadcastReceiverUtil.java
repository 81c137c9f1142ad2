/*
 * Sends app-wide broadcasts that tell listeners to refresh private-message views and counts, or to
 * go back to the main screen. Each sender builds an Intent with one of the action constants below
 * and passes it to Context.sendBroadcast. Four senders wrap the caller's Bundle under the extra
 * key "bundle", so a receiver reads it with getBundleExtra("bundle"). The last sender sends the
 * action alone.
 */
package com.telnemex.chuantu.receiverutil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastReceiverUtil {

	public static final String PRIVATEMESSAGEREFRESH = "com.telnemex.chuantu.privatemessagerefresh";
	public static final String REFRESHPRIVATEMESSAGECOUNT = "com.telnemex.chuantu.refreshprivatemessagecount";
	public static final String REFRESHPRIVATEMESSAGELISTCOUNT = "com.telnemex.chuantu.refreshprivatemessagelistcount";
	public static final String REFRESHPRIVATEMESSAGELISTTOPCOUNT = "com.telnemex.chuantu.refreshprivatemessagelisttopcount";
	public static final String OTHERATTENTIONACTIVITYTOMAINACTIVITY = "com.telnemex.chuantu.otherattentionactivitytomainactivity";

	public static void privateMessageRefresh(Context context, Bundle bundle) {
		Intent mIntent = new Intent(PRIVATEMESSAGEREFRESH);
		// Receivers must look up this same key. A null bundle is stored as a null extra.
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}

	public static void refreshMainPrivateMessageCount(Context context,
			Bundle bundle) {
		Intent mIntent = new Intent(REFRESHPRIVATEMESSAGECOUNT);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}

	public static void refreshPrivateMessageListCount(Context context,
			Bundle bundle) {
		Intent mIntent = new Intent(REFRESHPRIVATEMESSAGELISTCOUNT);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}
	
	public static void refreshPrivateMessageListTopCount(Context context,Bundle bundle) {
		Intent mIntent = new Intent(REFRESHPRIVATEMESSAGELISTTOPCOUNT);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}
	public static void otherActivityToMainActivity(Context context) {
		// No extras are attached, so receivers can act only on the action string.
		Intent mIntent = new Intent(OTHERATTENTIONACTIVITYTOMAINACTIVITY);
		context.sendBroadcast(mIntent);
	}
	
}
