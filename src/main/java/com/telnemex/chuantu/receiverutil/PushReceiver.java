/*
 * Receives Getui push broadcasts and passes them on to MainActivity as a second broadcast.
 * onReceive branches on the CMD_ACTION int in the extras. A pass-through message is turned into a
 * String and sent together with the current client id. A client-id event sends only that id. Both
 * paths go through sendMessage.
 */
package com.telnemex.chuantu.receiverutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.telnemex.chuantu.activity.MainActivity;

/**
 * 个推消息接收，转发给MainActivity
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A broadcast with no extras is dropped and nothing is sent.
		if (bundle == null) {
			return;
		}
		Bundle data = new Bundle();
		switch (bundle.getInt(PushConsts.CMD_ACTION)) {
		case PushConsts.GET_MSG_DATA:
			// 透传消息
			byte[] payload = bundle.getByteArray("payload");
			// A message event that carries no payload bytes sends nothing.
			if (payload != null) {
				String payloadData = new String(payload);
				Log.i("透传消息", payloadData);
				data.putString("data", payloadData);
				data.putString("clientid", PushManager.getInstance().getClientid(context));
				sendMessage(context, data);
			}
			break;
		case PushConsts.GET_CLIENTID:
			// 获取ClientID
			String cid = bundle.getString("clientid");
			Log.i("clientid", cid + "");
			data.putString("clientid", cid);
			sendMessage(context, data);
			break;
		default:
			break;
		}
	}

	/**
	 * The data travels under the extra key "bundle", so whatever receives ACTION_INTENT_RECEIVER
	 * must read it from there.
	 */
	private void sendMessage(Context context, Bundle bundle) {
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_RECEIVER);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}
}
