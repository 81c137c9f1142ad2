/*
 * Sends a broadcast with MainActivity.ACTION_INTENT_MEREFRESH and no extras, so receivers for that
 * action can reload their data.
 */
package com.telnemex.chuantu.utils;

import android.content.Context;
import android.content.Intent;

import com.telnemex.chuantu.activity.MainActivity;

public class RefreshData {

    /**
     * 用于发送广播刷新数据
     *
     * @param context
     */
    public static void refreshMeShowData(Context context) {
        Intent mIntent = new Intent(MainActivity.ACTION_INTENT_MEREFRESH);
        context.sendBroadcast(mIntent);
    }

}
