package com.zenvetia.bcr.worldcard.imageview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.utility.BitmapUtility;

import java.io.ByteArrayOutputStream;

/**
 * The editor's photo clipper. It shows the first card's picture that Global.mFromCard names (0
 * the head shot CameraActivity took, 1 the card image, 2 a picked photo) and returns the clipped
 * part as JPEG bytes under "data"; cancelling returns nothing.
 */
public class ClipImageActivity extends Activity {
	
	private ClipImageView mClipImageView = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.clipimage);
		
		mClipImageView = (ClipImageView) findViewById(R.id.aid_clipimage_view);
		mClipImageView.setActivityLayout();
		
		findViewById(R.id.aid_clipimage_button_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap clip = mClipImageView.getClipBitmap();
				if (clip != null) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					clip.compress(Bitmap.CompressFormat.JPEG, 90, os);
					clip.recycle();
					setResult(RESULT_OK, new Intent().putExtra("data", os.toByteArray()));
				}
				finish();
			}
		});
		findViewById(R.id.aid_clipimage_button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each source is shown at the sample size it was loaded for; only the card image keeps
		// its rotation.
		CardInfo cardInfo = CardInfoList.getInstance().get(0);
		byte[] data = null;
		int ratio = 1;
		int rotate = 0;
		if (cardInfo != null) {
			if (Global.mFromCard == 1) {
				data = cardInfo.jpegCard;
				ratio = Global.mShowRatio;
				rotate = Global.mImageRotateDir;
			} else if (Global.mFromCard == 2) {
				data = cardInfo.jpegPhoto;
				ratio = Global.mShowPhotoRatio;
			} else {
				data = cardInfo.jpegCamera;
			}
		}
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtility.loadBitmapFromData(data, ratio);
		} catch (Exception e) {
		}
		// Nothing to clip: the editor keeps its photo.
		if (bitmap == null) {
			finish();
			return;
		}
		mClipImageView.setImage(bitmap, rotate);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mClipImageView.release();
	}
}
