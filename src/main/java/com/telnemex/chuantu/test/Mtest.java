/*
 * Implements TuSdk's TuEditCuterFragment delegate with empty callbacks: onComponentError and
 * onTuEditCuterFragmentEdited do nothing, and onTuEditCuterFragmentEditedAsync always returns
 * false.
 */
package com.telnemex.chuantu.test;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuEditCuterFragment;

public class Mtest implements TuEditCuterFragment.TuEditCuterFragmentDelegate {

	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
		
	}

	@Override
	public boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result) {
		return false;
	}

	@Override
	public void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result) {
		
	}

}
