// Stand-in for TuSDK's TuSdkHelperComponent: "presents" an editor, which at once hands the image back to its delegate on the main thread.
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
	private Activity mActivity;

	public TuSdkHelperComponent(Activity activity) {
		mActivity = activity;
	}

	public void presentModalNavigationActivity(final TuFragment fragment) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Shows no editor; TuSDK opens an activity that holds the fragment.
				fragment.deliverResult();
			}
		});
	}
}
