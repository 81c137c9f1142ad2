// Stand-in for TuSDK's TuSdkTouchImageView: the editor's image view, with its image orientation.
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.widget.ImageView;

import org.lasque.tusdk.core.utils.image.ImageOrientation;

public class TuSdkTouchImageView extends ImageView {
	private ImageOrientation mImageOrientation = ImageOrientation.Up;

	public TuSdkTouchImageView(Context context) {
		super(context);
	}

	public ImageOrientation getImageOrientation() {
		// Always Up in this stub, whatever rotation is applied.
		return mImageOrientation;
	}
}
