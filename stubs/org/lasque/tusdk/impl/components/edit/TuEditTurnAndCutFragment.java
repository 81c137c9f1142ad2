// Stand-in for TuSDK's TuEditTurnAndCutFragment: the rotate-and-cut editor; hands the image it was given back to its delegate.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.view.TuSdkTouchImageView;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuEditTurnAndCutFragment extends TuFragment {
	private TuEditTurnAndCutFragmentDelegate mDelegate;
	private TuSdkTouchImageView mImageView;

	public interface TuEditTurnAndCutFragmentDelegate {
		void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

		boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);

		void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
	}

	public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
		mDelegate = delegate;
	}

	public TuSdkTouchImageView getImageView() {
		if (mImageView == null) {
			mImageView = new TuSdkTouchImageView(getActivity());
			mImageView.setImageBitmap(getImage());
		}
		return mImageView;
	}

	/** 镜像按钮 */
	protected void handleMirrorButton() {
	}

	/** 切换滤镜 */
	protected boolean handleSwitchFilter(String code) {
		// Applies no filter and only reports true, where TuSDK switches the preview filter.
		return true;
	}

	@Override
	protected boolean notifyEditedAsync(TuSdkResult result) {
		return mDelegate.onTuEditTurnAndCutFragmentEditedAsync(this, result);
	}

	@Override
	protected void notifyEdited(TuSdkResult result) {
		mDelegate.onTuEditTurnAndCutFragmentEdited(this, result);
	}
}
