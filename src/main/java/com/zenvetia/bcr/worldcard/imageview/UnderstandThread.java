package com.zenvetia.bcr.worldcard.imageview;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Message;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.CardInfo;

/**
 * Recognition of the card ShowImageActivity binarized and turned: the engine writes the fields
 * into the card's result buffer (as ViewContactActivity reads them), then udm_recog_finish goes
 * to the activity's handler, true on success.
 */
public class UnderstandThread extends Thread {
	
	private ShowImageActivity mActivity = null;
	private CardInfo mCardInfo = null;
	
	public UnderstandThread(ShowImageActivity activity, CardInfo cardInfo) {
		mActivity = activity;
		mCardInfo = cardInfo;
	}
	
	public void run() {
		boolean bResult = false;
		try {
			// The package's first signing certificate goes to the engine as text, as in the
			// current app's recognition.
			Signature[] signatures = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			int rtn = JNISDK.Understanding_BizCard(mCardInfo.result, 
					(byte) mCardInfo.imageRotateDir, 
					(byte) mCardInfo.recogLang, 
					mCardInfo.resultLang, 
					signatures[0].toCharsString().getBytes());
			bResult = (rtn >= 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Message message = mActivity.mHandler.obtainMessage(R.id.udm_recog_finish, Boolean.valueOf(bResult));
		message.sendToTarget();
	}
}
