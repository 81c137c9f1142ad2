// Stand-in for TuSDK's TuFragment: base of the editor fragments; "editing" hands the image it was given back to the delegate.
package org.lasque.tusdk.impl.activity;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public abstract class TuFragment extends Fragment {
	private Bitmap mImage;

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public Bitmap getImage() {
		return mImage;
	}

	/** 编辑完成：把图片原样交给委托（先 Async，未处理再 Edited） */
	public void deliverResult() {
		TuSdkResult result = new TuSdkResult();
		// Hands back the image it was given, unedited, where TuSDK hands back its edited result.
		result.image = mImage;
		result.imageSqlInfo = new ImageSqlInfo();
		if (!notifyEditedAsync(result)) {
			notifyEdited(result);
		}
	}

	protected abstract boolean notifyEditedAsync(TuSdkResult result);

	protected abstract void notifyEdited(TuSdkResult result);

	public boolean isShowResultPreview() {
		return false;
	}

	public void hubDismissRightNow() {
	}

	public void dismissActivityWithAnim() {
	}
}
