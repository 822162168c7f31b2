/*
 * Lets the user mark a region on the first card's JPEG image, pick a field kind from a list, and
 * run native recognition on that region, storing the recognized text in the shared name list or
 * field list before returning to the contact editor. onCreate reads the card from the CardInfoList
 * singleton, and onResume decodes its bytes into mBitmap and hands it, with the clip rect, to the
 * AreaRecogImageView. onConfigurationChanged rebuilds the layout and reattaches the same bitmap.
 * The recognize button opens an item dialog whose listener picks a type code and
 * Global.mFocusType, reads the marked rectangle from the view, and parses the char buffer filled
 * by the native call. Most exit paths start EditContactActivity and then finish this activity.
 */
package com.zenvetia.bcr.worldcard.imageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.editor.EditContactActivity;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.FieldInfo;
import com.zenvetia.bcr.worldcard.model.FieldInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.NameInfo;
import com.zenvetia.bcr.worldcard.model.NameInfoList;
import com.zenvetia.utility.BitmapUtility;

public class AreaRecogImageActivity extends Activity {

	/**
	 * JPEG bytes of the card, taken from the first CardInfo; when null, onCreate hands off
	 * straight to the editor.
	 */
	private byte[] mJpegData = null;
	/**
	 * Clip rectangle passed to the view on each image load and written out in onSaveInstanceState.
	 */
	private Rect mClipRect = null;
	/**
	 * Decoded image owned by this activity; it is recycled before a reload and in onDestroy, so
	 * only one decoded copy is held at a time.
	 */
	private Bitmap mBitmap = null;

