/*
 * Extends the TuSdk rotate-and-crop editor so that its mirror button opens a separate crop screen
 * and places the cropped result into Bimp's shared selection list. handleSwitchFilter stores the
 * current image each time a filter is switched. handleMirrorButton prefers that stored bitmap and
 * passes along the main view's orientation. The crop screen reports back through the delegate
 * callbacks, and only the synchronous one acts.
 */
package com.telnemex.chuantu.fragment;

import android.graphics.Bitmap;
import android.util.Log;

import com.telnemex.chuantu.utils.map.sort.Bimp;
import com.telnemex.chuantu.utils.map.sort.ImageItem;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.core.view.TuSdkTouchImageView;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.edit.TuEditCuterFragment;
import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;

public class MTuSdkFragment extends TuEditTurnAndCutFragment implements
		TuEditCuterFragment.TuEditCuterFragmentDelegate {

	private TuSdkHelperComponent componentHelper;
	private boolean isSwitch = false;
	private ImageOrientation imageOrientation;
	/**
	 * Null until a filter is first switched.
	 */
	private Bitmap bit;
	@Override
	protected void handleMirrorButton() {
		new TuSdkResult();
		TuSdkTouchImageView  mainImage=getImageView();
		imageOrientation = mainImage.getImageOrientation();
		TuEditCuterOption option = new TuEditCuterOption();
		 TuEditCuterFragment cuterFragment = option.fragment();
		 cuterFragment.setDelegate(this);
		// 优先使用切换滤镜时保存的图片
		if(bit!=null){
			cuterFragment.setImage(bit);
		}else {
			cuterFragment.setImage(getImage());
		}
		cuterFragment.setImageOrientation(imageOrientation);
		
		componentHelper = new TuSdkHelperComponent(getActivity());
		componentHelper.presentModalNavigationActivity(cuterFragment);
	}
	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
	}
	

	@Override
	protected boolean handleSwitchFilter(String code) {
		Log.i("arg0 =========", code+"");
		 // The image is taken before super applies the new filter.
		 bit=getImage();
		return super.handleSwitchFilter(code);
	}
	@Override
	public void onTuEditCuterFragmentEdited(
			TuEditCuterFragment editCuterFragment, TuSdkResult result) {
		// Only when result preview is off is the crop screen closed here. The result then replaces
		// everything in Bimp.tempSelectBitmap, leaving exactly one item.
		if (!editCuterFragment.isShowResultPreview()){
			editCuterFragment.hubDismissRightNow();
			editCuterFragment.dismissActivityWithAnim();
		
			ImageItem mImageItem = new ImageItem();
			mImageItem.setBitmap(result.image);
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.add(mImageItem);
			
		}
		
	}
	@Override
	public boolean onTuEditCuterFragmentEditedAsync(
			TuEditCuterFragment editCropFragment, TuSdkResult result) {
		// Returns false without handling the result.
		return false;
	}

}
