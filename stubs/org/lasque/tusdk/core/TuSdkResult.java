// Stand-in for TuSDK's TuSdkResult: the result of an editor (the image, and where it was saved).
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class TuSdkResult {
	public Bitmap image;
	public ImageSqlInfo imageSqlInfo;
}