	private AreaRecogImageView mAreaRecogImageView = null;
	/**
	 * Labels for the recognition dialog; a label's list position is the which index that
	 * recogClickPickedListener maps to a type code.
	 */
	private String[] mAreaRecogItemStrings = null;
	private CardInfo mCardInfo = null;
	/**
	 * Name built from the latest name-type recognition; it is kept across clicks so the replace
	 * dialog can show it next to the stored name.
	 */
	private NameInfo mClone = null;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.arearecog_image);

		// Only the first card in the shared list is used; an empty list leaves mCardInfo null.
		if (CardInfoList.getInstance().size() >= 1) {
			mCardInfo = CardInfoList.getInstance().get(0);
		}
		
		mJpegData = (mCardInfo != null) ? mCardInfo.jpegCard : null;
		// Without image bytes there is nothing to recognize, so control returns to the editor at
		// once.
		if (mJpegData == null) {
			Intent intent = new Intent(this, EditContactActivity.class);
			startActivity(intent);
			finish();
		} else {
			mAreaRecogItemStrings = getResources().getStringArray(
					R.array.IDS_AREA_RECOG_ITEM_ARRAY);

			if (icicle != null) {
				if (mBitmap != null && mBitmap.isRecycled() == false) {
					mBitmap.recycle();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// The layout is inflated again for the new configuration, so initControls must refresh the
		// view reference before the existing bitmap is reattached; the bitmap is reused instead of
		// being decoded again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.arearecog_image);
		initControls();

		if (mBitmap != null && mAreaRecogImageView != null) {
			mAreaRecogImageView.setClipRect(mClipRect);
			mAreaRecogImageView.setImage(mBitmap, Global.mImageRotateDir);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			// Back explicitly starts the editor and finishes, instead of relying on the back
			// stack.
			setResult(RESULT_CANCELED);
			Intent intent = new Intent(this, EditContactActivity.class);
			startActivity(intent);
			finish();

			break;
		}
		// Menu and search are consumed, so they do nothing on this screen.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume because the views are looked up by id from whatever content view is
		// current.
		initControls();

		// Load the default image.
		if (mBitmap != null && mAreaRecogImageView != null) {
			mAreaRecogImageView.setClipRect(mClipRect);
			mAreaRecogImageView.setImage(mBitmap, Global.mImageRotateDir);
		}
		// Load image data by ByteArray.
		else if (mJpegData != null) {
			try {
				// Recycle any earlier bitmap before decoding, and pass Global.mShowRatio to the
				// decoder along with the bytes.
				if (mBitmap != null && mBitmap.isRecycled() == false) {
					mBitmap.recycle();
				}

				mBitmap = BitmapUtility.loadBitmapFromData(mJpegData,
						Global.mShowRatio);
				if (mBitmap != null && mAreaRecogImageView != null) {
					mAreaRecogImageView.setClipRect(mClipRect);
					mAreaRecogImageView.setImage(mBitmap, Global.mImageRotateDir);
				}

				// A null decode and a thrown exception both show the same failure toast and close
				// the screen.
				if (mBitmap == null) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.ids_msg_loadpicture_failed),
							Toast.LENGTH_LONG).show();
					finish();
				}

			} catch (Exception e) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.ids_msg_loadpicture_failed),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.ids_msg_loadpicture_failed),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("imageRotateDir", Global.mImageRotateDir);
		outState.putParcelable("imageClipRect", mClipRect);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the managed replace dialog so a later instance is built again with fresh mClone
		// text.
		this.removeDialog(17);

		if (mAreaRecogImageView != null)
			mAreaRecogImageView.release();

		if (mBitmap != null && mBitmap.isRecycled() == false)
			mBitmap.recycle();
	}

	/**
	 * Binds the image view and the two button layouts from the current content view; the image
	 * view id is assumed present, while both button layouts are null-checked.
	 */
	private void initControls() {
		mAreaRecogImageView = (AreaRecogImageView) findViewById(R.id.aid_arearecog_image_view);
		mAreaRecogImageView.setActivityLayout();
		mAreaRecogImageView.requestFocus();

		LinearLayout recogLayout = (LinearLayout) findViewById(R.id.aid_arearecog_image_layout_recog);
		if (recogLayout != null) {
			recogLayout.setOnClickListener(recogClickListener);
			recogLayout.setOnFocusChangeListener(recogFocusListener);
			recogLayout.setOnTouchListener(recogTouchListener);
		}

		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.aid_arearecog_image_layout_cancel);
		if (cancelLayout != null) {
			cancelLayout.setOnClickListener(cancelClickListener);
			cancelLayout.setOnFocusChangeListener(cancelFocusListener);
			cancelLayout.setOnTouchListener(cancelTouchListener);
		}
	}

	private View.OnClickListener recogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onRecogButtonClick();
		}
	};

	/**
	 * The focus and touch listeners both swap the button background between the pressed and normal
	 * drawables, giving the same pressed look for keypad focus and touch.
	 */
	private View.OnFocusChangeListener recogFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus == true)
				view.setBackgroundResource(R.drawable.common_button_down);
			else
				view.setBackgroundResource(R.drawable.common_button_normal);
		}
	};

	private View.OnTouchListener recogTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			LinearLayout okLayout = (LinearLayout) AreaRecogImageActivity.this
					.findViewById(R.id.aid_arearecog_image_layout_recog);

			// Returning false leaves the event unconsumed, so the click listener still fires after
			// ACTION_UP.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				okLayout.setBackgroundResource(R.drawable.common_button_down);
				break;
			case MotionEvent.ACTION_UP:
				okLayout.setBackgroundResource(R.drawable.common_button_normal);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return false;
		}
	};

	/**
	 * Shows the field-kind list; the chosen index drives recogClickPickedListener.
	 */
	private void onRecogButtonClick() {
		new AlertDialog.Builder(this)
				.setItems(mAreaRecogItemStrings, new recogClickPickedListener())
				.setOnKeyListener(new recogKeyPickedListener()).show();
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onCancelButtonClick();
		}
	};

	private View.OnFocusChangeListener cancelFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus == true)
				view.setBackgroundResource(R.drawable.common_button_down);
			else
				view.setBackgroundResource(R.drawable.common_button_normal);
		}
	};

	private View.OnTouchListener cancelTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			LinearLayout cancelLayout = (LinearLayout) AreaRecogImageActivity.this
			.findViewById(R.id.aid_arearecog_image_layout_cancel);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelLayout.setBackgroundResource(R.drawable.common_button_down);
				break;
			case MotionEvent.ACTION_UP:
				cancelLayout.setBackgroundResource(R.drawable.common_button_normal);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;

			}
			return false;
		}
	};

	private final class recogClickPickedListener implements
			DialogInterface.OnClickListener {

		/**
		 * Maps the picked index to a native type code, runs recognition on the marked rectangle,
		 * parses the result into a NameInfo or FieldInfo, and returns to the editor.
		 */
		public void onClick(DialogInterface dialog, int which) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Default type code, kept when no case matches the index.
			char type = '\u13c7';
			short rLength = 0;

			switch (which) {
			// For several items the code depends on recogLang: values 0, 2, 15 and 16 select one
			// code and any other value selects a second. Global.mFocusType records the group the
			// editor should focus.
			case 0: {
				if (mCardInfo.recogLang == 0
						|| mCardInfo.recogLang == 2
						|| mCardInfo.recogLang == 15
						|| mCardInfo.recogLang == 16) {
					type = '\u13bb';
				} else {
					type = '\u13c7';
				}
				Global.mFocusType = 0;
			}
				break;
			case 1: {
				type = '\u13bf';
				Global.mFocusType = 1;
			}
				break;
			case 2: {
				type = '\u13c0';
				Global.mFocusType = 1;
			}
				break;
			case 3: {
				type = '\u13c2';
				Global.mFocusType = 1;
			}
				break;
			case 4: {
				type = '\u13c3';
				Global.mFocusType = 2;
			}
				break;
			case 5: {
				type = '\u13ce';
				Global.mFocusType = 3;
			}
				break;
			case 6: {
				if (mCardInfo.recogLang == 0
						|| mCardInfo.recogLang == 2
						|| mCardInfo.recogLang == 15
						|| mCardInfo.recogLang == 16) {
					type = '\u13be';
				} else {
					type = '\u13ca';
				}
				Global.mFocusType = 4;
			}
				break;
			case 7: {
				if (mCardInfo.recogLang == 0
						|| mCardInfo.recogLang == 2
						|| mCardInfo.recogLang == 15
						|| mCardInfo.recogLang == 16) {
					type = '\u13bd';
				} else {
					type = '\u13c9';
				}
				Global.mFocusType = 6;
			}
				break;
			case 8: {
				if (mCardInfo.recogLang == 0
						|| mCardInfo.recogLang == 2
						|| mCardInfo.recogLang == 15
						|| mCardInfo.recogLang == 16) {
					type = '\u13cf';
				} else {
					type = '\u13d0';
				}
				Global.mFocusType = 6;
			}
				break;
			case 9: {
				if (mCardInfo.recogLang == 0
						|| mCardInfo.recogLang == 2
						|| mCardInfo.recogLang == 15
						|| mCardInfo.recogLang == 16) {
					type = '\u13bc';
				} else {
					type = '\u13c8';
				}
				Global.mFocusType = 6;
			}
				break;
			case 10: {
				type = '\u13c5';
				Global.mFocusType = 5;
			}
				break;

			}

			// mRecogRect is read right after this call, so it must be updated first.
			mAreaRecogImageView.computeRealCoordinate();

			// Buffer filled by the native call. The parsing below reads slots 1 to 4 as the found
			// box and slot 6 as the text length, with the text starting at slot 7, which leaves
			// room for at most 505 text chars.
			char[] clipResult = new char[512];

			int rtn = JNISDK.ScanEye_BizCard(
					clipResult,
					(byte) mCardInfo.imageRotateDir,
					(byte) mCardInfo.recogLang,
					mCardInfo.resultLang,
					type,
					mAreaRecogImageView.mRecogRect.left,
					mAreaRecogImageView.mRecogRect.top,
					mAreaRecogImageView.mRecogRect.right,
					mAreaRecogImageView.mRecogRect.bottom);

			// A negative return is treated as failure and shows dialog 13.
			if (rtn >= 0) {

				// The two name type codes build a NameInfo; every other code builds a FieldInfo.
				if (type == '\u13bb'
						|| type == '\u13c7') {

					if (mClone == null) {
						mClone = new NameInfo();
					}

					// Clear the three text parts so a reused mClone keeps nothing from an earlier
					// recognition.
					mClone.mData1 = "";
					mClone.mData2 = "";
					mClone.mData3 = "";
					mClone.mHaveData = true;
					mClone.mLeft = clipResult[1];
					mClone.mTop = clipResult[2];
					mClone.mRight = clipResult[3];
					mClone.mBottom = clipResult[4];

					rLength = (short) clipResult[6];

					if (mCardInfo.recogLang == 0
							|| mCardInfo.recogLang == 2
							|| mCardInfo.recogLang == 15
							|| mCardInfo.recogLang == 16) {

						// For recogLang 0, 2, 15 or 16, text before the first newline goes to
						// mData2 and text after it goes to mData1, and mData3 joins them as mData2
						// + mData1. For example, "AB\nCD" gives mData2 "AB", mData1 "CD" and
						// mData3 "ABCD"; later newlines are dropped.
						boolean bSplit = false;
						for (int i = 0; i < rLength; i++) {

							if (clipResult[i + 7] == '\n') {
								bSplit = true;
							} else if (bSplit == false) {
								mClone.mData2 = mClone.mData2
										+ String.valueOf(clipResult[i + 7]);
							} else
								mClone.mData1 = mClone.mData1
										+ String.valueOf(clipResult[i + 7]);

						}

						mClone.mData3 = mClone.mData2 + mClone.mData1;

					} else {

						// Otherwise the text is split on ';': segment 0 goes to mData3, segment 1
						// to mData1 and segment 3 to mData2, while segment 2 and any segments
						// after 3 are dropped. For example, "A;B;C;D" gives mData3 "A", mData1 "B"
						// and mData2 "D".
						int splitCount = 0;
						for (int i = 0; i < rLength; i++) {

							if (clipResult[i + 7] == ';') {
								splitCount++;
							} else if (splitCount == 0) {
								mClone.mData3 = mClone.mData3
										+ String.valueOf(clipResult[i + 7]);
							} else if (splitCount == 1) {
								mClone.mData1 = mClone.mData1
										+ String.valueOf(clipResult[i + 7]);
							} else if (splitCount == 3) {
								mClone.mData2 = mClone.mData2
										+ String.valueOf(clipResult[i + 7]);
							}
						}

						// With no ';', the whole text is also copied into mData1 so that part is
						// not left empty.
						if (splitCount == 0) {
							mClone.mData1 = mClone.mData3;
						}
					}

					String strFilter = getApplicationInfo().dataDir + "/";

					// Slot 0 is filled directly when it holds no name, or when its mData1, mData2,
					// mData7 and mData9 are all empty; otherwise the user confirms the replacement
					// through dialog 17.
					NameInfo nameInfo = NameInfoList.getInstance().get(0);

					if (nameInfo == null) {
						NameInfoList.getInstance().addSort(mClone);

						Intent intent = new Intent(AreaRecogImageActivity.this,
								EditContactActivity.class);
						startActivity(intent);
						finish();

					} else if (nameInfo != null
							&& nameInfo.mData1.length() == 0
							&& nameInfo.mData2.length() == 0
							&& nameInfo.mData7.length() == 0
							&& nameInfo.mData9.length() == 0) {

						if (mClone != null) {
							NameInfoList.getInstance().update(0, mClone);
						}

						Intent intent = new Intent(AreaRecogImageActivity.this,
								EditContactActivity.class);
						startActivity(intent);
						finish();
					} else
						showDialog(17);
				}

				else {

					// The new field takes the id after the list's current one, and Global.mFocusID
					// carries that id to the editor.
					Global.mFocusID = FieldInfoList.getInstance().getCurrentID() + 1;

					FieldInfo field = new FieldInfo();
					field.mHaveData = true;
					field.mIsExpand = false;
					field.mID = Global.mFocusID;
					field.mLeft = clipResult[1];
					field.mTop = clipResult[2];
					field.mRight = clipResult[3];
					field.mBottom = clipResult[4];

					rLength = (short) clipResult[6];

					// Split the new line word
					if (type == '\u13be'
							|| type == '\u13ca') {
						field.mKindType = 401;
						field.mGroupType = 3;
						field.mIsExport1 = true;

						int nSplitCount = 0;
						for (int i = 0; i < rLength; i++) {
							if (clipResult[i + 7] == '\n') {
								nSplitCount++;
							}

							else if (nSplitCount == 0) {
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
							}

							
							else if (nSplitCount == 1) {
								field.mData4 = field.mData4
										+ String.valueOf(clipResult[i + 7]);
							}
							else if (nSplitCount == 2) {
								field.mData5 = field.mData5
										+ String.valueOf(clipResult[i + 7]);
							}
							else if (nSplitCount == 3) {
								field.mData6 = field.mData6
										+ String.valueOf(clipResult[i + 7]);
							}
							else if (nSplitCount == 4) {
								field.mData7 = field.mData7
										+ String.valueOf(clipResult[i + 7]);
							}
						}
					} else {

						// For the other types every char is appended to one data slot, and kind,
						// group and label are set again on each pass; with rLength 0 they stay as
						// new FieldInfo() left them.
						for (int i = 0; i < rLength; i++) {

							

							// These codes store the text in mData2 and the found box in the second
							// coordinate set, marking the first and third sets with -1.
							if (type == '\u13cf'
									|| type == '\u13d0') {
								field.mKindType = 500;
								field.mGroupType = 6;
								field.mIsExport2 = true;

								field.mData2 = field.mData2
										+ String.valueOf(clipResult[i + 7]);
								field.mLeft = -1;
								field.mTop = -1;
								field.mRight = -1;
								field.mBottom = -1;
								field.mLeft2 = clipResult[1];
								field.mTop2 = clipResult[2];
								field.mRight2 = clipResult[3];
								field.mBottom2 = clipResult[4];
								field.mLeft3 = -1;
								field.mTop3 = -1;
								field.mRight3 = -1;
								field.mBottom3 = -1;

							} else if (type == '\u13ce') {
								field.mKindType = 201;
								field.mGroupType = 5;
								field.mKindString = getResources()
										.getStringArray(
												R.array.IDS_EDITOR_IM_LABEL_ARRAY)[1];
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;
							}

							else if (type == '\u13bc'
									|| type == '\u13c8') {
								field.mKindType = 500;
								field.mGroupType = 6;
								field.mData3 = field.mData3
										+ String.valueOf(clipResult[i + 7]);
								field.mLeft = -1;
								field.mTop = -1;
								field.mRight = -1;
								field.mBottom = -1;
								field.mLeft2 = -1;
								field.mTop2 = -1;
								field.mRight2 = -1;
								field.mBottom2 = -1;
								field.mLeft3 = clipResult[1];
								field.mTop3 = clipResult[2];
								field.mRight3 = clipResult[3];
								field.mBottom3 = clipResult[4];
								field.mIsExport3 = true;
							}

							

							else if (type == '\u13bd'
									|| type == '\u13c9') {
								field.mKindType = 500;
								field.mGroupType = 6;
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mLeft2 = -1;
								field.mTop2 = -1;
								field.mRight2 = -1;
								field.mBottom2 = -1;
								field.mLeft3 = -1;
								field.mTop3 = -1;
								field.mRight3 = -1;
								field.mBottom3 = -1;
								field.mIsExport1 = true;
							}
							else if (type == '\u13c2') {
								field.mKindType = 101;
								field.mGroupType = 1;
								field.mKindString = getResources()
										.getStringArray(
												R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[1];
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;
							} else if (type == '\u13c0') {
								field.mKindType = 103;
								field.mGroupType = 1;

								field.mKindString = getResources()
										.getStringArray(
												R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[3];

								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;
							} else if (type == '\u13bf') {
								field.mKindType = 102;
								field.mGroupType = 1;
								field.mKindString = getResources()
										.getStringArray(
												R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[2];
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;
							} else if (type == '\u13c3') {
								field.mKindType = 301;
								field.mGroupType = 2;

								field.mKindString = getResources()
										.getStringArray(
												R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY)[1];

								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;

							}

							else if (type == '\u13c5') {
								field.mKindType = 800;
								field.mGroupType = 4;
								field.mKindString = "";
								field.mData1 = field.mData1
										+ String.valueOf(clipResult[i + 7]);
								field.mIsExport1 = true;
							}
						}
					}

					// Hand the field to the shared list's addSort before the editor is started, so
					// the editor can show it.
					if (field != null) {
						FieldInfoList.getInstance().addSort(field);
					}

					Intent intent = new Intent(AreaRecogImageActivity.this,
							EditContactActivity.class);
					startActivity(intent);

					finish();
				}
			} else
				showDialog(13);
		}
	}

	private final class recogKeyPickedListener implements
			DialogInterface.OnKeyListener {

		public boolean onKey(DialogInterface dialog, int keycode,
				KeyEvent event) {

			// Back closes the item dialog and consumes the key; other keys go on to the dialog's
			// own handling.
			if (keycode == KeyEvent.KEYCODE_BACK) {

				dialog.dismiss();
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// 17: confirm replacing the existing name, 13: area recognition failed
		if (id == 17) {

			// onCreateDialog runs only the first time an id is shown until removeDialog, so this
			// reset and the message built from mClone happen once per managed dialog.
			Global.mFocusID = 0;

			NameInfo nameInfo = NameInfoList.getInstance().get(0);

			// If slot 0 holds no name, no dialog is built and null is returned.
			if (nameInfo != null) {
				dialog = CreateReplaceDLG(nameInfo);
			}

		} else if (id == 13) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle(
							getResources().getString(
									R.string.ids_arearecog_image_title))
					.setMessage(
							getResources().getString(
									R.string.ids_msg_dialog_arearecog_failed))
					.setPositiveButton(
							getResources().getString(
									R.string.ids_button_ok_label),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											AreaRecogImageActivity.this,
											EditContactActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {

							// Back on key down leaves for the editor just like the OK button;
							// returning false still lets the dialog handle the key.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								Intent intent = new Intent(
										AreaRecogImageActivity.this,
										EditContactActivity.class);
								startActivity(intent);
								finish();

								return false;
							}
							return false;
						}
					}).create();
		} else
			dialog = super.onCreateDialog(id);

		return dialog;
	}

	Dialog CreateReplaceDLG(NameInfo nameInfo) {
		// The message shows old -> new for mData1 and mData2 on two lines, e.g. "A -> B\nC -> D".
		String msg = nameInfo.mData1 + " -> " + mClone.mData1 + "\n"; 
		msg += nameInfo.mData2 + " -> " + mClone.mData2;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.ids_arearecog_image_dialogtitle));
		builder.setIcon(R.drawable.logo);
		builder.setCancelable(true);
		builder.setMessage(msg);

		builder.setPositiveButton(
				getResources().getString(R.string.ids_dialog_yes_button_label),
				mYesReplaceDialogListener);

		builder.setNeutralButton(
				getResources().getString(R.string.ids_dialog_no_button_label),
				mNoReplaceDialogListener);

		// This later call overrides the earlier setCancelable(true), so the user must press one of
		// the buttons.
		builder.setCancelable(false);

		return builder.create();
	}

	/**
	 * No keeps the stored name and returns to the editor.
	 */
	private DialogInterface.OnClickListener mNoReplaceDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int button) {

			Intent intent = new Intent(AreaRecogImageActivity.this,
					EditContactActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Yes writes mClone into slot 0 and then returns to the editor.
	 */
	private DialogInterface.OnClickListener mYesReplaceDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int button) {

			if (mClone != null) {
				NameInfoList.getInstance().update(0, mClone);
			}

			Intent intent = new Intent(AreaRecogImageActivity.this,
					EditContactActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Cancel leaves the shared lists unchanged and goes back to the editor.
	 */
	private void onCancelButtonClick() {
		setResult(RESULT_CANCELED);
		Intent intent = new Intent(this, EditContactActivity.class);
		startActivity(intent);
		finish();
	}
}
