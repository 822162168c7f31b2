/*
 * Shows the fields recognised from a scanned card and lets the user star, edit, discard or save
 * them as a phone contact. On a first creation, onCreate decodes the char buffer of the first
 * CardInfo in CardInfoList. SetGeneralField and SetSpecialField fill the NameInfoList and
 * FieldInfoList singletons from it, and InitControlVariable then builds the rows from
 * FieldInfoList through the nested EfficientAdapter, which inflates each row and wires its call,
 * SMS, email, web or map button. Global.mRecognized, Global.mFavorites and the three list
 * singletons hold the shared state; export and discard clear the lists and finish. Export builds
 * one ContentProviderOperation batch whose first insert is the raw contact that every later row
 * back-references.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.utility.Utility;

import java.util.ArrayList;

/**
 * Holds no decoded card data of its own: the fields live in the list singletons, so a
 * configuration change can rebuild the screen from them without decoding the card again.
 */
public class ViewContactActivity extends Activity {
	private static final boolean FIELDACTION = true;
	private static final boolean ISCATEGORY = true;
	private static final boolean ISCHECKAPP = true;
	/**
	 * Set when SetGeneralField meets a note field. If it is still false after that pass, a
	 * separate note row carrying only the build date is added when the save-date preference is on.
	 * onCreate resets it before decoding.
	 */
	private boolean bEnterNote = false;
	/**
	 * Created on the first InitControlVariable call and reused on each rebuild; it keeps only an
	 * inflater and this activity as its context.
	 */
	private EfficientAdapter mAdapter = null;
	/**
	 * Container that the rows go into. Each InitControlVariable call empties the previous
	 * container and then fetches it again from the current content view.
	 */
	private LinearLayout myListLayout = null;
	private TextView mAccountTextView = null;
	
