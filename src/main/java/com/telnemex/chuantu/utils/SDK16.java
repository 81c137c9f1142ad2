/*
 * Confines View.postOnAnimation, an API level 16 method, to a TargetApi(16) class.
 */
package com.telnemex.chuantu.utils;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
