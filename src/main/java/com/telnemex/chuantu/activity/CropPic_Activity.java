/*
 * Lets the user clip a picture or take the whole image, compresses the result, and hands it to the
 * next screen through the shared Bimp.tempSelectBitmap list, intents and broadcasts. The integer
 * "from" extra picks how viewSet loads the picture and which destination handleMessage(1) uses.
 * Some codes are rewritten to 2 or 3 first. Confirming posts runnable, which clips the view, or
 * sends message 2, which uses the whole image. Either path then opens the TuSDK turn-and-cut
 * editor or goes straight to message 1, and the editor callback also ends in message 1.
 * viewOnClick must run before viewSet, because viewSet attaches clickListener.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.ClipImageView;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;
import com.telnemex.chuantu.utils.map.sort.ImageItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

public class CropPic_Activity extends Activity implements TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate { 
	/** Elements */
	private ClipImageView croppic_image;
	private LinearLayout croppic_back_button;
	private ImageView croppic_true_image;
	private ImageView croppic_allshow;
	private Button croppic_app_button;
	
	private ImageView allshow_image;
	private LinearLayout allshow_imagelayout;
	
	/** Data */
	private PicFileUtil fileUtil;
	/**
	 * Route code from the "from" extra (default 0); viewSet may overwrite it, and both the editor
	 * decision and handleMessage(1) read the rewritten value.
	 */
	private int from;
	private Intent intent;
	private String pictop;
	/**
	 * True while the whole-image overlay is visible; it decides whether confirming sends message 2
	 * (whole image) or posts runnable (clipped area).
	 */
	private boolean isShowAll;
	
	/** LongTimeFlag */
	private  CustomProgress  progress;
	
	/**
	 * Latest compressed result, from either the clip path or the whole-image path; it is what
	 * getTuSdk hands to the editor.
	 */
	private Bitmap bit;
	/** SendPic */
	private String sendPicPath;
	/**
	 * Whole image for the overlay and message 2; setShowAllView fills it before it sets isShowAll,
	 * so message 2 never sees it unset.
	 */
	private Bitmap allBit;
	private boolean sendPic;
	
	private TuSdkHelperComponent componentHelper;
	
	private View.OnClickListener clickListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.croppic_layout);
		
		fileUtil = new PicFileUtil(this);
		 // The progress dialog is created at start-up and dismissed once the result is handed on,
		 // or in onDestroy.
		 progress =  CustomProgress.show(CropPic_Activity.this,  "请稍后...",
					false, null);
		
		this.isShowAll = false;
		this.from = getIntent().getIntExtra("from", 0);
		viewFind();
		viewOnClick();
		viewSet();
	}
	
	/**
	 * Configures the turn-and-cut option, builds its fragment with the given bitmap and registers
	 * this activity as delegate, so onTuEditTurnAndCutFragmentEdited receives the result.
	 * setEnableFiltersHistory is called twice, and the later false is the value left set.
	 */
	private void getTuSdk(Bitmap bit) {
		TuEditTurnAndCutOption  turn = new TuEditTurnAndCutOption();
		turn.setEnableFilters(true);
		turn.setEnableFiltersHistory(true);
		turn.setDisplayFiltersSubtitles(true);
		turn.setEnableFiltersHistory(false);
		turn.setAutoRemoveTemp(true);
		TuEditTurnAndCutFragment fragment = turn.fragment();
		
		
		fragment.setImage(bit);
		fragment.setDelegate(this);
		
		componentHelper = new TuSdkHelperComponent(this);
		componentHelper.presentModalNavigationActivity(fragment);
	}
	
	
	public void viewFind() {
		croppic_image = (ClipImageView) findViewById(R.id.croppic_image);
		croppic_back_button = (LinearLayout) findViewById(R.id.croppic_back_button);
		croppic_true_image = (ImageView) findViewById(R.id.croppic_true_image);
		allshow_image = (ImageView) findViewById(R.id.allshow_image);
		croppic_app_button = (Button) findViewById(R.id.croppic_app_button);
		croppic_allshow = (ImageView) findViewById(R.id.croppic_allshow);
		allshow_imagelayout = (LinearLayout) findViewById(R.id.allshow_imagelayout);
	}
	

	
	/**
	 * Loads the source picture by route. 10, 18 and 19 become 3 and 11 becomes 2, so they later
	 * take the editor and the route-3 or route-2 hand-off. 12 and 13 read fileUtil.right(). 14–19
	 * decode the file named by the "sendPicPath" extra.
	 */
	public void viewSet(){
		
		if (from == 10) {
			Bitmap img = fileUtil.right();
			from = 3;
			croppic_image.setImageBitmap(img);
		} else if (from == 11) {
			Bitmap img = fileUtil.right();
			from = 2;
			croppic_image.setImageBitmap(img);
		} else if(from == 12) {
			Bitmap img = fileUtil.right();
			from = 12;			
			croppic_image.setImageBitmap(img);
		} else if (from == 13) {
			Bitmap img = fileUtil.right();
			croppic_image.setImageBitmap(img);
		} else if (from == 14) {
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
			from = 14;
		} else if (from == 15) {//集体发消息
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
		} else if (from == 16) {//修改头像
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
		} else if (from == 17) {// 注册设置头像
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
		} else if(from == 18) {
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
			from = 3;
		} else if(from == 19) {
			sendPicPath = getIntent().getStringExtra("sendPicPath");
			croppic_image.setImageBitmap(loadBitmap(sendPicPath));
			from = 3;
		} else {
			// Fallback for any other code: a bitmap under "bitmap" in the "bundle" extra wins;
			// otherwise a "uri" extra is decoded through the ContentResolver. With neither, a
			// toast appears and the view gets a null image.
			Bitmap img = null;
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null) {
				img = (Bitmap) getIntent().getBundleExtra("bundle").get(
						"bitmap");
			} 
			if (img == null) {
				Uri uri = (Uri) getIntent().getExtras().get("uri");
				if (uri != null) {
					ContentResolver cr = this.getContentResolver();
					try {
						// img is always null here, because this branch is only entered when it is
						// null, so the recycle call never runs.
						if (img != null)
							img.recycle();
						img = BitmapFactory.decodeStream(cr.openInputStream(uri));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "没有图片", 2000).show();
				}
			}
			croppic_image.setImageBitmap(img);
		}
		croppic_app_button.setOnClickListener(clickListener);
		croppic_back_button.setOnClickListener(clickListener);
		croppic_allshow.setOnClickListener(clickListener);
	}
	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the activity goes away keeps its window from
		// leaking.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
	}
	
	public void viewOnClick() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.croppic_app_button:
					// Earlier hand-offs null the dialog after dismissing it, so it is rebuilt here
					// when needed before being shown.
					if (progress == null) {
						progress =CustomProgress.show( CropPic_Activity.this,
								 "请稍后...", false, null);
					}
					progress.show();
					if(isShowAll) {
						handler.sendEmptyMessage(2);
						return;
					}
					// The one-second delay gives the progress dialog time to appear before the
					// clip and compress run on the main thread.
					handler.postDelayed(runnable, 1000);
					break;
				case R.id.croppic_back_button:
					// Backing out empties the shared selection list so the next screen does not
					// pick up a stale image.
					Bimp.tempSelectBitmap.clear();
					finish();
					break;
				case R.id.croppic_allshow:
					// Passing the current flag makes the call a toggle: false opens the overlay,
					// true hides it.
					setShowAllView(isShowAll);
					break;
				}
			}
		};
	}
	/**
	 * Created on the activity's own thread, so its messages and the delayed runnable both run on
	 * the UI thread. Message 1 hands the selected image on; message 2 prepares the whole image.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Route 1 is never produced by viewSet's remapping; it only arrives as the
				// original "from" extra.
				if(from == 1) {
					intent = new Intent(CropPic_Activity.this,ManyPersonalSendPicActivity.class);
					startActivity(intent);
					finish();
				} else if(from == 3) {
					intent = new Intent(CropPic_Activity.this, ManyPersonalSendPicActivity.class);
					intent.putExtra("from", 3);
					
					// Route 3 expects the starting intent to carry a "bundle" extra holding these
					// keys, "ShowData" and "CreateUserId".
					pictop = getIntent().getBundleExtra("bundle").getString("pictop");
					intent.putExtra("pictop", pictop);
					intent.putExtra("addPhotoId", getIntent().getBundleExtra("bundle").getLong("addPhotoId"));
					intent.putExtra("addPhotosType", getIntent().getBundleExtra("bundle").getInt("addPhotosType"));
					intent.putExtra("addImageType", getIntent().getBundleExtra("bundle").getInt("addImageType"));
					intent.putExtra("maxMiId", getIntent().getBundleExtra("bundle").getInt("maxMiId"));
					intent.putExtra("addPosition", getIntent().getBundleExtra("bundle").getInt("addPosition"));
					Bundle bundle = new Bundle();
					
					bundle.putSerializable("ShowData", getIntent().getBundleExtra("bundle").getSerializable("ShowData"));
					bundle.putLong("CreateUserId", getIntent().getBundleExtra("bundle").getLong("CreateUserId"));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					
					// The "com.telnemex.selector" broadcast is sent after the next screen starts
					// and before this one finishes.
					Intent broadcast = new Intent();
					broadcast.setAction("com.telnemex.selector");
					sendBroadcast(broadcast);
					finish();
				} else if(from == 2) {
					intent = new Intent(CropPic_Activity.this, PersonalSendPicActivity.class);
					intent.putExtra("from", 2);
					startActivity(intent);
					finish();
				}
				else if(from == 14) {
					intent = new Intent(CropPic_Activity.this, SendPhotoActivity.class);
					intent.putExtra("isCanAddImage", true);
					startActivity(intent);
					Intent broadcast = new Intent();
					broadcast.setAction("com.telnemex.selector");
					sendBroadcast(broadcast);
					finish();
				} else if(from == 15) { //集体发消息
					Log.i("发送相片集","true");
					Intent broadcast = new Intent();
					broadcast.setAction("com.telnemex.selector");
					sendBroadcast(broadcast);
					Intent broadcast1 = new Intent();
					broadcast1.setAction(SendPhotoActivity.ADDDATA);
					sendBroadcast(broadcast1);
					finish();
				} else if( from == 16 ){
					Intent broadcast = new Intent();
					broadcast.setAction("com.telnemex.selector");
					sendBroadcast(broadcast);
					Intent broadcast1 = new Intent();
					broadcast1.setAction(MeDataActivity.HEAD);
					sendBroadcast(broadcast1);
					finish();
				} else if( from == 17) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.telnemex.selector");
					sendBroadcast(broadcast);
					Intent broadcast1 = new Intent();
					broadcast1.setAction(RegisteredSettingActivity.SETINGHEAD);
					sendBroadcast(broadcast1);
					finish();
				} else {
					Log.i("touxiang", "true");
					setResult(RESULT_OK);
					finish();
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				break;
			case 2: 
				// Message 2 mirrors runnable but compresses allBit instead of a clipped region, so
				// the whole image is sent.
				if(Bimp.tempSelectBitmap.size() != 0) {
					Bimp.tempSelectBitmap.clear();
				}
				bit = BitmapUtil.compressImage(allBit);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bit);
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				// Routes 1, 2, 3, 14 and 15 pass through the editor, whose callback later fills
				// the list; all others store the image now and go straight to message 1.
				if ((from == 1)
						|| (from == 2)
						|| (from == 3)
						|| (from == 14)
						|| (from == 15)) {
					getTuSdk(bit);
				} else {
					Bimp.tempSelectBitmap.add(takePhoto);
					handler.sendEmptyMessage(1);
				}
				break;
			}
		}
	};
	
	@Override
	public void onComponentError(TuFragment fragment,
			TuSdkResult result, Error error) {
	}
	@Override
	public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		return false;
	}
	/**
	 * The result is only taken when the editor skips its own preview: the editor is closed, the
	 * list is replaced by the single edited image, and message 1 finishes the route.
	 */
	@Override
	public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment,
			TuSdkResult result) {
		if (!fragment.isShowResultPreview())
		{
			fragment.hubDismissRightNow();
			fragment.dismissActivityWithAnim();

			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(result.image);
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.add(takePhoto);
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Clip path behind the confirm button: the list is emptied, the visible clip area is cut and
	 * compressed, then the same editor-or-direct choice as message 2 is made.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(Bimp.tempSelectBitmap.size() != 0) {
				Bimp.tempSelectBitmap.clear();
			}
			bit = croppic_image.clip();
			bit = BitmapUtil.compressImage(bit);
			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(bit);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			if ((from == 1)
					|| (from == 2)
					|| (from == 3)
					|| (from == 14)
					|| (from == 15)) {
				getTuSdk(bit);
			} else {
				Bimp.tempSelectBitmap.add(takePhoto);
				handler.sendEmptyMessage(1);
			}
			// Each tap posts another copy of this runnable; removing callbacks here drops any copy
			// still queued, so one quick double tap does not clip twice.
			handler.removeCallbacks(runnable);
		}
	};
	
	
	
	/**
	 * A bounds-only decode reads the size; the sample size is the image width divided by the
	 * screen width, truncated. Example: 3000 px on a 1080 px screen gives 2 (2.77 truncated), so
	 * both sides are halved. An image narrower than the screen gives 0, which becomes 1.
	 */
	public Bitmap resizeImage(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		opts.inJustDecodeBounds = false;
		float fwidth = opts.outWidth;
		int width = (int) (fwidth / this.getResources()
				.getDisplayMetrics().widthPixels);
		opts.inSampleSize = width > 0 ? width : 1;
		return BitmapFactory.decodeFile(filePath, opts);
	}
	
	
	public Bitmap loadBitmap(String imgpath) {
		// 这里进行处理，防止内存溢出。
		Bitmap bm = resizeImage(imgpath);

		// 下面是进行了图片旋转
		Matrix matrix = new Matrix();
		// A 0-degree rotation leaves the orientation unchanged; createBitmap still builds the
		// bitmap through the matrix with filtering on.
		matrix.postRotate(0);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);

		return bm;
	}
	
	/**
	 * Opening the overlay shows allBit and switches the toggle icon; closing only hides the
	 * layout, so allBit stays cached for message 2 and later toggles.
	 */
	private void setShowAllView(boolean showAll) {
		if(!showAll) {
			allshow_imagelayout.setVisibility(View.VISIBLE);
			// allBit is decoded once and reused by later toggles and sends. Routes without
			// sendPicPath (only 14–19 set it) take the image already shown.
			if(allBit == null) {
				allBit = sendPicPath != null ? loadBitmap(sendPicPath) : ((BitmapDrawable) croppic_image.getDrawable()).getBitmap();
			}
			allshow_image.setImageBitmap(allBit);
			croppic_allshow.setImageResource(R.drawable.allimage_false);
			isShowAll = true;
		}else {
			allshow_imagelayout.setVisibility(View.GONE);
			croppic_allshow.setImageResource(R.drawable.allimage_true);
			isShowAll = false;
		}
	}
	
	/**
	 * Decodes the file at full size through its descriptor. It returns null for a null path or an
	 * IOException, and the finally block closes the stream either way.
	 */
	private Bitmap resizeImagea(String path) {
		Bitmap bitmap = null;
		if(path != null) {
			 BitmapFactory.Options opts = new BitmapFactory.Options();
			 opts.inSampleSize = 1;
			 opts.inJustDecodeBounds = false;
			 opts.inPurgeable = true;
			 opts.inInputShareable = true;
			 opts.inDither = false;
			 opts.inPurgeable = true;
			 FileInputStream is = null ;
			try {
				is = new FileInputStream(path);
				bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);	
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
}