	/**
	 * Next id to give a FieldInfo. Each general field and the organisation entry take one in turn;
	 * InitViewerData resets it to zero for every decoded card.
	 */
	private int mID = 0;
	/**
	 * First CardInfoList entry, assigned only in onCreate before decoding. SetSpecialField reads
	 * its recogLang when a card has both kinds of name.
	 */
	private CardInfo mCardInfo = null;
	private ImageView mPhotoImageView = null;
	private ScrollView mScrollView = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)	{
		super.onConfigurationChanged(newConfig);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setContentView(R.layout.viewer_main);
		Utility.updateAccountData(this);
		mAccountTextView = (TextView)findViewById(R.id.account);
		if(mAccountTextView != null) {
			updateAccountAdapter();
		}
		
		ScrollView sView = (ScrollView)findViewById(R.id.viewer_scrollview);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);			
		
		ImageButton favoriteCheckBox = (ImageButton)findViewById(R.id.star);
		favoriteCheckBox.setOnClickListener(mImageBtnClickListener);
		if(Global.mFavorites) 
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
		else
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));			
		
		mPhotoImageView = (ImageView)findViewById(R.id.image);
		mPhotoImageView.setImageBitmap(FieldInfoList.getInstance().getBitmap());
		
		favoriteCheckBox.requestFocus();			
		SetNameLayoutValues();
		
		// Must run after setContentView because it looks up listlayout and the three buttons in
		// the new layout.
		InitControlVariable();	
	}
	
	/**
	 * Decodes one card buffer in two passes over the same data. The first pass stores ordinary
	 * fields and the second stores the name and organisation, so general fields take the lower
	 * ids. The favourite flag starts cleared for each new card.
	 */
	private void InitViewerData(char[] cardInfo) {
		mID = 0;
		Global.mFavorites = false;
		SetGeneralField(cardInfo);
		SetSpecialField(cardInfo);
		SetNameLayoutValues();
	}
	
	/**
	 * Adds rows for FieldInfoList in list order. An action header comes before the first exported
	 * field of group 1 to 4. An end view closes that section when the first non-action field
	 * arrives, then an "other" header comes before the first exported non-action field. Each
	 * header is added at most once, so an action field that comes after a non-action field is
	 * listed inside the other section. A run of organisation entries (group 6) is handled by one
	 * inner loop.
	 */
	private void InitControlVariable() {
		if (mAdapter == null) {
			mAdapter = new EfficientAdapter(this);
		}
			
		// Removes the rows from the previous container before fetching the new one; after a
		// configuration change the old container belongs to the replaced layout.
		if (myListLayout != null) {
			myListLayout.removeAllViews();				
		}
		myListLayout = (LinearLayout)findViewById(R.id.listlayout);
		boolean bOther = false;
		boolean bInformation = false;
		boolean bInsertInformationEnd = false;
		
		int size = FieldInfoList.getInstance().size();
		LinearLayout itemLayout;
		for (int i=0; i < size; i++) {
			// Only an exported action field opens the section, so an unexported one leaves
			// bInformation false and the next field is checked.
			if (!bInformation && mAdapter.isActionGroup(i) && mAdapter.isItemExport(i)) {
				bInformation = true;
				itemLayout = mAdapter.getActionGroupView();
				myListLayout.addView(itemLayout);
			}
			
			if (!bOther && !mAdapter.isActionGroup(i)) {
				// Leaving the action section closes it with an end view before the other section
				// can open.
				if (bInformation && !bInsertInformationEnd) {
					bInsertInformationEnd = true;
					itemLayout = mAdapter.getEndGroupView();
					myListLayout.addView(itemLayout);
				}
				
				if (mAdapter.isItemExport(i)) {
					bOther = true;
					itemLayout = mAdapter.getOtherGroupView();
					myListLayout.addView(itemLayout);
				}
			}				
				
			View itemView;
			if(mAdapter.isOrganizationGroup(i)) {
				int orgindex = i;
				boolean bPosSeparator = false;
				// Handles every consecutive group-6 entry. Each entry gives a company row from
				// mData1 and at most one position row. When both mData2 and mData3 are exported,
				// that row shows mData3, a comma, then mData2; otherwise it shows whichever of the
				// two is exported.
				while (orgindex < size && mAdapter.isOrganizationGroup(orgindex)) {
					FieldInfo ItemInfo = FieldInfoList.getInstance().get(orgindex);
					if (ItemInfo.mIsExport1 || ItemInfo.mIsExport2 || ItemInfo.mIsExport3) {
						View CompanyView = null;
						if(ItemInfo.mIsExport1) 
							CompanyView = mAdapter.getView(orgindex, 1);
						
						View PositionView = null;
						if(ItemInfo.mIsExport2) 
							PositionView = mAdapter.getView(orgindex, 2);
						
						if(ItemInfo.mIsExport3) { 
							if (PositionView == null) {
								PositionView = mAdapter.getView(orgindex, 3);
							} else {
								// Merges the third slot into the existing row through its
								// ViewHolder. For example, mData2 "Sales" with mData3 "Manager"
								// gives the text "Manager, Sales".
								ViewHolder viewholder = (ViewHolder)PositionView.getTag();
								if (PreferenceInfo.getInstance().getDefaultUiLang(this) != 3) {
								}
								viewholder.field_context.setText(ItemInfo.mData3 + ", " + viewholder.field_context.getText());
							}
						}
						
						// Advanced before the views are added, so the while test stops at the
						// first non-organisation entry or at the end of the list.
						orgindex++;
						// Per entry the order is company, separator, position. A position row left
						// over from the previous entry gets a separator before the next company
						// row.
						if (CompanyView != null) {
							if (bPosSeparator) {
								// separator after a preceding position item
			            		itemView = mAdapter.getItemSeparatorView();
			            		if (itemView != null) {
			            			myListLayout.addView(itemView);
			            			bPosSeparator = false;
			            		}
							}
							myListLayout.addView(CompanyView);
							itemView = mAdapter.getItemSeparatorView();
			            	if (itemView != null) {
			            		myListLayout.addView(itemView);
			            	}
						}
						if (PositionView != null) {
							myListLayout.addView(PositionView);
							bPosSeparator = true;
						}
					} else {
						orgindex++;
					}
				}
				// Moves i back to the last organisation entry, so the for loop's i++ lands on the
				// first entry after the run and the separator check below looks ahead from the
				// right place.
				i = orgindex-1;
			} else {						
				// getView returns null for an unexported field, so no row is added for it.
				itemView = mAdapter.getView(i, 1);
				if (itemView != null) {
					myListLayout.addView(itemView);
				}
			}
			
			// In the open action section, a separator goes before the next field when that field
			// is an exported action field; once the other section is open, a separator goes before
			// any next exported field. Example: exported phone, email and note fields give header,
			// phone, separator, email, end view, other header, note, end view.
			if (bInformation && !bInsertInformationEnd && i < size-1 && mAdapter.isActionGroup(i+1)) {
				if (mAdapter.isItemExport(i+1)) {
					itemView = mAdapter.getItemSeparatorView();
	            	if (itemView != null) {
	            		myListLayout.addView(itemView);
	            	}
				}
			} else if (bOther && i < size-1 && mAdapter.isItemExport(i+1)) {
				itemView = mAdapter.getItemSeparatorView();
            	if (itemView != null) {
            		myListLayout.addView(itemView);
            	}
			}
		}
		// Closes the action section when no non-action field came after it.
		if (bInformation && !bInsertInformationEnd) {
			itemLayout = mAdapter.getEndGroupView();
			myListLayout.addView(itemLayout);
		}
		// Closes the other section; it is only ever opened once.
		if (bOther) {
			itemLayout = mAdapter.getEndGroupView();
			myListLayout.addView(itemLayout);
		}
		
		// Labels and listeners are set in code on every rebuild because a configuration change
		// inflates new buttons.
		Button btn = (Button)findViewById(R.id.btn_export);
		btn.setText(getResources().getString(R.string.ids_button_export_label));		
		btn.setOnClickListener(mBtnClickListener);
        
        Button btn1 = (Button)findViewById(R.id.btn_discard);
        btn1.setText(getResources().getString(R.string.ids_button_discard_label));
        btn1.setOnClickListener(mBtnClickListener);
        
        Button btn2 = (Button)findViewById(R.id.btn_editor);
        btn2.setText(getResources().getString(R.string.ids_button_editor_label));
        btn2.setOnClickListener(mBtnClickListener);
	}
	
	/**
	 * Decodes the card only when nothing has been recognised yet and FieldInfoList is empty.
	 * Otherwise the lists already hold the card, and only the name text is set again before the
	 * rows are built.
	 */
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setContentView(R.layout.viewer_main);
		
		Global.mFocusType = 0;
		Global.mFocusID = 0;	
		
		// The account label may be absent from the layout; the account data is refreshed and shown
		// only when the label exists.
		mAccountTextView = (TextView)findViewById(R.id.account);
		if(mAccountTextView != null) {
			Utility.updateAccountData(this);
			updateAccountAdapter();
		}
		
		mScrollView = (ScrollView)findViewById(R.id.viewer_scrollview);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);			
		
		ImageButton favoriteCheckBox = (ImageButton)findViewById(R.id.star);
		favoriteCheckBox.setOnClickListener(mImageBtnClickListener);
		if(Global.mFavorites) 
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
		else
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));
		
		// Cleared before decoding so that a note found in an earlier card cannot stop the
		// build-date row for this one.
		bEnterNote = false;
		if (!Global.mRecognized && FieldInfoList.getInstance().size() <= 0) {
			if (CardInfoList.getInstance().size() >= 1) {
				// A card without an image gets the default photo, turned into a bitmap, so the
				// ImageView below has something to show.
				if (FieldInfoList.getInstance().getBitmap() == null) {
					Bitmap photo = drawableToBitmap(getResources().getDrawable(R.drawable.common_photo));
					FieldInfoList.getInstance().setBitmap(photo);
				}
				mCardInfo = CardInfoList.getInstance().get(0);
				if (mCardInfo != null) {
					// Set before decoding, so a later onCreate takes the else branch even if this
					// card adds no fields.
					Global.mRecognized = true;
					InitViewerData(mCardInfo.result);
				}
			}
		} else {
			SetNameLayoutValues();
		}
		
		mPhotoImageView = (ImageView)findViewById(R.id.image);
		mPhotoImageView.setImageBitmap(FieldInfoList.getInstance().getBitmap());
		
		InitControlVariable();
	}
	
	/**
	 * Renders a drawable at its intrinsic size into a new bitmap. Opaque drawables use RGB_565,
	 * which needs half the memory of ARGB_8888; others keep their alpha with ARGB_8888. A drawable
	 * with no intrinsic size reports -1, and createBitmap rejects sizes below one.
	 */
	Bitmap drawableToBitmap (Drawable drawable) {
	    Bitmap bitmap = null;
	    
	    Bitmap.Config config =
	      drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;	    
	    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
	    
	    Canvas canvas = new Canvas(bitmap);
	    // The bounds must match the bitmap; otherwise draw uses whatever bounds the drawable
	    // already had.
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	    
	    return bitmap;
	}

	/**
	 * Shows the target account name, or the local-contact label when saving locally, with the
	 * category on a second line when there is one. An empty name first calls
	 * Utility.InitTargetAccountAndCategory and then reads both values again. Example: account
	 * "Work" and category "Team" give "Work\nTeam".
	 */
	private void updateAccountAdapter() {
		String account = null;
		String category = null;
		
		if(PreferenceInfo.getInstance().readIsSaveLocal(this) == true) {
			account = getResources().getString(R.string.localcontact_name);
		} else {
			account = PreferenceInfo.getInstance().readTargetAccountName(this);
		}
		
		category = PreferenceInfo.getInstance().readTargetAccountCategory(this);
		if(account.length() == 0) {
			Utility.InitTargetAccountAndCategory(this);
			if(PreferenceInfo.getInstance().readIsSaveLocal(this) == true) {
				account = getResources().getString(R.string.localcontact_name);
			} else {
				account = PreferenceInfo.getInstance().readTargetAccountName(this);
			}
			category = PreferenceInfo.getInstance().readTargetAccountCategory(this);
		}
		
		// An empty category leaves just the account on one line.
		if(category.length() > 0) {
			account += "\n" + category;
		}
		if(mAccountTextView != null) {
			mAccountTextView.setText(account);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utility.updateAccountData(this);
		if(mAccountTextView != null) {
			updateAccountAdapter();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (myListLayout != null) {
			myListLayout.removeAllViews();
			myListLayout.clearFocus();
		}
		
		// Only asks for a collection; the VM is free to ignore it.
		System.gc();
	}	
	
	/**
	 * Second pass over the recognised buffer, whose layout is a field count at index 0 and then,
	 * per field, four bounding-box values (absent when Global.mOperateMode is 2), a type, a char
	 * count and that many chars. Only name and organisation types are kept. Type 5051 fills one
	 * NameInfo and 5063, 5077 and 5076 fill the other. The organisation FieldInfo (group 6) takes
	 * 5053/5065 into mData1, 5071/5072 into mData2 and 5052/5064 into mData3.
	 */
	private void SetSpecialField(char[] cardInfo) {
		if (cardInfo != null) {
			int i, j, nType, nCharCount, nIndex1, nGroup;
			int nSplitCount = 0;
			int nCompany = 0;
			int nDepartment = 0;
			int nPosition = 0;
			// Each of these trails its n-counter. A mismatch when a char arrives means a new field
			// of that kind has started, so "/" is added first. Example: company fields "A" and "B"
			// give mData1 "A/B".
			int company = nCompany;
			int department = nDepartment;
			int position = nPosition;
			
			Global.mIsEnglishName = false;
			NameInfo EnglishFieldInfo = new NameInfo();
			EnglishFieldInfo.mHaveData = false;
			NameInfo ChineseFieldInfo = new NameInfo();
			ChineseFieldInfo.mHaveData = false;
			FieldInfo OrganizationFieldInfo = new FieldInfo();
			OrganizationFieldInfo.mHaveData = false;
			OrganizationFieldInfo.mGroupType = 6;
	
			nIndex1 = 0;
			nGroup = (int)cardInfo[nIndex1++];				
			for (i = 0; i < nGroup; i++) {	
				boolean bFound = true;				
				// When the box is present the type sits after it at nIndex1+4, so it is read ahead
				// to choose where the four box values go before they are consumed.
				if (Global.mOperateMode != 2) {			
					// field bounding box; the type follows it
					nType = (int)cardInfo[nIndex1+4];
					if (nType == 5051) {
						ChineseFieldInfo.mLeft = cardInfo[nIndex1++];
						ChineseFieldInfo.mTop = cardInfo[nIndex1++];
						ChineseFieldInfo.mRight = cardInfo[nIndex1++];
						ChineseFieldInfo.mBottom = cardInfo[nIndex1++];
					}
					else if (nType == 5063 || nType == 5077 || nType == 5076) {
						EnglishFieldInfo.mLeft = cardInfo[nIndex1++];
						EnglishFieldInfo.mTop = cardInfo[nIndex1++];
						EnglishFieldInfo.mRight = cardInfo[nIndex1++];
						EnglishFieldInfo.mBottom = cardInfo[nIndex1++];
					}
					else if (nType == 5053 || nType == 5065) {
						OrganizationFieldInfo.mLeft = cardInfo[nIndex1++];
						OrganizationFieldInfo.mTop = cardInfo[nIndex1++];
						OrganizationFieldInfo.mRight = cardInfo[nIndex1++];
						OrganizationFieldInfo.mBottom = cardInfo[nIndex1++];
					}
					else if (nType == 5071 || nType == 5072) {
						OrganizationFieldInfo.mLeft2 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mTop2 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mRight2 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mBottom2 = cardInfo[nIndex1++];
					}
					else if (nType == 5052 || nType == 5064) {
						OrganizationFieldInfo.mLeft3 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mTop3 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mRight3 = cardInfo[nIndex1++];
						OrganizationFieldInfo.mBottom3 = cardInfo[nIndex1++];
					}
					else {
						// An unknown type skips its box here and its chars below, which keeps
						// nIndex1 aligned with the next field.
						bFound = false;
						nIndex1+=4;
					}
				}
				
				nType = (int)cardInfo[nIndex1++];
				nCharCount = (int)cardInfo[nIndex1++];
				// In mode 2 no box is read, so bFound stays true for every type. Chars of unknown
				// types then collect into itemdata, which is never stored.
				if (bFound) {
					if (nType == 5051)
						nSplitCount = 0;
					
					String itemdata = "";
					
					for (j = 0; j < nCharCount; j++) {
						char nChar = cardInfo[nIndex1++];				
						if (nType == 5051) {
							// Chars before the first line feed go to mData2, and all later
							// non-line-feed chars go to mData1. Example: "AB\nCD" gives mData2
							// "AB" and mData1 "CD", later joined into mData3 "ABCD".
							if (nChar == '\n') {
								nSplitCount++;
							} else {
								ChineseFieldInfo.mHaveData = true;
								if (nSplitCount == 0)
									ChineseFieldInfo.mData2 += nChar;
								else
									ChineseFieldInfo.mData1 += nChar;
							}
						} else if (nType == 5063) {
							EnglishFieldInfo.mHaveData = true;
							EnglishFieldInfo.mData3 += nChar;
						} else if (nType == 5077) {
							EnglishFieldInfo.mHaveData = true;
							EnglishFieldInfo.mData1 += nChar;
						} else if (nType == 5076) {
							EnglishFieldInfo.mHaveData = true;
							EnglishFieldInfo.mData2 += nChar;
						} else if (nType == 5053 || nType == 5065) {		
							OrganizationFieldInfo.mHaveData = true;
							// several company fields are joined with '/'
							if (nCompany != company) {
								company = nCompany;
								OrganizationFieldInfo.mData1 +=  "/";
							}
							OrganizationFieldInfo.mData1 += nChar;
						} else if (nType == 5071 || nType == 5072) {
							OrganizationFieldInfo.mHaveData = true;
							if (nDepartment != department) {
								 department = nDepartment;
								 OrganizationFieldInfo.mData2 +=  "/";
							}
							OrganizationFieldInfo.mData2 += nChar;
						} else if (nType == 5052 || nType == 5064) {
							OrganizationFieldInfo.mHaveData = true;
							if ( nPosition != position) {
								position = nPosition;
								OrganizationFieldInfo.mData3 +=  "/";
							}
							OrganizationFieldInfo.mData3 += nChar;
						} else {
							itemdata += nChar;
						}
					}
					
					// The counter grows after every field of its kind, even one with no chars,
					// which is what triggers the "/" before the next field's first char.
					if (nType == 5053 || nType == 5065) {
						nCompany++;
					} else if (nType == 5071 || nType == 5072) {
						nDepartment++;
					} else if (nType == 5052 || nType == 5064) {
						nPosition++;
					}
				} else {
					// Skips the chars of an unknown type, using the count read just above.
					nIndex1 += nCharCount;
				}
			}
			
			// At most one NameInfo is added: the English-side one alone, the Chinese-side one
			// alone, or, when both have data, the Chinese-side one for recogLang 0, 2, 15 or 16
			// and the English-side one otherwise. Neither is added when both are empty.
			if (EnglishFieldInfo.mHaveData && !ChineseFieldInfo.mHaveData) {
				// Split only when just the full name (mData3) was recognised. Text before the
				// first space goes to mData1, and all later text, with its spaces dropped, goes to
				// mData2. Example: "Ann Lee Smith" gives "Ann" and "LeeSmith".
				if (EnglishFieldInfo.mData3.length() > 0 && 
						EnglishFieldInfo.mData1.length() == 0 && 
						EnglishFieldInfo.mData2.length() == 0) {
					// split the full name at spaces into first and last name
					nSplitCount = 0;
					nCharCount = EnglishFieldInfo.mData3.length();
					for (j = 0; j < nCharCount; j++  ) {
						char ptrChar = EnglishFieldInfo.mData3.charAt(j);
						if ( ptrChar == ' ' ) {
							nSplitCount++;
						} else {
							if (nSplitCount == 0) {
								EnglishFieldInfo.mData1 += ptrChar;
							} else {
								EnglishFieldInfo.mData2 += ptrChar;
							}
						}
					}
				}
				// Set only in the English-only branch; the mixed case leaves it false even when
				// the English name is kept.
				Global.mIsEnglishName = true;
				NameInfoList.getInstance().addSort(EnglishFieldInfo);
			} else if (!EnglishFieldInfo.mHaveData && ChineseFieldInfo.mHaveData) {
				ChineseFieldInfo.mData3 = ChineseFieldInfo.mData2 + ChineseFieldInfo.mData1;
				NameInfoList.getInstance().addSort(ChineseFieldInfo);
			} else if (EnglishFieldInfo.mHaveData && ChineseFieldInfo.mHaveData) {
				// Relies on mCardInfo, which onCreate assigns before InitViewerData runs.
				if ( mCardInfo.recogLang == 0 || mCardInfo.recogLang == 2 || mCardInfo.recogLang == 15 || mCardInfo.recogLang == 16 ) {
					ChineseFieldInfo.mData3 = ChineseFieldInfo.mData2 + ChineseFieldInfo.mData1;
					NameInfoList.getInstance().addSort(ChineseFieldInfo);
				} else {
					NameInfoList.getInstance().addSort(EnglishFieldInfo);
				}
			}
			
			// Gets the next id and kind 500. Each slot is flagged for export only when it holds
			// text, and getView and InitControlVariable use these flags to decide which rows
			// appear.
			if (OrganizationFieldInfo.mHaveData) {
				OrganizationFieldInfo.mID = mID++;
	    		OrganizationFieldInfo.mKindType = 500;
	    		if (OrganizationFieldInfo.mData1.length() > 0) {
	    			OrganizationFieldInfo.mIsExport1 = true;
	    		}
	    		if (OrganizationFieldInfo.mData2.length() > 0) {
	    			OrganizationFieldInfo.mIsExport2 = true;
	    		}
	    		if (OrganizationFieldInfo.mData3.length() > 0) {
	    			OrganizationFieldInfo.mIsExport3 = true;
	    		}
				FieldInfoList.getInstance().addSort(OrganizationFieldInfo);
			}
			
			EnglishFieldInfo.clear();
			ChineseFieldInfo.clear();
			OrganizationFieldInfo.clear();
	
		}
	}
	
	/**
	 * First pass over the same buffer. Each field gets a new FieldInfo with its box. The switch
	 * sets mHaveData only for the types it lists, and only those fields reach FieldInfoList, each
	 * marked for export in slot 1.
	 */
	private void SetGeneralField(char[] cardInfo) {
		if (cardInfo != null) {
			int nType, nGroup, nCount, nIndex1;
			int i, j;
			int nSplitMode = 0;
	
			nIndex1 = 0;
			nGroup = (int)cardInfo[nIndex1++];
						
			for (i = 0; i < nGroup; i++) {
				FieldInfo fieldInfo = new FieldInfo();
				
				if (Global.mOperateMode != 2) {			
					// field bounding box
					fieldInfo.mLeft = cardInfo[nIndex1++];
					fieldInfo.mTop = cardInfo[nIndex1++];
					fieldInfo.mRight = cardInfo[nIndex1++];
					fieldInfo.mBottom = cardInfo[nIndex1++];
				}
				
				//type
				nType = (int)cardInfo[nIndex1++];
				//length
				nCount = (int)cardInfo[nIndex1++];
				
				// The split state restarts for each address field; for other types it keeps its
				// last value.
				if (nType == 5054 || nType == 5066)
					nSplitMode = 0;
				
				//value
				String itemdata = "";
				boolean bSplitEnter = false;
				
				for (j = 0; j < nCount; j++) {
					char nChar = cardInfo[nIndex1++];
					// Each line feed in an address stores the text so far into the next slot in
					// the order mData1, mData4, mData5, mData6, mData7; mData2 and mData3 are not
					// filled here. Example: "x\ny" gives mData1 "x" and mData4 "y".
					if (nType == 5054 || nType == 5066) {
						// address parts are separated by line feeds
						if (nChar == '\n') {
							bSplitEnter = true;
							switch (nSplitMode) {
								case 0:
									fieldInfo.mData1 = itemdata;
									break;
								case 1:
									fieldInfo.mData4 = itemdata;
									break;
								case 2:
									fieldInfo.mData5 = itemdata;
									break;
								case 3:
									fieldInfo.mData6 = itemdata;
									break;
								case 4:
									fieldInfo.mData7 = itemdata;
									break;
							}
							
							itemdata = "";
							nSplitMode++;
						} else
							itemdata += nChar;
					} else {
						itemdata += nChar;
					}
				}
				
				// The text after the last line feed fills the next part. After four or more line
				// feeds it goes to mData7.
				if (bSplitEnter) {
					switch (nSplitMode) {
						case 1:
							fieldInfo.mData4 = itemdata;
							break;
						case 2:
							fieldInfo.mData5 = itemdata;
							break;
						case 3:
							fieldInfo.mData6 = itemdata;
							break;
						default:
							// Example with five line feeds, "a\nb\nc\nd\ne\nf": mData1 "a", mData4
							// "b", mData5 "c", mData6 "d", and mData7 "e" is extended to "e f".
							fieldInfo.mData7 = (nSplitMode == 4) ? itemdata : fieldInfo.mData7 + " " + itemdata;
							break;
					}
				}
				
				// Covers an address with no line feed. Since nSplitMode is reset only for address
				// types, this can be skipped for other types, and the switch then sets mData1
				// itself for each type it keeps.
				if (!bSplitEnter && nSplitMode == 0) {
					fieldInfo.mData1 = itemdata;
				}
				
				// Each kept type takes the next id, a group type and a kind type. The group type
				// drives the row in EfficientAdapter: 1 gets call and SMS buttons, 2, 3 and 4 get
				// one button, and 5 and 7 get none.
				switch (nType) {
				case 5054: //address
				case 5066:
		    		fieldInfo.mID = mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mGroupType = 3;
		    		fieldInfo.mKindType = 401;
		    		// Address rows take their label from entry 1 of the general label array.
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY)[1];
					break;
				case 5055: //work phone
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
	    			// "#" in a number is stored as ","; the call and SMS actions apply the same
	    			// replacement again.
	    			itemdata = itemdata.replace('#', ',');
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 1;
		    		fieldInfo.mKindType = 102;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[2];
					break;
				case 5056: //work fax
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 1;
		    		fieldInfo.mKindType = 103;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[3];
					break;
				case 5057: //pager
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 1;
		    		fieldInfo.mKindType = 105;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[5];
					break;
				case 5058: //mobile phone
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
	    			itemdata = itemdata.replace('#', ',');
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 1;
		    		fieldInfo.mKindType = 101;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[1];
					break;
				case 5059: //email
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 2;
		    		fieldInfo.mKindType = 301;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY)[1];
					break;
				case 5060: //note
					// Marks that the card had its own note, so the standalone build-date note
					// below is not added.
					bEnterNote = true;
		    		fieldInfo.mID = mID++;
	    			fieldInfo.mHaveData = true;
	    			// With the save-date preference on, the build date goes on a new line after
	    			// the note text.
	    			if(PreferenceInfo.getInstance().readIsSaveDate(ViewContactActivity.this)) {
	    				itemdata = itemdata+"\n"+getResources().getString(R.string.build_date)+Global.mBuildDate;
	    			}
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 7;
		    		fieldInfo.mKindType = 600;
		    		fieldInfo.mKindString = "";
					break;
				case 5061: //web site
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 4;
		    		fieldInfo.mKindType = 800;
		    		fieldInfo.mKindString = "";
					break;
				// Stored exactly like type 5055, with the same group, kind and label.
				case 5067: //work phone
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
	    			itemdata = itemdata.replace('#', ',');
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 1;
		    		fieldInfo.mKindType = 102;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY)[2];
					break;
				case 5069: //skype
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 5;
		    		fieldInfo.mKindType = 203;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_IM_LABEL_ARRAY)[3];
					break;
				case 5070: //msn
		    		fieldInfo.mID =  mID++;
	    			fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = itemdata;
		    		fieldInfo.mGroupType = 5;
		    		fieldInfo.mKindType = 201;
		    		fieldInfo.mKindString = getResources().getStringArray(R.array.IDS_EDITOR_IM_LABEL_ARRAY)[1];
					break;		
				default:
					break;
				}
				
				// Every kept field is exported through slot 1 only, so its row shows mData1 or,
				// for an address, the joined parts.
				if (fieldInfo.mHaveData) {
					fieldInfo.mIsExport1 = true;
					fieldInfo.mIsExport2 = false;
					FieldInfoList.getInstance().addSort(fieldInfo);
					fieldInfo.clear();
				}
			}
			
			// A card with no note still gets the build date, as a note of its own, when the
			// preference asks for it.
			if(!bEnterNote) {
				if(PreferenceInfo.getInstance().readIsSaveDate(this)) {
					FieldInfo fieldInfo = new FieldInfo();
					fieldInfo.mID =  mID++;
					fieldInfo.mHaveData = true;
		    		fieldInfo.mData1 = getResources().getString(R.string.build_date)+Global.mBuildDate;
		    		fieldInfo.mGroupType = 7;
		    		fieldInfo.mKindType = 600;
		    		fieldInfo.mKindString = "";
			    	fieldInfo.mIsExport1 = true;
			    	fieldInfo.mIsExport2 = false;
			    	FieldInfoList.getInstance().addSort(fieldInfo);
					fieldInfo.clear();
				}
			}
		}	
		
	}

	/**
	 * Shows mData3 of the first NameInfo; for the name built from type 5051 this is mData2
	 * followed by mData1. The name view is left as it is when the list is empty or the first entry
	 * has no data.
	 */
	private void SetNameLayoutValues() {
		if (NameInfoList.getInstance().size() > 0) {
			NameInfo nameInfo = NameInfoList.getInstance().get(0);
			if (nameInfo != null) {
				if (nameInfo.mHaveData) {
					TextView nameview = (TextView)findViewById(R.id.name);
					nameview.setText(nameInfo.mData3);
				}
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {    
		case 5: // discard confirmation
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.ids_main_title))
			.setIcon(R.drawable.logo)
			.setMessage(getResources().getString(R.string.ids_msg_confirmation_string))
			.setNeutralButton(getResources().getString(R.string.ids_dialog_no_button_label), mExitContactDialogListener)
			.setNegativeButton(getResources().getString(R.string.ids_dialog_cancel_button_label), null)
			.setPositiveButton(getResources().getString(R.string.ids_dialog_yes_button_label), mExportContactDialogListener)
			.setCancelable(false)
			.create();
			return dialog;
			
		default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
    /**
     * Back opens the save dialog instead of finishing. Menu and Search are consumed with no
     * action, and every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean rt = true;  
        switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:
        	showDialog(5);
            break;
            
        case KeyEvent.KEYCODE_MENU:  
            break;
            
        case KeyEvent.KEYCODE_SEARCH:  
            break;   
            
        default:  
            rt = super.onKeyDown(keyCode, event);  
        }  
        
        return rt;  
    }  
	
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
               
            switch (v.getId()) 
            {
            	// Export failures from this button print the stack trace and show the failure
            	// message; the dialog path prints the stack trace.
            	case R.id.btn_export:
            	{
            		try {
						ExportToContact();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ViewContactActivity.this, getResources().getString(R.string.ids_msg_export_failed), Toast.LENGTH_SHORT).show();
					}
            		break;
            	}
            	
            	case R.id.btn_discard:
            	{
            		showDialog(5);
            		break;
            	}
            	            	
            	case R.id.btn_editor:
            	{
            		Utility.startActivity(ViewContactActivity.this, EditContactActivity.class, true);            		
            		break;
            	}
            }             
        }
   };	
			
	/**
	 * Toggles the shared favourite flag and swaps the star image to match; export writes the flag
	 * as RawContacts.STARRED.
	 */
	private View.OnClickListener mImageBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {           
            
        	Global.mFavorites = !Global.mFavorites;
        	if(Global.mFavorites)
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
			else
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));			
        }
   };	
   
   /**
    * Discards the scan. It calls JNISDK.DeleteBinarize, clears the recognised flag and all three
    * lists, then finishes, so the next viewer to be created decodes afresh.
    */
   private DialogInterface.OnClickListener mExitContactDialogListener = new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int button) {
		   JNISDK.DeleteBinarize();
		   
			myListLayout.clearFocus();
			Global.mRecognized = false;
			NameInfoList.getInstance().clear();
			FieldInfoList.getInstance().clear();
			CardInfoList.getInstance().clear();
		   ViewContactActivity.this.finish();
	   }
   };
    
   /**
    * The dialog's Yes button runs the same export as the export button.
    */
   private DialogInterface.OnClickListener mExportContactDialogListener = new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int button) {
		   try {
		   		ExportToContact();
		   } catch (Exception e) {
		   		e.printStackTrace();
		   }
	   }
   };
   
   /**
    * Runs the whole save. It optionally writes the card JPEG, builds and applies the contact
    * batch, and reports the outcome through the activity result and a toast. It then clears the
    * three lists and finishes, whether or not the save worked.
    */
   private void ExportToContact() throws Exception {
	   JNISDK.DeleteBinarize();
	   // Cleared first so that a viewer created later decodes a new card instead of reusing these
	   // lists.
	   Global.mRecognized = false;
	   
	   boolean bSaveJpg;
	   bSaveJpg = PreferenceInfo.getInstance().readIsSaveJpg(this);
	   
	   // Written only when the preference asks for it and Utility.hasStorageCard reports storage;
	   // it needs entry 0 of CardInfoList.
	   if (bSaveJpg && Utility.hasStorageCard(this, true)) {
		   Utility.writeJpgFile(this, CardInfoList.getInstance().get(0).jpegCard);
	   }
	   boolean bSaveLocal = PreferenceInfo.getInstance().readIsSaveLocal(this);
       if(!doExportToContact(bSaveLocal)) {
    	   setResult(RESULT_CANCELED);
	   	   Toast.makeText(this, getResources().getString(R.string.ids_msg_export_failed), Toast.LENGTH_SHORT).show();
       } else {
    	   setResult(RESULT_OK);
    	   String addcontactedmsg = getResources().getString(R.string.ids_msg_export_success) + "\n";
    	   // The success toast lists the target account and category read from preferences, each
    	   // on its own line.
    	   addcontactedmsg += getResources().getString(R.string.ids_viewer_toast_account) + " = " + PreferenceInfo.getInstance().readTargetAccountName(this) + "\n";
    	   addcontactedmsg += getResources().getString(R.string.ids_viewer_toast_group) + " = " + PreferenceInfo.getInstance().readTargetAccountCategory(this);
    	   Toast.makeText(this, addcontactedmsg, Toast.LENGTH_SHORT).show();
       }
       
       // Cleared on both outcomes, so a failed save also loses the recognised data.
       NameInfoList.getInstance().clear();
       FieldInfoList.getInstance().clear();
       CardInfoList.getInstance().clear();
       finish();   
   }
	
	/**
	 * Builds one ContentProviderOperation batch. The RawContacts insert comes first, with its
	 * account chosen by the model number from Utility.getDeviceModel, then the rows added by
	 * NameInfoList and FieldInfoList, then an optional group-membership row. It returns true only
	 * when FieldInfoList.export succeeds and applyBatch throws neither caught exception.
	 */
	private boolean doExportToContact(boolean bLocal) {
	
		boolean bExport = false;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Zero, because the raw-contact insert is added first; later rows refer to it through this
		// back-reference index.
		int rawContactInsertIndex = ops.size();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		builder.withValue(RawContacts.STARRED, Global.mFavorites);
		
		int model = Utility.getDeviceModel(this); 
		if ( model == 1) { // Motorola Defy
			String targetAccountType = PreferenceInfo.getInstance().readTargetAccountType(this);
			String targetAccountName = PreferenceInfo.getInstance().readTargetAccountName(this);
			Account defy_account = Utility.getMotoModelAccount(this, 0);
			// True for a local save, or when the target account type equals the literal compared
			// here.
			boolean bMotoType = (bLocal || targetAccountType.compareTo("com.motorola.blur") == 0) ? true: false;
			if (bMotoType) {
				Long GroupID = Long.valueOf(0);
				
				// A local save goes into Utility account 0 for this model. A non-negative local
				// group id from Utility goes to SYNC1 with the marker in SYNC3, and the id is
				// stored as the category id even when it is negative.
				if(bLocal) { 
		        	builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
		        	builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
		        	
		        	GroupID = Utility.getMotoBlurLocalID(this, targetAccountType);
		    		if(GroupID >= 0) {
		    			builder.withValue(RawContacts.SYNC1, GroupID);
		    			builder.withValue(RawContacts.SYNC3, "blur");	    			
		    		}
		    		
		    		PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, GroupID);
		    		
				} else if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
					
					builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
		        	builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
					
				} else {				
					// Any other type uses Utility account 0 for this model, with the group id from
					// Utility in SYNC1 and "EAS:" plus that id in SYNC3 when it is not negative.
					builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
		        	builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
		        	
		        	GroupID = Utility.getMotoDefyGroupID(this, targetAccountName, targetAccountType);		    		
		    		if(GroupID >= 0) {
		    			builder.withValue(RawContacts.SYNC1, GroupID);		    			
		    			builder.withValue(RawContacts.SYNC3, "EAS:"+GroupID);		    			
		    		}
			
		    		PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, GroupID);
				}			
			} else {
				builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo.getInstance().readTargetAccountType(this));
	        	builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo.getInstance().readTargetAccountName(this));
			}

		} else if( model == 2) { // Motorola Droid
			String targetAccoutnType = PreferenceInfo.getInstance().readTargetAccountType(this);
			String targetAccoutnName = PreferenceInfo.getInstance().readTargetAccountName(this);
		
			// A local save uses Utility account 0 for this model, a com.google target is written
			// directly, and any other type uses account 1 plus an order value in SYNC1 and SYNC3.
			if (bLocal) { 
				Account droid_account = Utility.getMotoModelAccount(this, 0);
				builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
	        	builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);        	
			} else if (targetAccoutnType.compareToIgnoreCase("com.google") == 0) {
				builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccoutnType);
	        	builder.withValue(RawContacts.ACCOUNT_NAME, targetAccoutnName);
			} else {
				Account droid_account = Utility.getMotoModelAccount(this, 1);
				builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
	        	builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);
	        	Long Order = Long.valueOf(0);
	        	// The order is looked up with true first; a result of -1 repeats the lookup with
	        	// false.
	        	Order = Utility.getMotoDroidAccountID(this, targetAccoutnName, targetAccoutnType, true);
	        	if (Order.longValue() == -1) {
	        		Order = Utility.getMotoDroidAccountID(this, targetAccoutnName, targetAccoutnType, false);
	        	}
	    		builder.withValue(RawContacts.SYNC1, Order);
	    		builder.withValue(RawContacts.SYNC3, "EAS:"+Order);
	    		
	    		// The group id looked up for account 1 becomes the stored category id that the
	    		// membership step reads.
	    		Long GroupID = Utility.getMotoDroidGroupID(this, droid_account.name, droid_account.type);
	    		
	    		PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, GroupID);
			}	
			
		} else {
			// Other models leave a local save to Utility.selectLocalType, which fills the builder;
			// otherwise the stored target type and name are used.
			if(bLocal) { 
        		Utility.selectLocalType(this, builder);
    		} else {
	    		builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo.getInstance().readTargetAccountType(this));
	        	builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo.getInstance().readTargetAccountName(this));
    		}
		}
		// Added before any name or field row, so it sits at rawContactInsertIndex.
		ops.add(builder.build());
		
		// Name rows go in before the field rows; the return value of this call is not used.
		NameInfoList.getInstance().export(ops, builder, bLocal, rawContactInsertIndex);		
		try {
			// Only this result decides whether the batch is applied. Either caught exception
			// leaves bExport false, so nothing is written.
			bExport = FieldInfoList.getInstance().export(PreferenceInfo.getInstance().getDefaultUiLang(this), ops, builder, bLocal, rawContactInsertIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		if (bExport) {	
			Long groupID = PreferenceInfo.getInstance().readTargetAccountCategoryID(this);
			// A category id equal to Utility.LOCAL_CATEGORY_INDEX means no group. Any other value
			// adds a GroupMembership row that points at the new raw contact through the back
			// reference.
			if(groupID != Utility.LOCAL_CATEGORY_INDEX) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		    	builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex);
		    	builder.withValue(Data.DATA1, PreferenceInfo.getInstance().readTargetAccountCategoryID(this));
		    	builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);	    
		    	ops.add(builder.build());				
			}
			
			try {
				// All operations go through one applyBatch call. Either caught exception turns the
				// result false, which makes ExportToContact show the failure toast.
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e1) {
				e1.printStackTrace();
				bExport = false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				bExport = false;
			}
		}
		
		return bExport;
	}
	
	/**
	 * Inflates rows for FieldInfoList entries by index; it is a plain helper, not a ListView
	 * adapter. It keeps the activity as its context to resolve strings and to start the call, SMS,
	 * email, browser and map intents.
	 */
	static class EfficientAdapter {
		private LayoutInflater mInflater;
		private Context mContext = null;
		
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		/**
		 * Maps group type and kind type to a row label. Kinds 107 and 208 add mKindString after
		 * the custom label, while 403 and 303 put mKindString before it. Any other combination,
		 * including every group-6 entry, gives an empty string.
		 */
		private String getTitleString(FieldInfo ItemInfo) {
			String titleString = "";
			switch (ItemInfo.mGroupType) {
			case 1: // phone
				switch (ItemInfo.mKindType) {
				case 100:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_home_label);
					break;
				case 102:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_work_label);
					break;
				case 101:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_mobile_label);
					break;
				case 105:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_pager_label);
					break;
				case 103:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_workfax_label);
					break;
				case 104:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_homefax_label);
					break;
				case 106:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_other_label);
					break;
				case 107:
					titleString = mContext.getResources().getString(R.string.ids_viewer_phone_field_custom_label) + ItemInfo.mKindString;
					break;
				}
				break;
			case 3: // address
				switch (ItemInfo.mKindType) {
				case 400:
					titleString = mContext.getResources().getString(R.string.ids_viewer_address_field_home_label);
					break;
				case 401:
					titleString = mContext.getResources().getString(R.string.ids_viewer_address_field_work_label);
					break;
				case 402:
					titleString = mContext.getResources().getString(R.string.ids_viewer_address_field_other_label);
					break;
				case 403:
					titleString = ItemInfo.mKindString + mContext.getResources().getString(R.string.ids_viewer_email_field_custom_label);
					break;
				}
				break;
			case 2: // email
				switch (ItemInfo.mKindType) {
				case 300:
					titleString = mContext.getResources().getString(R.string.ids_viewer_email_field_home_label);
					break;
				case 301:
					titleString = mContext.getResources().getString(R.string.ids_viewer_email_field_work_label);
					break;
				case 302:
					titleString = mContext.getResources().getString(R.string.ids_viewer_email_field_other_label);
					break;
				case 303:
					titleString = ItemInfo.mKindString + mContext.getResources().getString(R.string.ids_viewer_email_field_custom_label);
					break;
				}
				break;
			case 5: // instant messenger
				switch (ItemInfo.mKindType) {
				case 200:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_aim_label);
					break;
				case 201:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_msn_label);
					break;
				case 202:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_yahoo_label);
					break;
				case 203:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_skype_label);
					break;
				case 204:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_qq_label);
					break;
				case 205:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_gtalk_label);
					break;
				case 206:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_icq_label);
					break;
				case 207:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_jabber_label);
					break;
				case 208:
					titleString = mContext.getResources().getString(R.string.ids_viewer_im_field_custom_label) + ItemInfo.mKindString;
					break;
				}
				break;
			case 7: // notes
				if (ItemInfo.mKindType == 600) {
					titleString = mContext.getResources().getString(R.string.ids_viewer_other_field_notes_label);
				}
				break;
			case 4: // website
				if (ItemInfo.mKindType == 800) {
					titleString = mContext.getResources().getString(R.string.ids_viewer_other_field_website_label);
				}
				break;
			case 8: // nickname
				if (ItemInfo.mKindType == 700) {
					titleString = mContext.getResources().getString(R.string.ids_viewer_other_field_nickname_label);
				}
				break;				
			}
			
			return titleString;
		}
		
		/**
		 * Header that opens the action section; it is built fresh on each call, so each use has
		 * its own view.
		 */
		public LinearLayout getActionGroupView() {
			//  header
			LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.viewer_actiongroup_separator, null); 
			convertView.setBackgroundResource(R.color.viewer_entry_background_color);
			TextView title = (TextView)convertView.findViewById(R.id.separator_title);
			String titleString = mContext.getResources().getString(R.string.ids_viewer_group_action_info_label);
			title.setText(titleString);
			return convertView;
		}

		public LinearLayout getOtherGroupView() {
			//  header
			LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.viewer_othergroup_separator, null); 
			convertView.setBackgroundResource(R.color.viewer_entry_background_color);
			TextView title = (TextView)convertView.findViewById(R.id.separator_other);
			String titleString = mContext.getResources().getString(R.string.ids_viewer_group_title_info_label);
			title.setText(titleString);
			return convertView;
		}
		
		/**
		 * Closing view for a section; it has no text, only the entry background.
		 */
		public LinearLayout getEndGroupView() {
			LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.viewer_endgroup_separator, null); 
			convertView.setBackgroundResource(R.color.viewer_entry_background_color);
			return convertView;
		}
		
		/**
		 * Group types 1 to 4 are the action fields, whose rows carry buttons and open the first
		 * section.
		 */
		public boolean isActionGroup(int position) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(position);
			return (ItemInfo.mGroupType == 1) || 
						(ItemInfo.mGroupType == 2) ||
						(ItemInfo.mGroupType == 4) || 
						(ItemInfo.mGroupType == 3); 
		}
		
		/**
		 * A field counts as exported when any of its three slots is flagged.
		 */
		public boolean isItemExport(int position) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(position);
			return ItemInfo.mIsExport1 || ItemInfo.mIsExport2 || ItemInfo.mIsExport3; 
		}
		
		public boolean isOrganizationGroup(int position) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(position);
			return (ItemInfo.mGroupType == 6); 
		}
		
		public LinearLayout getItemOtherView() {
			LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.viewer_item_other, null); 
			convertView.setBackgroundResource(R.color.viewer_otheritem_color);
			return convertView;
		}
		
		/**
		 * Divider placed between two consecutive rows of the same section.
		 */
		public LinearLayout getItemSeparatorView() {
			LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.viewer_item_separator, null);
			return convertView;
		}

		/**
		 * Appends a part after a single space and skips empty parts, so no doubled spaces appear.
		 * Example: ("1 Main St", "") stays "1 Main St", and ("1 Main St", "Town") gives "1 Main St
		 * Town".
		 */
		private String appendEngAddr(String addr, String splitaddr) {
			String appendAddr = addr;
			if (splitaddr.length() > 0) {
				if (addr.length() != 0)
					appendAddr += " ";
				appendAddr += splitaddr;
			}
			return appendAddr;
		}
		
		/**
		 * Inflates one row for the entry at position, or returns null when none of its slots is
		 * exported. For group 6, times picks the slot: 1 shows mData1 with the company label, 2
		 * and 3 show mData2 and mData3 with the position label. It also returns null when the
		 * chosen slot is not exported. The ViewHolder is kept as the row tag so callers can change
		 * the text later.
		 */
		public View getView(int position, int times) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(position);
			View convertView = null;
			if (ItemInfo.mIsExport1 || 	ItemInfo.mIsExport2 || ItemInfo.mIsExport3) {				
				if (ItemInfo.mGroupType == 1) {
					//  items
					convertView = mInflater.inflate(R.layout.viewer_item_2action, null);
				} else if (ItemInfo.mGroupType == 2 || 
						   ItemInfo.mGroupType == 4 ||
						   ItemInfo.mGroupType == 3) {
				   //  items
				   convertView = mInflater.inflate(R.layout.viewer_item_1action, null);			
				} else {
					//  items
					convertView = mInflater.inflate(R.layout.viewer_item, null);										
				}
				
				ViewHolder holder = new ViewHolder();		
				holder.field_title = (TextView) convertView.findViewById(R.id.field_title);
				holder.field_context = (TextView) convertView.findViewById(R.id.field_context);
				if (ItemInfo.mGroupType == 1) {
					holder.actionbtn1 = (ImageButton) convertView.findViewById(R.id.actionbtn1);
					holder.actionbtn2 = (ImageButton) convertView.findViewById(R.id.actionbtn2);
				} else if (ItemInfo.mGroupType == 2 ||
						   ItemInfo.mGroupType == 3 ||
						   ItemInfo.mGroupType == 4) {
					holder.actionbtn2 = (ImageButton) convertView.findViewById(R.id.actionbtn2);
				}				
				
				if (ItemInfo.mGroupType == 6) {
					if (times == 1 && ItemInfo.mIsExport1) {
						String title = mContext.getResources().getString(R.string.ids_viewer_org_field_company_label);
						holder.field_title.setText(title);	
						holder.field_context.setText(ItemInfo.mData1);
					} else 	if (times == 2 && ItemInfo.mIsExport2){
						String title = mContext.getResources().getString(R.string.ids_viewer_org_field_position_label);
						holder.field_title.setText(title);
						holder.field_context.setText(ItemInfo.mData2);						
					} else if (times == 3 && ItemInfo.mIsExport3) {
						String title = mContext.getResources().getString(R.string.ids_viewer_org_field_position_label);
						holder.field_title.setText(title);						
						holder.field_context.setText(ItemInfo.mData3);
					} else {
						return null;
					}
				} else {
					holder.field_title.setText(getTitleString(ItemInfo));
					// The address text depends on recogLang of card 0. For 0, 2 and 16 the parts
					// are joined without spaces from mData7 down to mData1. For 15 a fixed prefix
					// character comes first, then mData6, a space, mData7, and the rest down to
					// mData1. For 3 the parts go in slot order with spaces. Any other value puts
					// mData6 right after mData1.
					if (ItemInfo.mGroupType == 3) {
						CardInfo cardInfo = CardInfoList.getInstance().get(0);
						String addr = "";
						
						if (cardInfo.recogLang != 0 && cardInfo.recogLang != 2 && cardInfo.recogLang != 16) {
							if (cardInfo.recogLang == 15) {
								addr = "\u3012" + ItemInfo.mData6 + " " + ItemInfo.mData7 + ItemInfo.mData5 + ItemInfo.mData4 + ItemInfo.mData3 + ItemInfo.mData2 + ItemInfo.mData1;
							} else if (cardInfo.recogLang == 3) {
								addr = appendEngAddr(addr, ItemInfo.mData1);
								addr = appendEngAddr(addr, ItemInfo.mData2);
								addr = appendEngAddr(addr, ItemInfo.mData3);
								addr = appendEngAddr(addr, ItemInfo.mData4);
								addr = appendEngAddr(addr, ItemInfo.mData5);
								addr = appendEngAddr(addr, ItemInfo.mData6);
								addr = appendEngAddr(addr, ItemInfo.mData7);
							} else {
								addr = appendEngAddr(addr, ItemInfo.mData1);
								addr = appendEngAddr(addr, ItemInfo.mData6);
								addr = appendEngAddr(addr, ItemInfo.mData2);
								addr = appendEngAddr(addr, ItemInfo.mData3);
								addr = appendEngAddr(addr, ItemInfo.mData4);
								addr = appendEngAddr(addr, ItemInfo.mData5);
								addr = appendEngAddr(addr, ItemInfo.mData7);
							}
						} else {
							addr = ItemInfo.mData7 + ItemInfo.mData6 + ItemInfo.mData5 + ItemInfo.mData4 + ItemInfo.mData3 + ItemInfo.mData2 + ItemInfo.mData1;						
						}
						
						holder.field_context.setText(addr);
					} else {
						holder.field_context.setText(ItemInfo.mData1);
					}
				}
				
				// Group 1 gets call and SMS buttons, while groups 2, 4 and 3 get one button each,
				// for email, web page and map.
				if (ItemInfo.mGroupType == 1) {
					holder.actionbtn1.setVisibility(View.VISIBLE);
					holder.actionbtn1.setImageResource(R.drawable.action_dial);
					holder.actionbtn1.setBackgroundResource(R.drawable.viewer_action_bg_normal);
					holder.actionbtn1.setOnTouchListener(this.mImageViewCallTouchListener);
					holder.actionbtn1.setOnKeyListener(mImageViewCallKeyListener);
					holder.actionbtn1.setOnFocusChangeListener(mImageViewFocusListener);
					// The button id carries the row's list index plus one: position 0 becomes id
					// 1, and the Do*Action methods read it back with getId()-1.
					holder.actionbtn1.setId(position+1);
					
					holder.actionbtn2.setVisibility(View.VISIBLE);
					holder.actionbtn2.setImageResource(R.drawable.action_sms);
					holder.actionbtn2.setBackgroundResource(R.drawable.viewer_action_bg_normal);
					holder.actionbtn2.setOnTouchListener(this.mImageViewSmsTouchListener);
					holder.actionbtn2.setOnKeyListener(mImageViewSmsKeyListener);
					holder.actionbtn2.setOnFocusChangeListener(mImageViewFocusListener);
					holder.actionbtn2.setId(position+1);
				} else if (ItemInfo.mGroupType == 2) { 
					holder.actionbtn2.setVisibility(View.VISIBLE);
					holder.actionbtn2.setImageResource(R.drawable.action_email);
					holder.actionbtn2.setBackgroundResource(R.drawable.viewer_action_bg_normal);
					holder.actionbtn2.setOnTouchListener(this.mImageViewEmailTouchListener);
					holder.actionbtn2.setOnKeyListener(mImageViewEmailKeyListener);
					holder.actionbtn2.setOnFocusChangeListener(mImageViewFocusListener);
					holder.actionbtn2.setId(position+1);
				} else if (ItemInfo.mGroupType == 4) {
					holder.actionbtn2.setVisibility(View.VISIBLE);
					holder.actionbtn2.setImageResource(R.drawable.action_url);
					holder.actionbtn2.setBackgroundResource(R.drawable.viewer_action_bg_normal);
					holder.actionbtn2.setOnTouchListener(this.mImageViewWebsiteTouchListener);
					holder.actionbtn2.setOnKeyListener(mImageViewWebsiteKeyListener);
					holder.actionbtn2.setOnFocusChangeListener(mImageViewFocusListener);
					holder.actionbtn2.setId(position+1);
				} else if (ItemInfo.mGroupType == 3) {
					holder.actionbtn2.setVisibility(View.VISIBLE);
					holder.actionbtn2.setImageResource(R.drawable.action_map);
					holder.actionbtn2.setBackgroundResource(R.drawable.viewer_action_bg_normal);
					holder.actionbtn2.setOnTouchListener(this.mImageViewAddressTouchListener);
					holder.actionbtn2.setOnKeyListener(mImageViewAddressKeyListener);
					holder.actionbtn2.setOnFocusChangeListener(mImageViewFocusListener);
					holder.actionbtn2.setId(position+1);
				}
	
				convertView.setTag(holder);
				convertView.setBackgroundResource(R.drawable.viewer_background);
			} 
			
			return convertView;
		}
		
		/**
		 * Swaps the button to its focus background and back, for D-pad navigation.
		 */
		final private View.OnFocusChangeListener mImageViewFocusListener = new View.OnFocusChangeListener() {
	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DoSwitchBackground(v, hasFocus);
			}
		};
		
		/**
		 * Shows the pressed background on down, then restores it and dials on up. Returning true
		 * consumes every touch, so no click event follows.
		 */
		final private View.OnTouchListener mImageViewCallTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DoDownUpSwitchBackground(v, true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					DoDownUpSwitchBackground(v, false);
					DoCallAction(v);
				}
				return true;
			}
		};
		
		/**
		 * Enter or D-pad centre mirrors the touch: down shows the pressed state, up restores it
		 * and dials. Other keys return false so focus navigation keeps working.
		 */
		final private View.OnKeyListener mImageViewCallKeyListener = new View.OnKeyListener() {
	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, true);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, false);
						DoCallAction(v);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				}
				
				return false;
			}  
		};
		
		/**
		 * Same press-and-release pattern as the call button, ending in the SMS action.
		 */
		final private View.OnTouchListener mImageViewSmsTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DoDownUpSwitchBackground(v, true);				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					DoDownUpSwitchBackground(v, false);
					DoSmsAction(v);
				}
				return true;
			}
		};
		
		/**
		 * Key version of the SMS button, handling only Enter and D-pad centre.
		 */
		final private View.OnKeyListener mImageViewSmsKeyListener = new View.OnKeyListener() {
	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, true);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, false);						
						DoSmsAction(v);
						
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;					}
				}
				
				return false;
			}  
		};
		
		/**
		 * Same press-and-release pattern, ending in the email action.
		 */
		final private View.OnTouchListener mImageViewEmailTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DoDownUpSwitchBackground(v, true);				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					DoDownUpSwitchBackground(v, false);
					DoEmailAction(v);
				}
				return true;
			}
		};
		
		/**
		 * Key version of the email button, handling only Enter and D-pad centre.
		 */
		final private View.OnKeyListener mImageViewEmailKeyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, true);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, false);						
						DoEmailAction(v);
						
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;					
					}
				}
				
				return false;
			}  
		};

		/**
		 * Same press-and-release pattern, ending in opening the web page.
		 */
		final private View.OnTouchListener mImageViewWebsiteTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DoDownUpSwitchBackground(v, true);
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					DoDownUpSwitchBackground(v, false);
					DoWebsiteAction(v);
				}
				return true;
			}
		};
		
		/**
		 * Key version of the web button, handling only Enter and D-pad centre.
		 */
		final private View.OnKeyListener mImageViewWebsiteKeyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {						
						DoDownUpSwitchBackground(v, true);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, false);						
						DoWebsiteAction(v);
						
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;					
					}
				}
				
				return false;
			}  
		};

		/**
		 * Same press-and-release pattern, ending in the map lookup.
		 */
		final private View.OnTouchListener mImageViewAddressTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DoDownUpSwitchBackground(v, true);				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					DoDownUpSwitchBackground(v, false);
					DoGmapAction(v);
				}
				return true;
			}
		};
		
		/**
		 * Key version of the map button, handling only Enter and D-pad centre.
		 */
		final private View.OnKeyListener mImageViewAddressKeyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, true);
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						DoDownUpSwitchBackground(v, false);						
						DoGmapAction(v);
						
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
							return true;					}
				}
				
				return false;
			}  
		};
		
		final void DoSwitchBackground(View v, boolean hasFocus) {
			if (hasFocus) 
				v.setBackgroundResource(R.drawable.viewer_action_bg_focus);
			else
				v.setBackgroundResource(R.drawable.viewer_action_bg_normal);
		}
	
		/**
		 * A release always goes back to the normal background, even while the button still has
		 * focus.
		 */
		final void DoDownUpSwitchBackground(View v, boolean hasDown) {
			if (hasDown) 
				v.setBackgroundResource(R.drawable.viewer_action_bg_down);
			else
				v.setBackgroundResource(R.drawable.viewer_action_bg_normal);
		}
		
		/**
		 * ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
		 * permission; "#" becomes "," in the tel URI.
		 */
		final void DoCallAction(View v) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(v.getId()-1);
			if (ItemInfo != null) {
				String number = "tel:" + (ItemInfo.mData1.toString()).replace('#', ',');
            	Intent actionIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
            	if (actionIntent != null)
            		mContext.startActivity(actionIntent);
			}
		}
		
		/**
		 * Opens a message to the stored number through an smsto URI, with the same "#" to ","
		 * replacement.
		 */
		final void DoSmsAction(View v) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(v.getId()-1);
			if (ItemInfo != null) {
				String number = "smsto:" + (ItemInfo.mData1.toString()).replace('#', ',');
            	Intent actionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(number));
            	if (actionIntent != null) {
            		mContext.startActivity(actionIntent);
            	}
			}
		}
		
		/**
		 * Opens a mail composer addressed to mData1 through a mailto URI.
		 */
		final void DoEmailAction(View v) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(v.getId()-1);
			if (ItemInfo != null) {
				String emailaddr = "mailto:";
				emailaddr += ItemInfo.mData1.toString();
				Intent actionIntent = new Intent(Intent.ACTION_SENDTO,  Uri.parse(emailaddr));
            	if (actionIntent != null) {
            		mContext.startActivity(actionIntent);
            	}
			}
		}
		
		final void DoWebsiteAction(View v) {
			FieldInfo ItemInfo = FieldInfoList.getInstance().get(v.getId()-1);
			if (ItemInfo != null) {
				String website = ItemInfo.mData1.toString();
				Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website.contains("://") ? website : "http://" + website));
            	if (actionIntent != null) {
            		mContext.startActivity(actionIntent);
            	}
			}
		}

		/**
		 * Runs only when the list of installed applications contains the maps package named below;
		 * otherwise it shows a failure toast. A query is built from the address parts by recogLang
		 * and sent as geo:0,0?q= with the text encoded by Uri.encode.
		 */
		final void DoGmapAction(View v) {
			boolean bFound = false;
			PackageManager pm = mContext.getPackageManager();
			int size = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES).size();
			int i = 0;
			for ( ; i < size; i++) {
				ApplicationInfo appinfo = (pm.getInstalledApplications(PackageManager.GET_ACTIVITIES)).get(i);
				if (appinfo.packageName.compareTo("com.google.android.apps.maps") == 0) {
					bFound = true;
					break;
				}
			}
			if (bFound) {
				int tpos, precode, aftercode;
		    	FieldInfo ItemInfo = FieldInfoList.getInstance().get(v.getId()-1);
		    	CardInfo CardInfo1 = CardInfoList.getInstance().get(0);
		    	if (ItemInfo != null) {
		    		String addr = "";
		    		// Here 15 is grouped with 0, 2 and 16, unlike in getView's display order.
		    		if (CardInfo1.recogLang != 0 && CardInfo1.recogLang != 2 && CardInfo1.recogLang != 15 && CardInfo1.recogLang != 16) {
		    			if (CardInfo1.recogLang == 3) {
		    				boolean bSplit = false;
		    				// For recogLang 3, an "MS " token that has text before it, no letter
		    				// right before it and a digit right after it splits mData1. Example:
		    				// in "12 MS 3" the token is at 3, the char before is a space and the
		    				// one after is "3", so the query keeps "12 " and then mData2 through
		    				// mData7.
		    				tpos = ItemInfo.mData1.indexOf("MS ");
		    				if (tpos > 0) {
		    					aftercode = ItemInfo.mData1.charAt(tpos+3);
		    					precode = ItemInfo.mData1.charAt(tpos-1);
		    					if (((precode >= 'A' && precode <= 'Z') || (precode >= 'a' && precode <= 'z') || (aftercode < '0' || aftercode > '9')) == false) {
		    						bSplit = true;
		    						addr = ItemInfo.mData1.substring(0, tpos)+ ItemInfo.mData2 + " " + ItemInfo.mData3 + " " + ItemInfo.mData4 + " " + ItemInfo.mData5 + " " + ItemInfo.mData6 + " " + ItemInfo.mData7;
		    					}
		    				}
		    				// A matching "MS PS" token followed by a digit replaces that choice:
		    				// the query keeps mData1 before the token plus mData4 to mData7.
		    				tpos = ItemInfo.mData1.indexOf("MS PS");
		    				if (tpos > 0 && tpos + 5 < ItemInfo.mData1.length()) {
		    					aftercode = ItemInfo.mData1.charAt(tpos+5);
		    					precode = ItemInfo.mData1.charAt(tpos-1);
		    					if (((precode >= 'A' && precode <= 'Z') || (precode >= 'a' && precode <= 'z') || (aftercode < '0' || aftercode > '9')) == false) {
		    						bSplit = true;
		    						addr = ItemInfo.mData1.substring(0, tpos)+" "+ ItemInfo.mData4 + " " + ItemInfo.mData5 + " " + ItemInfo.mData6 + " " + ItemInfo.mData7;
		    					}
		    				}
		    				// With no split, the query is mData1 followed by mData4 to mData7,
		    				// separated by spaces.
		    				if (bSplit == false) {
		    					addr = ItemInfo.mData1+" "+ ItemInfo.mData4 + " " + ItemInfo.mData5 + " " + ItemInfo.mData6 + " " + ItemInfo.mData7;
		    				}
		    			} else {
		    				// Other languages put mData6 second, right after mData1.
		    				addr = ItemInfo.mData1+" "+ ItemInfo.mData6 + " " + ItemInfo.mData4 + " " + ItemInfo.mData5 + " " + ItemInfo.mData7;
		    			}
		    		} else {	    			
		    			// For recogLang 0 and 2 one character is searched from the end of mData1.
		    			// When a digit comes right before it, mData1 is cut just after that
		    			// character; otherwise mData1 is used whole. The parts go mData7, mData5,
		    			// mData4, mData1 without spaces, and for 15 and 16 tpos stays -1, so
		    			// mData1 stays whole.
		    			tpos = -1;
		    			// street number suffix character
		    			if (CardInfo1.recogLang == 0)
		    				tpos = ItemInfo.mData1.lastIndexOf(34399);
		    			else if (CardInfo1.recogLang == 2)
		    				tpos = ItemInfo.mData1.lastIndexOf(21495);
		    			if (tpos > 0) {
		    				precode = ItemInfo.mData1.charAt(tpos-1);
		    				if ((precode >= '0' && precode <= '9')) {
		    					addr = ItemInfo.mData7 + ItemInfo.mData5 + ItemInfo.mData4 + ItemInfo.mData1.substring(0, tpos+1);
		    				} else {
		    					addr = ItemInfo.mData7 + ItemInfo.mData5 + ItemInfo.mData4 + ItemInfo.mData1;
		    				}
		    					
		    			} 
		    			else {
		    				addr = ItemInfo.mData7 + ItemInfo.mData5 + ItemInfo.mData4 + ItemInfo.mData1; 
		    			}  			
		    		}
		    		Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(addr)));
		    		if (actionIntent != null) {
		    			mContext.startActivity(actionIntent);
		    		}
		    	}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.ids_msg_gmap_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Row view references filled in getView and stored as the row tag; InitControlVariable reads
	 * field_context through it to merge the third organisation slot into the position row.
	 */
	static class ViewHolder {
		TextView field_title;
		TextView field_context;
		ImageView actionbtn1;
		ImageView actionbtn2;
	}
}
