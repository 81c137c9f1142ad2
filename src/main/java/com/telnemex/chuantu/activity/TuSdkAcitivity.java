/*
 * Opens the TuSdk turn-and-cut editor on the first selected bitmap, with filters enabled and the
 * result saved to the album instead of a temp file. onCreate builds the options, creates the
 * fragment, gives it the image and registers this activity as its delegate, then presents it
 * modally. When editing finishes, the edited callback logs the saved path, closes the editor if no
 * result preview is shown, and shows a toast.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.utils.map.sort.Bimp;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

public class TuSdkAcitivity extends Activity implements TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {
	public TuSdkHelperComponent componentHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tusdk_layout);
		
		TuEditTurnAndCutOption editOption = new TuEditTurnAndCutOption();
        // 启用滤镜功能
        editOption.setEnableFilters(true);

        // 禁用滤镜历史记录功能
        editOption.setEnableFiltersHistory(false);
        // 滤镜列表不显示分类名称
        editOption.setDisplayFiltersSubtitles(false);
        editOption.setAutoRemoveTemp(true);
        // 保存到相册
        editOption.setSaveToAlbum(true);

        // 不保存到临时文件
        editOption.setSaveToTemp(false);
        // 自动删除临时文件
        editOption.setAutoRemoveTemp(true);

        // 根据选项设置创建编辑组件
        TuEditTurnAndCutFragment fragment = editOption.fragment();

        
		// Reads index 0 of Bimp.tempSelectBitmap, so that list must hold at least one entry before
		// this activity starts, or get(0) throws.
		fragment.setImage(Bimp.tempSelectBitmap.get(0).getBitmap());
		// 注册Activity委托
        fragment.setDelegate(this);
		
        

        componentHelper = new TuSdkHelperComponent(this);
        // Presented only after the image and delegate are set, so the editor's callbacks reach
        // this activity.
        componentHelper.presentModalNavigationActivity(fragment);
	}
	@Override
	public void onComponentError(TuFragment arg0, TuSdkResult arg1, Error arg2) {

	}

	@Override
	public void onTuEditTurnAndCutFragmentEdited(
			TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		Log.i("arg1 ===============", result.imageSqlInfo.path+"");
		// With a result preview the editor stays open; without one, the progress hub and the
		// editor activity are closed at once.
		if(!fragment.isShowResultPreview())
		{
            fragment.hubDismissRightNow();
            fragment.dismissActivityWithAnim();
		}
		
		Toast.makeText(getApplicationContext(), "图片完成",2000).show();
		
	}

	@Override
	public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment arg0,
			TuSdkResult arg1) {
		return false;
	}
}
