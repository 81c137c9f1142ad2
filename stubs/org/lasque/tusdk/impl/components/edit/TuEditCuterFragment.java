// Stand-in for TuSDK's TuEditCuterFragment: the cut editor; hands the image it was given back to its delegate.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuEditCuterFragment extends TuFragment {
	private TuEditCuterFragmentDelegate mDelegate;
	private ImageOrientation mImageOrientation;

	public interface TuEditCuterFragmentDelegate {
		void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result);

		boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result);

		void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
	}

	public void setDelegate(TuEditCuterFragmentDelegate delegate) {
		mDelegate = delegate;
	}

	public void setImageOrientation(ImageOrientation orientation) {
		// Stored but never applied, so the image comes back unrotated.
		mImageOrientation = orientation;
	}

	@Override
	protected boolean notifyEditedAsync(TuSdkResult result) {
		return mDelegate.onTuEditCuterFragmentEditedAsync(this, result);
	}

	@Override
	protected void notifyEdited(TuSdkResult result) {
		mDelegate.onTuEditCuterFragmentEdited(this, result);
	}
}
