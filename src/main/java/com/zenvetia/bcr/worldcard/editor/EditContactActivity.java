/*
 * Lets the user review and correct the name and contact fields recognized from a business card,
 * then writes them as one new contact into the platform contacts provider. The shared singletons
 * NameInfoList, FieldInfoList and CardInfoList hold the data. The per-kind EditEntry lists are
 * only a view of that data: LoadLayoutData rebuilds them from the store and SaveLayoutData writes
 * the widgets back into it. Any step that replaces the layout (name or address expansion, adding a
 * row, rotation) calls SaveLayoutData first, then clears and reloads the entries and calls
 * buildViews; without that order, typed text is lost. Focusing a field asks the native SDK to cut
 * the card region stored with that field and shows it in a strip above the form. Back, area
 * recognition and export each save first; export then builds one batch of provider operations and
 * clears the shared lists before finishing.
 */
package com.zenvetia.bcr.worldcard.editor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.camera.CameraActivity;
import com.zenvetia.bcr.worldcard.imageview.AreaRecogImageActivity;
import com.zenvetia.bcr.worldcard.imageview.ClipImageActivity;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.FieldInfo;
import com.zenvetia.bcr.worldcard.model.FieldInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.NameInfo;
import com.zenvetia.bcr.worldcard.model.NameInfoList;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.bcr.worldcard.viewer.ViewContactActivity;
import com.zenvetia.utility.BitmapUtility;
import com.zenvetia.utility.Utility;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

 /**
  * Implements OnAccountsUpdateListener so that account changes refresh the target-account button
  * text; onDestroy removes the listener from AccountManager again.
  */
 public class EditContactActivity extends Activity  implements OnAccountsUpdateListener {

    /**
     * Request code for ClipImageActivity. Every photo flow (camera, gallery, or a crop of the
     * card) ends here, and onActivityResult decodes the "data" byte array that the clipper
     * returns.
     */
    private static final int RETURN_WITH_DATA = 3000;
    /**
     * Request code for CameraActivity in head-picture mode; an OK result with extras opens the
     * clipper with Global.mFromCard set to 0.
     */
    private static final int CAMERA_PICKED_WITH_DATA = 3020;
    /**
     * Request code for the platform image picker; an OK result is loaded as a JPEG and then passed
     * to the clipper with Global.mFromCard set to 2.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    
    /**
     * 主要区域布局
     */
    private LinearLayout mItemsLayout;
    
    /**
     * Set in SwitchLayout after setContentView; buildViews, buildViewsForSection and
     * buildViewForEntry inflate every row through it.
     */
    private LayoutInflater mInflater;
    
    /**
     * Shows the contact photo; SwitchLayout and buildEntriesForInsert fill it from
     * FieldInfoList.getBitmap(), and clicks open photo dialog 2 or 3.
     */
    private ImageView mPhotoImageView;
    
    /**
     * Prefix, middle and suffix views exist only in the expanded name layout, so they are read or
     * written only while mbNameMore is true; at other times they are null or belong to a discarded
     * layout.
     */
    private EditText mNamePrefixView = null;
    private EditText mNameGivenView = null;
    private EditText mNameMiddleView = null;
    private EditText mNameFamilyView = null;
    private EditText mNameSuffixView = null;
    private TextView mNamePhoneticGivenView = null;
    private TextView mNamePhoneticFamilyView = null;
    
    private ImageButton mNameMoreView;
    /**
     * Found again on each updateAccountAdapter call because SwitchLayout may have replaced the
     * layout; the category dialog also rewrites its text directly when a group is picked.
     */
    private Button mAccountSpinner = null;
    
    /**
     * Kept so that a second tap on a label button does not open another picker while one is still
     * showing.
     */
    private Dialog mLabelDialog = null;
    
    /**
     * Chooses between the collapsed and expanded name layout in SwitchLayout and controls whether
     * the extra name parts are saved and loaded.
     */
    private boolean mbNameMore = false;
    /**
     * True only during an address expand or collapse tap, so that SaveLayoutData keeps a
     * still-empty address row instead of removing it; the postal pass resets it to false.
     */
    private boolean mbAddrExpandStatus = false;
    /**
     * Tells the phonetic dialogs whether the picked reading goes to the given name (mData7) or to
     * the family name (mData9).
     */
    private boolean mPhoneticGivenMode = false;
    
    /**
     * 字段编号
     * 每一条件字段的编号都不一样，主要用于键值回传和识别
     */
    private int mID = 0;
    /**
     * Index of the account group kept open in the category dialog; the group-expand listener
     * collapses this group before it records the new one.
     */
    private int mExpandID = 0;
    
    private LinearLayout mFieldImageLayout;
    
    private int mMinHeightCollapse = 10;
    /**
     * Height in pixels of the field-image strip and of the scaled clip. SwitchLayout recomputes it
     * from the display height, so the 40 applies only until the first layout is built.
     */
    private int mMinHeightExpand = 40;
    
    /**
     * 每一条名片资料的基础数据类
     */
    private CardInfo mCardInfo = null;

    /**
     * Receives the clipped card region of the focused field, or a blank bitmap of its own size
     * when the field has no region.
     */
    private ImageView mFieldImage = null;
    /**
     * 字段编辑框对应的名片切割图片
     */
    private Bitmap mFieldBitmap = null;
    /**
     * Card coordinates of the focused field. All four set to -1 means no region; onCreate and
     * onConfigurationChanged reset it to that.
     */
    private Rect mFieldRect = new Rect();
    /**
     * 姓名读音候选列表
     */
    private ArrayList<String> mPhoneticName = null;
    
    private static final boolean HAVE_NAME_MORE = true;
    private static final boolean HAVE_ADDR_MORE = true;
    private static final boolean HAVE_NICKNAME = true;
    private static final boolean HAVE_EMAIL_LABEL = true;
    
    /**
     * Copy of the stored name, including its card rectangle; LoadLayoutData fills it, and the name
     * focus listener and buildViews' default branch read the rectangle from it.
     */
    private NameInfo mNameInfo = new NameInfo();
    /**
     * After updatePhonetic runs, holds the NameInfo that came from NameInfoList entry 0, or a new
     * one that was added there; the phonetic dialogs write readings into mData7 and mData9 of this
     * object.
     */
    private NameInfo mPhoneticNameInfo = new NameInfo();
    
    /**
     * Photo bitmap owned by this activity; it is recycled before being replaced and in onDestroy.
     */
    private Bitmap mPhoto;
    
    /**
     * Kind codes shared by EditEntry.kind, FieldInfo.mGroupType and Global.mFocusType. For
     * example, an email row has kind 2, is stored with group type 2 and is refocused when
     * mFocusType is 2.
     */
    static final int CONTACTS_KIND_NAME = 0;
    static final int CONTACTS_KIND_PHONE = 1;
    static final int CONTACTS_KIND_EMAIL = 2;
    static final int CONTACTS_KIND_POSTAL = 3;
    static final int CONTACTS_KIND_WEBSITE = 4;
    static final int CONTACTS_KIND_IM = 5;
    static final int CONTACTS_KIND_ORGANIZATION = 6;
    static final int CONTACTS_KIND_NOTES = 7;
    static final int CONTACTS_KIND_NICKNAME = 8;
    
    /**
     * Choices for EditEntry.keyListener, which buildViewForEntry maps to a TextKeyListener
     * capitalization mode or to the dialer listener with phone-number formatting.
     */
    static final int INPUT_TEXT = 1;
    static final int INPUT_TEXT_WORDS = 2;
    static final int INPUT_TEXT_SENTENCES = 3;
    static final int INPUT_DIALER = 4;
    
    /**
     * 几大类字段链表
     */
    private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mPostalEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mWebsiteEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mOrgEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mNotesEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mNicknameEntries = new ArrayList<EditEntry>();
    /**
     * 字段集合
     */
    private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
    
    /**
     * 各个账户列表
     */
    private ArrayList<String> mAccountNameList = null;
    /**
     * Parallel lists filled by CreateCategoryDLG: index i of all four describes one account, its
     * type, its group names and its group IDs, and the dialog's child clicks index them with the
     * same account and group positions.
     */
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
    
    /**
     * 提供分类目录的文本列表
     */
    private ExpandableListAdapter mAdapter = null;
    /**
     * 分类目录列表显示
     */
    private ExpandableListView mExpandList = null;
    
    /**
     * 定义参数的主界面的所产生的所有按钮类型
     */
    public static final int MENU_ITEM_BACK = Menu.FIRST;
    /**
     * Menu ids double as the order values in onCreateOptionsMenu, so the items appear as back,
     * area recognition, export.
     */
    public static final int MENU_ITEM_AREA_RECOG = Menu.FIRST + 1;
    public static final int MENU_ITEM_EXPORT = Menu.FIRST + 2;
    
    /**
     * Positive button of dialog 1. Export exceptions are caught here and discarded, so the dialog
     * callback returns normally.
     */
    private DialogInterface.OnClickListener mExportContactDialogListener =
	    new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	try {
				ExportToContact();
			} catch (RemoteException e) {
			} catch (OperationApplicationException e) {
			}
	    }
	};
	
	/**
	 * Neutral button of dialog 1: it drops every edit and the shared card data without saving,
	 * then finishes.
	 */
	private DialogInterface.OnClickListener mExitContactDialogListener =
	    new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	doRevertAction();
	    }
	};
    
    /**
     * Shared by the label buttons, the export toggles of every row, the photo, the field image and
     * the three bottom buttons; the view id picks the action.
     */
    private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
        	// Non-row views such as the photo or the bottom buttons yield null here, so each case
        	// that needs a row checks for null first.
        	EditEntry entry = findEntryForView(v);
        
            switch (v.getId()) {
                case R.id.label: {
                	if (entry != null ) {
                		// Opens a new picker only when none is showing, so quick double taps give
                		// one dialog.
                		if (mLabelDialog == null || mLabelDialog.isShowing()== false) {
	                		// The index the user taps in this array is turned into a type code by
	                		// getTypeFromLabelPosition inside LabelPickedListener.
	                		String[] labels = getLabelsForKind(entry.kind);
	                        LabelPickedListener listener = new LabelPickedListener(entry, labels);
	                        mLabelDialog = new AlertDialog.Builder(EditContactActivity.this)
		                        .setItems(labels, listener)
		                        .setTitle(getResources()
	                        .getString(R.string.ids_editor_dialog_select_title))
		                        .show();
                		}
                	}
                    break;
                }
                case R.id.delete: {
                	if (entry != null ) {
                		ImageButton delete = (ImageButton)entry.view.findViewById(R.id.delete);
                		if (delete != null) {
                			// Pulls the live text into data1 first so that the empty check sees
                			// what the user has typed, not the value the row was built with.
                			entry.data1 = entry.getData1();
	                		// A row with text flips its export flag; an empty row always ends
	                		// unchecked. For example, tapping the toggle of a blank phone row
	                		// leaves it off, and SaveLayoutData copies isChecked into mIsExport1.
	                		if (entry.data1.length() > 0) {
	                			entry.isChecked = !entry.isChecked;
	                		} else {
	                			entry.isChecked = false;
	                		}
                			
                			if (entry.isChecked == true) {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
                			} else {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
                			}
                		}
                	}
                    break;
                }
                // Second and third toggles exist only in the organization layout; they drive
                // isChecked2 and isChecked3, which SaveLayoutData copies into mIsExport2 and
                // mIsExport3.
                case R.id.delete2: {
                	if (entry != null ) {
                		ImageButton delete = (ImageButton)entry.view.findViewById(R.id.delete2);
                		if (delete != null) {
                			entry.data2 = entry.getData2();
	                		if (entry.data2.length() > 0) {
	                			entry.isChecked2 = !entry.isChecked2;
	                		} else {
	                			entry.isChecked2 = false;
	                		}
                			
                			if (entry.isChecked2 == true) {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
                			} else {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
                			}
                		}
                	}
                    break;
                }
                case R.id.delete3: {
                	if (entry != null ) {
                		ImageButton delete = (ImageButton)entry.view.findViewById(R.id.delete3);
                		if (delete != null) {
                			entry.data3 = entry.getData3();
                			if (entry.data3.length() > 0) {
                				entry.isChecked3 = !entry.isChecked3;
	                		} else {
	                			entry.isChecked3 = false;
	                		}
                			
                			if (entry.isChecked3 == true) {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
                			} else {
                				delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
                			}
                		}
                	}
                    break;
                }
                case R.id.photoImage: {
                	// 已设头像时显示含删除项的对话框
                	if (Global.mHaveSetPhoto ==true) {
                		// Dialog 3 offers a fourth item that restores the default photo; dialog 2
                		// (below) omits it because no photo has been set.
                		showDialog(3);
                	} else {
                		showDialog(2);
                	}
                    break;
                }
                // Same as the hardware back key: save, then return to the viewer.
                case R.id.btn_back: {
                    doBackAction();
                    break;
                }
                case R.id.btn_area_recog: {
                    doAreaRecog();
                    break;
                }
                case R.id.btn_export: {
                	// Any exception from the export is caught and dropped here, so the click
                	// handler always returns.
                	try {
						ExportToContact();
					} catch (Exception e) {
					}
                    break;
                }
            }
        }
    };
    
    /**
     * Climbs from the clicked or focused widget up through its parents until it reaches a view
     * whose tag is an EditEntry; buildViewForEntry tags each row's root view, so every button or
     * text field inside a row finds its entry. Returns null when it reaches the top without
     * finding one.
     */
    private EditEntry findEntryForView(View v) {
    	do
    	{
    		Object object;
    		
    		object = v.getTag();
        	if(object != null) {
        		if(object instanceof EditEntry) {
                    return (EditEntry) object;
        		}
        	}	
		    
		    // A parent that is not a View ends the walk, for example the view root at the top of
		    // the hierarchy.
		    object = v.getParent();
		    if(object instanceof View) {
		    	v = ((View)object);
		    }
		    else {
		    	v = null;
		    }
		} while (v != null);
		
        return null;
    }
    
    /**
     * 切换姓名展开与收起的界面布局
     */
    private void SwitchLayout() {
		// Make the surrounding layout
    	if (mbNameMore == true) {
    		// Only the expanded layout holds prefix, middle and suffix fields, so their hints and
    		// focus listeners are attached only in this branch.
    		setContentView(R.layout.edit_contact_main_expand);
    		// Set up a place get the Prefix of name.
    		mNamePrefixView = (EditText)findViewById(R.id.prefix);
    		mNamePrefixView.setHint(getResources().getString(R.string.ids_editor_hint_name_prefix_label));
    		mNamePrefixView.setOnFocusChangeListener(mNameFieldFocusListener);

    		// Set up a place to get the Middle name.
    		mNameMiddleView = (EditText)findViewById(R.id.middle);
    		mNameMiddleView.setHint(getResources().getString(R.string.ids_editor_hint_name_middle_label));
    		mNameMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);
    		
        	// Set up a place to get the Suffix of name.
    		mNameSuffixView = (EditText)findViewById(R.id.suffix);
    		mNameSuffixView.setHint(getResources().getString(R.string.ids_editor_hint_name_suffix_label));
    		mNameSuffixView.setOnFocusChangeListener(mNameFieldFocusListener);
    	} else {
    		setContentView(R.layout.edit_contact_main);
    	}
    	
        // Set the scrollable.
        ScrollView sView = (ScrollView)findViewById(R.id.editor_scrollview);
        // Scroll bars are hidden in both directions; scrolling itself still works.
        sView.setVerticalScrollBarEnabled(false);
        sView.setHorizontalScrollBarEnabled(false);
        
        // Set up a place to get the Given name.
        mNameGivenView = (EditText)findViewById(R.id.given);
        mNameGivenView.setHint(getResources().getString(R.string.ids_editor_hint_name_given_label));
        // Each name field shares one focus listener that shows the card region stored for the
        // whole name.
        mNameGivenView.setOnFocusChangeListener(mNameFieldFocusListener);
        
        // Set up a place to get the Family name.
        mNameFamilyView = (EditText)findViewById(R.id.family);
        mNameFamilyView.setHint(getResources().getString(R.string.ids_editor_hint_name_family_label));
        mNameFamilyView.setOnFocusChangeListener(mNameFieldFocusListener);
        
        //Set up a button to expand the Name More Button.
        mNameMoreView = (ImageButton)findViewById(R.id.namemore);
        // Toggles the expanded name layout. Typed text must reach the store before setContentView
        // replaces the widgets, hence SaveLayoutData comes first; then the layout, the account
        // button and the rows are rebuilt.
        mNameMoreView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Name kind 0 makes buildViews take its default branch, which focuses the
        		// given-name field and uses the name's card rectangle.
        		Global.mFocusType = CONTACTS_KIND_NAME;
        		SaveLayoutData();
        		mbNameMore = !mbNameMore;
        		SwitchLayout();
        		updateAccountAdapter();
        		buildViews();
        	}
        });
        
        // Container that buildViews clears and refills with separators and rows on every rebuild.
        mItemsLayout = (LinearLayout)findViewById(R.id.items);        
        
        mPhotoImageView = (ImageView)findViewById(R.id.photoImage);        
        mPhotoImageView.setOnClickListener(mCommonClickListener);
        // Restores the current photo into the new layout, because setContentView created a fresh
        // image view.
        mPhotoImageView.setImageBitmap(FieldInfoList.getInstance().getBitmap());

        // The strip height tracks the display: a tenth of its height when not landscape, a sixth
        // in landscape.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
        	// The current configuration picks the branch, because the requested orientation is
        	// always SENSOR here. Examples: an 800-pixel display gives a strip
        	// 80 high; the second branch with a 480-pixel display also gives 80.
        	if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        		mMinHeightExpand = wm.getDefaultDisplay().getHeight() / 10;
        	} else {
        		mMinHeightExpand = wm.getDefaultDisplay().getHeight() / 6;
        	}
        }
        
        // The strip gets a fixed height equal to mMinHeightExpand, the same height that
        // setFieldImage scales clips to.
        mFieldImageLayout = (LinearLayout)findViewById(R.id.fieldimagelayout);
        mFieldImageLayout.setOnClickListener(mCommonClickListener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mMinHeightExpand);
		mFieldImageLayout.setLayoutParams(lp);
        
        mFieldImage = (ImageView)findViewById(R.id.fieldimage);     
        mFieldImage.setOnClickListener(mCommonClickListener);
        
        // The bottom buttons are relabeled from string resources and routed through
        // mCommonClickListener.
        Button btn = (Button)findViewById(R.id.btn_export);
        btn.setText(getResources().getString(R.string.ids_button_export_label));
        btn.setOnClickListener(mCommonClickListener);
        
        btn = (Button)findViewById(R.id.btn_area_recog);
        btn.setText(getResources().getString(R.string.ids_button_area_recog_label));
        btn.setOnClickListener(mCommonClickListener);
        
        btn = (Button)findViewById(R.id.btn_back);
        btn.setText(getResources().getString(R.string.ids_button_back_label));
        btn.setOnClickListener(mCommonClickListener);
        
        mInflater = getLayoutInflater();
        
        // Clears every list registered in mSections. LoadLayoutData then refills the lists from
        // FieldInfoList, so every layout switch rebuilds the rows from the saved data. In the
        // first onCreate, mSections is still empty at this point, but the lists are empty then
        // anyway.
        buildEntriesForInsert(this.getIntent().getExtras());
        
        LoadLayoutData();
        
        // Focuses the given name; buildViews may later move focus to the row given by
        // Global.mFocusType and Global.mFocusID.
        mNameGivenView.requestFocus();
    }
    
    /**
     * 处理账户更新
     */
    private void updateAccountAdapter() {
    	// Builds the button text from the account line and, when present, a newline and the
    	// category. For example, account "Work" with category "Team" shows "Work\nTeam"; saving
    	// locally shows the local-contacts string instead of an account name.
    	String showmsg;
    	if (PreferenceInfo.getInstance().readIsSaveLocal(this) == true) {
    		showmsg = getResources().getString(R.string.localcontact_name);
    	} else {
    		showmsg = PreferenceInfo.getInstance().readTargetAccountName(this);
    	}
    	String  accountCategory = PreferenceInfo.getInstance().readTargetAccountCategory(this);
    	// An empty category means no target has been chosen yet, so the utility sets up default
    	// target values, and both the account line and the category are read again.
    	if (accountCategory.length()==0) {
    		Utility.InitTargetAccountAndCategory(this);
    		
    		if (PreferenceInfo.getInstance().readIsSaveLocal(this) == true) {
        		showmsg = getResources().getString(R.string.localcontact_name);
        	} else {
        		showmsg = PreferenceInfo.getInstance().readTargetAccountName(this);
        	}
    		
    		accountCategory = PreferenceInfo.getInstance().readTargetAccountCategory(this);
    	}
    	if(accountCategory.length() > 0) {
    		showmsg += "\n" + accountCategory;
    	}
    	mAccountSpinner = (Button)findViewById(R.id.account_spinner);
    	mAccountSpinner.setText(showmsg);
    	mAccountSpinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Dialog 16 is built by CreateCategoryDLG, which lists accounts with their groups.
            	EditContactActivity.this.showDialog(16);
            }
        });
    }
	
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Requested orientation follows the sensor, and onConfigurationChanged rebuilds the screen
		// when it rotates.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Starts with no focused field region, so no clip is shown until a field with a stored
		// rectangle gains focus.
		mFieldRect.set(-1, -1, -1, -1);
		
		Utility.updateAccountData(this);
		// Order matters: SwitchLayout builds the widgets and loads the rows, updateAccountAdapter
		// needs the account button it created, setupSections registers the lists and buildViews
		// lays out the rows.
		SwitchLayout();
        updateAccountAdapter();
        
        setupSections();
        buildViews();
        
        // Keeps the soft keyboard hidden until the user taps a field, even though a field already
        // has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Refreshes account data and the button text on each return to the screen, for example
    	// after accounts change in the system settings.
    	Utility.updateAccountData(this);
    	updateAccountAdapter();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    /**
     * 为Image View 指锁一图片
     * @param aLeft 指要切割图片的左边位置
     * @param aTop 指要切割图片的顶边位置
     * @param aRight 指要切割图片的右边位置
     * @param aBottom 指要要切割图片的低边位置
     * @return 若有设到新图片为True，否则为False
     */
    private boolean setFieldImage(int aLeft, int aTop, int aRight, int aBottom) {
    	// Only a rectangle with no negative edge is cut from the card; the -1 sentinel goes to the
    	// else branch.
    	if (aLeft >= 0 && aTop >= 0 && aRight >= 0 && aBottom >= 0) {
        	int[] BitmapInfo = new int[2];
    		// The native call fills BitmapInfo with the clip width and height and returns the
    		// pixel count to fetch; zero or less means nothing could be cut, and the method
    		// returns false.
    		int nSize = JNISDK.getClipBitmapBufferSize(aLeft, aTop, aRight, aBottom, BitmapInfo);
    		
    		if (nSize > 0) {
    			// One short per pixel matches RGB_565, so a clip of 300 by 60 needs 18,000 shorts.
    			ShortBuffer dst = ShortBuffer.allocate(nSize);
    			JNISDK.getClipBitmapBuffer(dst.array());
    			mFieldBitmap = Bitmap.createBitmap(BitmapInfo[0], BitmapInfo[1], Bitmap.Config.RGB_565);
    			mFieldBitmap.copyPixelsFromBuffer(dst);
    			
    			// Only the height is scaled; the width is kept. A 300 by 60 clip with an 80-pixel
    			// strip becomes 300 by 80.
    			Bitmap fieldBitmap = Bitmap.createScaledBitmap(mFieldBitmap, mFieldBitmap.getWidth(), mMinHeightExpand, false);
    			if (fieldBitmap != null)
    			{
    				mFieldImage.setImageBitmap(fieldBitmap);
    			}
    			// clear only resets the buffer position and limit; the pixels were already copied
    			// into mFieldBitmap.
    			dst.clear();
    			return true;
    		}
    	} else {	
    		// Without a region, a new bitmap the size of the image view replaces the last clip, so
    		// the previous field's picture does not linger. This works only after the view has
    		// been measured; before that, nothing changes.
    		if(mFieldImage.getWidth() > 0 && mFieldImage.getHeight() > 0) {
    			mFieldBitmap = Bitmap.createBitmap(mFieldImage.getWidth(), mFieldImage.getHeight(), Bitmap.Config.RGB_565);
        		mFieldImage.setImageBitmap(mFieldBitmap);
    		}
    	}
    	return false;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        String labelString = "";
		labelString = getResources().getString(R.string.ids_button_back_label);
        // Each add uses its own id as the order value, so the menu shows back, area recognition
        // and export in that order.
        menu.add(0, MENU_ITEM_BACK, MENU_ITEM_BACK, labelString)
        	.setIcon(R.drawable.editor_menu_back);
        
		labelString = getResources().getString(R.string.ids_button_area_recog_label);
		menu.add(0, MENU_ITEM_AREA_RECOG, MENU_ITEM_AREA_RECOG, labelString)
			.setIcon(R.drawable.editor_menu_area_recog);
		
		labelString = getResources().getString(R.string.ids_button_export_label);
		menu.add(0, MENU_ITEM_EXPORT, MENU_ITEM_EXPORT, labelString)
			.setIcon(R.drawable.editor_menu_save);
        
        return true;	
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean ret = true;
        
        switch (item.getItemId()) {
        case MENU_ITEM_BACK:
        	doBackAction();
        	break;
        case MENU_ITEM_AREA_RECOG:
        	doAreaRecog();
            break;
        case MENU_ITEM_EXPORT:
        	// Export failures are printed, and the item still counts as handled because ret stays
        	// true.
        	try {
				ExportToContact();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
        	break;
        default:
        	// Ids not handled here go to the framework, and its result is returned.
        	ret = super.onOptionsItemSelected(item);
        	break;
        }
        
        return ret;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		// Need save the data before change layout orientation.
		SaveLayoutData();
		
		super.onConfigurationChanged(newConfig);
		
		// Set again because the rebuild below runs under the new configuration with the same
		// sensor-driven orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// The focused field's region is dropped; buildViews sets it again for the row it
		// refocuses.
		mFieldRect.set(-1, -1, -1, -1);
		
		// Rebuilds the same way as onCreate: new widgets, fresh account data and button text,
		// registered lists and laid-out rows. setupSections appends the eight lists to mSections
		// again on each call, and buildEntriesForInsert only clears them.
		SwitchLayout();
		Utility.updateAccountData(this);
        updateAccountAdapter();
        
        setupSections();
        buildViews();
        
        // Keeps the keyboard hidden after the rotation rebuild as well.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Resets the global flag so that the next editor shows field clips again, whatever this
		// one left behind.
		Global.mFieldImageExpand = true;
		
		// The photo is recycled only if it still holds pixels, because recycling twice is not
		// allowed.
		if (mPhoto != null && !(mPhoto.isRecycled())) {
			mPhoto.recycle();
		}
		mPhoto = null;
		
		AccountManager.get(this).removeOnAccountsUpdatedListener(this);
	}
	
	/**
	 * 保存所有数据，数据是保存到名片资料类，用于下步处理
	 */
	private void SaveLayoutData() {
		// Everything is saved against the first card in CardInfoList; with no card, nothing is
		// written.
		mCardInfo = CardInfoList.getInstance().get(0);
		if (mCardInfo != null) 
		{
			// The star button is looked up again and rewired because a layout switch may have
			// replaced it; its look follows Global.mFavorites.
			ImageButton favoriteCheckBox = (ImageButton)findViewById(R.id.star);
			favoriteCheckBox.setOnClickListener(mImageBtnClickListener);
			if (Global.mFavorites == true)
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
			else 
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));
			
			//save the data to card class
			NameInfo nameInfo = NameInfoList.getInstance().get(0);
			// An existing stored name is updated in place: given and family name, the joined full
			// name, and the extra parts only when the expanded layout is showing. In the collapsed
			// layout, the stored prefix, middle and suffix keep their values.
			if (nameInfo != null) {
				nameInfo.mData2 = mNameFamilyView.getText().toString();
				nameInfo.mData1 = mNameGivenView.getText().toString();
				fillFullName(nameInfo);
				if (mbNameMore == true) {
					nameInfo.mData4 = mNamePrefixView.getText().toString();
					nameInfo.mData5 = mNameMiddleView.getText().toString();
					nameInfo.mData6 = mNameSuffixView.getText().toString();
				}
			} else {
				// Without a stored name, a new one is created only if at least one visible name
				// field has text, so an empty form adds no name record.
				boolean bEnter = (mNameFamilyView.getText().length() > 0) || 
					(mNameGivenView.getText().length() > 0);
				
				if (bEnter == false && mbNameMore == true) {
					bEnter = bEnter || (mNamePrefixView.getText().length() > 0);
					bEnter = bEnter || (mNameMiddleView.getText().length() > 0);
					bEnter = bEnter || (mNameSuffixView.getText().length() > 0);
				}
				
				if (bEnter) { // 有任意一个输入框有数据
					NameInfo newNameInfo = new NameInfo();
					newNameInfo.mData2 = mNameFamilyView.getText().toString();
					newNameInfo.mData1 = mNameGivenView.getText().toString();
					fillFullName(newNameInfo);
					newNameInfo.mHaveData = true;
					
					if (mbNameMore == true) {
						newNameInfo.mData4 = mNamePrefixView.getText().toString();
						newNameInfo.mData5 = mNameMiddleView.getText().toString();
						newNameInfo.mData6 = mNameSuffixView.getText().toString();
					}
					// addSort receives the new record; the empty-name case never reaches this
					// line.
					NameInfoList.getInstance().addSort(newNameInfo);
					newNameInfo.clear();
				}
			}
			
			FieldInfo itemInfo = null;
			// Phone field
        	int size = mPhoneEntries.size();
        	boolean bFound = false;
			int listsize = 0;
			// For each phone row, FieldInfoList is scanned for a record with the same id. A match
			// is updated, or removed when the row is now empty; no match adds a new record only
			// when the row has text. For example, a row with id 3 cleared by the user removes
			// record 3. The break after the first match assumes ids are unique.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					// Ids come from mID and are assigned when LoadLayoutData or an add listener
					// creates rows; they are the only link between a row and its stored record.
					if (itemInfo.mID == mPhoneEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mPhoneEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {				
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mPhoneEntries.get(i).type;
							itemInfo.mKindString = mPhoneEntries.get(i).label;
						}
						break;
					}
				}
				
				// No stored record means the row was added in this session; an empty new row is
				// simply not stored, so it disappears on the next reload.
				if (bFound == false)
				{
					EditEntry editView = findEntryForView(mPhoneEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1= editView.isChecked;
						newItemInfo.mID = mPhoneEntries.get(i).id;
						newItemInfo.mGroupType = mPhoneEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mPhoneEntries.get(i).type;
						newItemInfo.mKindString = mPhoneEntries.get(i).label;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			// Email field
        	size = mEmailEntries.size();
        	bFound = false;
			listsize = 0;
			// Email rows follow the same rules as phone rows: update, remove when empty, or add
			// when new and non-empty, including type and custom label.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mEmailEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mEmailEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mEmailEntries.get(i).type;
							itemInfo.mKindString = mEmailEntries.get(i).label;
						}
						break;
					}
				}
				
				if (bFound == false) {
					EditEntry editView = findEntryForView(mEmailEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mID = mEmailEntries.get(i).id;
						newItemInfo.mGroupType = mEmailEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mEmailEntries.get(i).type;
						newItemInfo.mKindString = mEmailEntries.get(i).label;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			// Postal field
        	size = mPostalEntries.size();
			bFound = false;
			listsize = 0;
			// A postal record is kept if any of three things holds: a visible field has text
			// (street, city, region, postcode, country); the row is expanded and its
			// hidden-by-default fields (pobox, neighborhood) have text; or the row is collapsed
			// and the stored record still holds pobox or neighborhood text. The row is removed
			// only when none of these holds and no expand toggle is in progress.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mPostalEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mPostalEntries.get(i).view);
						boolean bUpdate = true;
						boolean bSave1 = false;
						boolean bSave2 = false;
						boolean bSave3 = false;
						// edited address  
						bSave1 = editView.getData1().length() > 0 || editView.getData4().length() > 0 ||
								editView.getData5().length() > 0 || editView.getData6().length() > 0 ||
								editView.getData7().length() > 0;
						// new address
						if (editView.isExpand == true &&
							(editView.getData2().length() > 0 || editView.getData3().length() > 0)) {
							bSave2 = true;
						}
						// old address
						if (editView.isExpand == false &&
							(itemInfo.mData2.length() > 0 || itemInfo.mData3.length() > 0)) {
							// In a collapsed row, pobox and neighborhood are checked on the stored
							// record, since they are not on screen.
							bSave3 = true;
						}
						// don't save empty address
						if (bSave1 == false && bSave2 == false && bSave3 == false && mbAddrExpandStatus == false) {
							// Removing the record also marks the row as collapsed, so a reloaded
							// row would start collapsed.
							editView.isExpand = false;
							FieldInfoList.getInstance().remove(j);
							bUpdate = false;
						}
						if (bUpdate == true) {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mIsExpand = editView.isExpand;
							
							itemInfo.mData1 = editView.getData1();
							itemInfo.mData4 = editView.getData4();
							itemInfo.mData5 = editView.getData5();
							itemInfo.mData6 = editView.getData6();
							itemInfo.mData7 = editView.getData7();
							// A collapsed row does not overwrite mData2 and mData3, so values
							// entered while expanded survive a collapse. For example, pobox "12"
							// stays stored after the row is collapsed.
							if (editView.isExpand == true) {
								itemInfo.mData2 = editView.getData2();
								itemInfo.mData3 = editView.getData3();
							}
							itemInfo.mKindType = mPostalEntries.get(i).type;
							itemInfo.mKindString = mPostalEntries.get(i).label;
						}
						break;
					}
				}
				if (bFound == false) {
					EditEntry editView = findEntryForView(mPostalEntries.get(i).view);
					boolean bAdd1 = false;
					boolean bAdd2 = false;
					// edit new address
					bAdd1 = editView.getData1().length() > 0 || editView.getData4().length() > 0 ||
							editView.getData5().length() > 0 || editView.getData6().length() > 0 ||
							editView.getData7().length() > 0;
					// new address
					if (editView.isExpand == true &&
						(editView.getData2().length() > 0 || editView.getData3().length() > 0)) {
						bAdd2 = true;
					}
					// only save non-empty address
					if (bAdd1 || bAdd2 || mbAddrExpandStatus) {
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mIsExpand = editView.isExpand;
						
						newItemInfo.mID = mPostalEntries.get(i).id;
						newItemInfo.mGroupType = mPostalEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mData4 = editView.getData4();
						newItemInfo.mData5 = editView.getData5();
						newItemInfo.mData6 = editView.getData6();
						newItemInfo.mData7 = editView.getData7();
						// Pobox and neighborhood are copied only from an expanded row that has
						// text in one of them; otherwise the new record keeps whatever FieldInfo
						// starts with.
						if (bAdd2 == true) {
							newItemInfo.mData2 = editView.getData2();
							newItemInfo.mData3 = editView.getData3();
						}
						newItemInfo.mKindType = mPostalEntries.get(i).type;
						newItemInfo.mKindString = mPostalEntries.get(i).label;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			// The expand exception applies to this one save only; the next save drops blank
			// addresses again.
			mbAddrExpandStatus = false;
			
			// Website field
			size = mWebsiteEntries.size();
        	bFound = false;
			listsize = 0;
			// Website rows follow the single-field rules, but only the type is stored, never a
			// label, because these rows have no label button.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mWebsiteEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mWebsiteEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mWebsiteEntries.get(i).type;
						}
						break;
					}
				}
				if (bFound == false) {
					EditEntry editView = findEntryForView(mWebsiteEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mID = mWebsiteEntries.get(i).id;
						newItemInfo.mGroupType = mWebsiteEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mWebsiteEntries.get(i).type;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			// Im field
			size = mImEntries.size();
        	bFound = false;
			listsize = 0;
			// IM rows use the single-field rules and store both the type and the custom label
			// text.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mImEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mImEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mImEntries.get(i).type;
							itemInfo.mKindString = mImEntries.get(i).label;
						}
						break;
					}
				}
				
				if (bFound == false) {
					EditEntry editView = findEntryForView(mImEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mID = mImEntries.get(i).id;
						newItemInfo.mGroupType = mImEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mImEntries.get(i).type;
						newItemInfo.mKindString = mImEntries.get(i).label;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			
			// Organization field
			size = mOrgEntries.size();
        	bFound = false;
			listsize = 0;
			// Organization rows have three fields with their own export flags. An empty field
			// always has its flag cleared, and the record is removed only when company, department
			// and position are all empty. For example, a company-only row stores mIsExport2 and
			// mIsExport3 as false.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mOrgEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mOrgEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							itemInfo.mIsExport1 = false;
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
						}
						
						if (editView.getData2().length() == 0) {
							itemInfo.mIsExport2 = false;
						} else {
							itemInfo.mIsExport2 = editView.isChecked2;
						}
						
						if (editView.getData3().length() == 0) {
							itemInfo.mIsExport3 = false;
						} else {
							itemInfo.mIsExport3 = editView.isChecked3;
						}
						
						if (editView.getData1().length() == 0 && editView.getData2().length() == 0 && editView.getData3().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mData1 = editView.getData1();
							itemInfo.mData2 = editView.getData2();
							itemInfo.mData3 = editView.getData3();
							itemInfo.mKindType = mOrgEntries.get(i).type;
							itemInfo.mKindString = mOrgEntries.get(i).label;
						}
						break;
					}
				}
				if (bFound == false) {
					EditEntry editView = findEntryForView(mOrgEntries.get(i).view);
					// A new organization record is added when any of its three fields has text.
					if (editView.getData1().length() > 0 || editView.getData2().length() > 0 || editView.getData3().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						if (editView.getData1().length() == 0) {
							newItemInfo.mIsExport1 = false;
						} else {
							newItemInfo.mIsExport1 = editView.isChecked;
						}
						
						if (editView.getData2().length() == 0) {
							newItemInfo.mIsExport2 = false;
						} else {
							newItemInfo.mIsExport2 = editView.isChecked2;
						}
						
						if (editView.getData3().length() == 0) {
							newItemInfo.mIsExport3 = false;
						} else {
							newItemInfo.mIsExport3 = editView.isChecked3;
						}
						
						newItemInfo.mID = mOrgEntries.get(i).id;
						newItemInfo.mGroupType = mOrgEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mData2 = editView.getData2();
						newItemInfo.mData3 = editView.getData3();
						newItemInfo.mKindType = mOrgEntries.get(i).type;
						newItemInfo.mKindString = mOrgEntries.get(i).label;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			// Notes data
			size = mNotesEntries.size();
        	bFound = false;
			listsize = 0;
			// Notes rows follow the single-field rules and store only the text, the export flag
			// and the fixed type.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mNotesEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mNotesEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mNotesEntries.get(i).type;
						}
						break;
					}
				}
				if (bFound == false) {
					EditEntry editView = findEntryForView(mNotesEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mID = mNotesEntries.get(i).id;
						newItemInfo.mGroupType = mNotesEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mNotesEntries.get(i).type;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
			
			//nickname
			size = mNicknameEntries.size();
        	bFound = false;
			listsize = 0;
			// Nickname rows are saved the same way as notes.
			for (int i = 0; i < size; i++) {
				bFound = false;
				listsize = FieldInfoList.getInstance().size();
				for (int j = 0; j < listsize; j++) {
					itemInfo = FieldInfoList.getInstance().get(j);
					if (itemInfo.mID == mNicknameEntries.get(i).id) {
						bFound = true;
						EditEntry editView = findEntryForView(mNicknameEntries.get(i).view);
						if (editView.getData1().length() == 0) {
							FieldInfoList.getInstance().remove(j);
						} else {
							itemInfo.mIsExport1 = editView.isChecked;
							itemInfo.mData1 = editView.getData1();
							itemInfo.mKindType = mNicknameEntries.get(i).type;
						}
						break;
					}
				}
				if (bFound == false) {
					EditEntry editView = findEntryForView(mNicknameEntries.get(i).view);
					if (editView.getData1().length() > 0) { // is not exist, add this item
						FieldInfo newItemInfo = new FieldInfo();
						newItemInfo.mHaveData = true;
						newItemInfo.mIsExport1 = editView.isChecked;
						newItemInfo.mID = mNicknameEntries.get(i).id;
						newItemInfo.mGroupType = mNicknameEntries.get(i).kind;
						newItemInfo.mData1 = editView.getData1();
						newItemInfo.mKindType = mNicknameEntries.get(i).type;
						FieldInfoList.getInstance().addSort(newItemInfo);
						newItemInfo.clear();
					}
				}
			}
		}
	}
	
	
	/**
	 * 加载所有数据，数据是从名片资料类加载出来的
	 */
	private void LoadLayoutData() {
		// The star button is wired and drawn here as well, since LoadLayoutData runs on freshly
		// built layouts.
		ImageButton favoriteCheckBox = (ImageButton)findViewById(R.id.star);
		favoriteCheckBox.setOnClickListener(mImageBtnClickListener);
		if (Global.mFavorites == true)
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
		else 
			favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));
		
		NameInfo nameInfo;
		
		// Only a stored name with mHaveData set fills the name fields; otherwise they keep
		// whatever the new layout shows.
		if (NameInfoList.getInstance().size() > 0) { 
			nameInfo = NameInfoList.getInstance().get(0);
			if (nameInfo != null && nameInfo.mHaveData) {
				mNameInfo.mData1 = nameInfo.mData1;
		        mNameInfo.mData2 = nameInfo.mData2;
		        mNameInfo.mData3 = nameInfo.mData3;
		        mNameInfo.mData4 = nameInfo.mData4;
		        mNameInfo.mData5 = nameInfo.mData5;
				mNameInfo.mData6 = nameInfo.mData6;
				mNameInfo.mData7 = nameInfo.mData7;
		        mNameInfo.mData9 = nameInfo.mData9;
		        // The name's card rectangle is copied along with the text, so focusing a name
		        // field can show its clip.
		        mNameInfo.mLeft = nameInfo.mLeft;
				mNameInfo.mRight = nameInfo.mRight;
				mNameInfo.mTop = nameInfo.mTop;
				mNameInfo.mBottom = nameInfo.mBottom;
				
		        mNameFamilyView.setText(nameInfo.mData2);
		        mNameGivenView.setText(nameInfo.mData1);
		        
		        // Extra name parts are loaded only into the expanded layout, which is the only one
		        // that has the fields.
		        if (mbNameMore == true) {
		        	mNamePrefixView.setText(nameInfo.mData4);
		        	mNameMiddleView.setText(nameInfo.mData5);
		        	mNameSuffixView.setText(nameInfo.mData6);
		        }
			}
		}
		
		// With no stored fields, ids restart at 0, so the first added row gets id 1; otherwise the
		// list supplies the current id that later additions build on.
		mID = 0;
		if (FieldInfoList.getInstance().size() > 0) {
			mID = FieldInfoList.getInstance().getCurrentID();
		
			EditEntry entry = null;
			FieldInfo itemInfo = null;
			int num = FieldInfoList.getInstance().size();
			// Rows are appended in FieldInfoList order, so each section shows its records in the
			// order the list keeps them.
			for (int i = 0; i < num; i++) {
				itemInfo = FieldInfoList.getInstance().get(i);
				// Records whose group type is not one of these kinds get no row; the name is kept
				// in NameInfoList, not here.
				switch(itemInfo.mGroupType) {		        
			        case CONTACTS_KIND_PHONE:
			        	entry = EditEntry.newPhoneEntry(EditContactActivity.this, itemInfo.mKindString, itemInfo.mKindType, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
			        	mPhoneEntries.add(entry);
			        	break;
			        case CONTACTS_KIND_EMAIL:
			        	entry = EditEntry.newEmailEntry(EditContactActivity.this, itemInfo.mKindString, itemInfo.mKindType, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
		        		mEmailEntries.add(entry);
			        	break;
		        	case CONTACTS_KIND_IM:
			        	entry = EditEntry.newImEntry(EditContactActivity.this, itemInfo.mKindString, itemInfo.mKindType, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
		        		mImEntries.add(entry);
			        	break;
		        	case CONTACTS_KIND_POSTAL:
			        	entry = EditEntry.newPostalEntry(EditContactActivity.this, itemInfo.mKindString, itemInfo.mKindType, itemInfo.mData1, itemInfo.mData2, itemInfo.mData3, itemInfo.mData4, itemInfo.mData5, itemInfo.mData6, itemInfo.mData7, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mIsExpand, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
		        		mPostalEntries.add(entry);
			        	break;
		        	case CONTACTS_KIND_WEBSITE:
			        	entry = EditEntry.newWebsiteEntry(EditContactActivity.this, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
		        		mWebsiteEntries.add(entry);
			        	break;
		        	case CONTACTS_KIND_ORGANIZATION:
			        	entry = EditEntry.newOrganizationEntry(EditContactActivity.this, itemInfo.mKindString, itemInfo.mKindType, itemInfo.mData1, itemInfo.mData2, itemInfo.mData3, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mIsExport2, itemInfo.mIsExport3, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom, itemInfo.mLeft2, itemInfo.mTop2, itemInfo.mRight2, itemInfo.mBottom2, itemInfo.mLeft3, itemInfo.mTop3, itemInfo.mRight3, itemInfo.mBottom3);
		        		mOrgEntries.add(entry);
			        	break;
		        	case CONTACTS_KIND_NOTES:
			        	entry = EditEntry.newNotesEntry(EditContactActivity.this, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
			        	mNotesEntries.add(entry);
			        	break;
			        case CONTACTS_KIND_NICKNAME:
			        	entry = EditEntry.newNicknameEntry(EditContactActivity.this, itemInfo.mData1, itemInfo.mID, itemInfo.mIsExport1, itemInfo.mLeft, itemInfo.mTop, itemInfo.mRight, itemInfo.mBottom);
		        		mNicknameEntries.add(entry);
		        		break;
		        }
			}
		}
	}

	/**
	 * 移除所有条目，用于添加一条时先将所有数据保存到名片资料类，再移除所有条目，再重新加载数据，这样重置所有条目的顺序
	 */
	private void RemoveAllEntries() {

		// Only the on-screen rows are dropped and mID reset; the shared stores keep the data, so
		// LoadLayoutData can rebuild the rows.
		mID = 0;
		mPhoneEntries.clear();
		mEmailEntries.clear();
		mImEntries.clear();
		mPostalEntries.clear();
		mWebsiteEntries.clear();
		mOrgEntries.clear();
		mNotesEntries.clear();
		mNicknameEntries.clear();
	}
	
    /**
     * Registers the eight row lists so that buildEntriesForInsert can clear them together. The
     * order here differs from the display order in buildViews.
     */
    private void setupSections() {
        mSections.add(mPhoneEntries);
        mSections.add(mEmailEntries);
        mSections.add(mImEntries);
        mSections.add(mPostalEntries);
        mSections.add(mWebsiteEntries);
        mSections.add(mOrgEntries);
        mSections.add(mNotesEntries);
        mSections.add(mNicknameEntries);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed child screens are ignored, so the current photo stays unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle extras;
        
        switch(requestCode) {
        // End of every photo flow. The clipper returns encoded bytes; a decode failure leaves
        // photo null, and the current photo is kept.
        case RETURN_WITH_DATA:
        	// Take the Clip UI returned data from Bundle.            
            extras = (data != null) ? data.getExtras() : null;
            if (extras != null) {
                byte[] bits = extras.getByteArray("data");
                Bitmap photo = null;
                try {
                	photo = BitmapUtility.loadBitmapFromData(bits, 2);
                } catch (Exception e) {
                }
                
                if (photo != null) {
                	// The old bitmap is recycled before being replaced, so only one photo bitmap
                	// is held at a time.
                	if (mPhoto != null && !(mPhoto.isRecycled())) {
                		mPhoto.recycle();
                	}
                	mPhoto = photo;
                	
                	mPhotoImageView.setImageBitmap(mPhoto);
                	
                	// The new photo is stored in FieldInfoList, where SwitchLayout reads it back
                	// after layout switches.
                	FieldInfoList.getInstance().setBitmap(mPhoto);
                }
            }
            break;
        case CAMERA_PICKED_WITH_DATA:
        	// Take the Camera UI returned data from Bundle.
        	extras = (data != null) ? data.getExtras() : null;
        	if (extras != null) {
                // mFromCard 0 tells the clipper that its source is the camera shot; the gallery
                // path uses 2 and the card crop uses 1.
                Global.mFromCard = 0;
        		Intent intent = new Intent(this, ClipImageActivity.class);
    			startActivityForResult(intent, RETURN_WITH_DATA);
        	}
        	
            break;
        case PHOTO_PICKED_WITH_DATA:
            // Take the Open UI returned data.
        	if (data != null) {
        		// The picked file must load before the clipper opens; if it fails, nothing else
        		// happens.
        		Global.mFromCard = 2;
	        	Global.mShowPhotoRatio = 1;
	        	if (BitmapUtility.doLoadPhotoJpgFile(this, data) == true) {
	        		Intent intent = new Intent(this, ClipImageActivity.class);
	    			startActivityForResult(intent, RETURN_WITH_DATA);
	        	}
        	}
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        
        // Back saves edits and returns to the viewer instead of closing the editor with unsaved
        // changes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackAction();
        } 
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	// 屏蔽搜索键
        }
        else {
        	// Keys other than back and search get the default handling.
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
    
    /**
     * Discards everything: rows and all three shared stores are cleared before finishing, so the
     * card data is gone.
     */
    private void doRevertAction() {
    	RemoveAllEntries();
    	
    	NameInfoList.getInstance().clear();
    	FieldInfoList.getInstance().clear();
    	CardInfoList.getInstance().clear();
    	
    	finish();
    }
    
    /**
     * Saves first so the viewer finds the edits in the shared stores, then clears the rows and
     * replaces this screen with the viewer.
     */
    private void doBackAction() {
    	// 保存返回按钮到预览界面的数据
    	SaveLayoutData();
    	
        RemoveAllEntries();
        
    	Intent intent = new Intent(this, ViewContactActivity.class);
		startActivity(intent);
		finish();
    }
    
    /**
     * Goes straight to the clipper with source 1, so the head photo is cut from the card image
     * without taking a picture.
     */
    private void doOpenCardAction() {
    	Global.mFromCard = 1;
    	Intent intent = new Intent(this, ClipImageActivity.class);
		startActivityForResult(intent, RETURN_WITH_DATA);
    }
    
    /**
     * Any image type is accepted; onActivityResult then loads it with doLoadPhotoJpgFile.
     */
    private void doPickPhotoAction() {
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }
    
    /**
     * 删除人物头像(恢复成原始头像)
     */
    private void doRemovePhotoAction() {
    	// The current photo is recycled before the default image replaces it.
    	if (mPhoto != null && !(mPhoto.isRecycled())) {
    		mPhoto.recycle();
		}
    	
    	// The default drawable is rendered into a new bitmap, so mPhoto is always a bitmap this
    	// screen owns and may recycle.
    	mPhoto = drawableToBitmap(getResources().getDrawable(R.drawable.common_photo));
    	
        FieldInfoList.getInstance().setBitmap(mPhoto);
        mPhotoImageView.setImageBitmap(FieldInfoList.getInstance().getBitmap());
        
        // Clearing the flag makes the next photo tap show dialog 2 without the remove item.
        Global.mHaveSetPhoto = false;
    }
    
    /**
     * Renders a drawable at its intrinsic size. It uses ARGB_8888 when the drawable reports
     * transparency and RGB_565 when it reports OPAQUE. setBounds must come before draw, because a
     * drawable draws only inside its bounds.
     */
    Bitmap drawableToBitmap(Drawable drawable) {
    	Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? 
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    	
    	Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),  drawable.getIntrinsicHeight(), config);
    	Canvas canvas = new Canvas(bitmap);
    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    	drawable.draw(canvas);
    	
    	return bitmap;
    }
    
    /**
     * Nothing is restored from the bundle; the edits already live in the shared stores and are
     * reloaded when the layout is built.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Writes the visible edits to the shared stores when the system saves state; nothing is put in
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	SaveLayoutData();
    }

    /**
     * Builds the dialogs that showDialog asks for. The framework keeps each created dialog per id
     * and reuses it, which is why the phonetic and category dialogs call removeDialog, so they are
     * rebuilt with fresh data next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
       
    	Dialog ret = null;
        switch (id) {
            // Shown when a photo is set. Item positions are fixed: camera, crop from card, pick
            // from gallery, then remove. The label array must list them in this order.
            case 3: {
            	
            	String[] labels = getResources().getStringArray(R.array.IDS_EDITOR_ALL_PHOTO_LABEL_ARRAY);
            	ret = new AlertDialog.Builder(this)
                	.setItems(labels, new DialogInterface.OnClickListener() {

		                		public void onClick(DialogInterface dialog, int which) {
		                			switch (which) {
		                				case 0:// Open the Camera to take photo
		                					Intent intent = new Intent(EditContactActivity.this, CameraActivity.class);
		                					intent.putExtra("takePictureMode", "takeHeadPicture");
		                			    	startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
		                					break;
		                				case 1:// Clip the head photo from the card image.
		                					doOpenCardAction();
		                					break;
		                				case 2:// Entry the Pick a Photo to get image from Sdcard.
		                					doPickPhotoAction();
		                					break;
		                				case 3:// Clear the photo image.
		                					doRemovePhotoAction();
		                					break;
		                			}
		                }
          		}).create();
            	
                break;
            }
            // Shown when no photo is set: the same first three items without remove; the camera
            // item also sets the camera source before starting.
            case 2: {
            	String[] labels = getResources().getStringArray(R.array.IDS_EDITOR_PART_PHOTO_LABEL_ARRAY);
            	ret = new AlertDialog.Builder(this)
                	.setItems(labels, new DialogInterface.OnClickListener() {

		                		public void onClick(DialogInterface dialog, int which) {
		                			switch (which) {
		                				case 0:// Open the Camera to take photo
		                					Global.mFromCard = 0;
		                					Intent intent = new Intent(EditContactActivity.this, CameraActivity.class);
		                					intent.putExtra("takePictureMode", "takeHeadPicture");
		                			    	startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
		                					break;
		                				case 1:// Clip the head photo from the card image.
		                					doOpenCardAction();
		                					break;
		                				case 2:// Entry the Pick a Photo to get image from Sdcard.
		                					doPickPhotoAction();
		                					break;
		                			}
		                }
          		}).create();
            	
                break;
            }
            // Account and group picker; it is rebuilt each time because the dialog removes itself
            // when closed.
            case 16: {
        		ret = CreateCategoryDLG();
        		
                break;
            }
            // Phonetic candidate list for the given or family name, depending on
            // mPhoneticGivenMode.
            case 18: {
    	        ret = CreatePhoneticDLG();
    	        
                break;
            }
            // Free-text phonetic entry, opened from the first item of dialog 18.
            case 19: {
    	        ret = CreateCustomPhoneticDLG();	
    	        
                break;
            }
            // Not cancelable, so the user must choose: yes exports, no drops all edits, and cancel
            // only closes the dialog.
            case 1: {
            	ret = new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.ids_main_title))
                .setIcon(R.drawable.logo)
                .setMessage(this.getResources().getString(R.string.ids_msg_confirmation_string))
                .setNeutralButton(this.getResources().getString(R.string.ids_dialog_no_button_label), mExitContactDialogListener)
                .setNegativeButton(this.getResources().getString(R.string.ids_dialog_cancel_button_label), null)
                .setPositiveButton(this.getResources().getString(R.string.ids_dialog_yes_button_label), mExportContactDialogListener)
                .setCancelable(false)
                .create();
            	
            	break;
            }
            default: {
            	ret = super.onCreateDialog(id);
            	
            	break;
            }
        }
        
        return ret;   
    }
    
    /**
     * Returns the label array for a row kind. Email and postal rows share the general array; kinds
     * without a label button get null.
     */
    private String[] getLabelsForKind(int kind) {
        
        String[] ret = null;
    	switch (kind) {
            case CONTACTS_KIND_PHONE: {
            	ret = getResources().getStringArray(R.array.IDS_EDITOR_PHONE_LABEL_ARRAY);
            	break;
            }
            case CONTACTS_KIND_EMAIL: {
        		ret = getResources().getStringArray(R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY);
            	break;
            }
            case CONTACTS_KIND_POSTAL: {
            	ret = getResources().getStringArray(R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY);
    			break;
            }
            case CONTACTS_KIND_IM: {
            	ret = getResources().getStringArray(R.array.IDS_EDITOR_IM_LABEL_ARRAY);
    			break;
            }
            case CONTACTS_KIND_ORGANIZATION: {
            	ret = getResources().getStringArray(R.array.IDS_EDITOR_ORG_LABEL_ARRAY);
    			break;
            }
    	}
    	
    	return ret;
    }
    
    /**
     * Maps a tapped label position to a type code. Positions beyond the listed ones fall to the
     * last code of that kind: phone position 1 gives 101, and position 9 gives 107. Kinds not
     * handled return 0.
     */
    private int getTypeFromLabelPosition(int kind, int labelPosition) {
        
        int type = 0;
    	switch (kind) {
    	    case CONTACTS_KIND_EMAIL: {
                switch (labelPosition) {
    	            case 0: {
    	                type = 300;
    	                break;
    	            }
    	            case 1: {
    	                type = 301;
    	                break;
    	            }
    	            case 2: {
    	                type = 302;
    	                break;
    	            }
    	            default: {
    	                type = 303;
    	                break;
    	            }
                }
                break;
        	}
            case CONTACTS_KIND_PHONE: {
                switch (labelPosition) {
                    case 0: {
                        type = 100;
                        break;
                    }
                    case 1: {
                        type = 101;
                        break;
                    }
                    case 2: {
                        type = 102;
                        break;
                    }
                    case 3: {
                        type = 103;
                        break;
                    }
                    case 4: {
                        type = 104;
                        break;
                    }
                    case 5: {
                        type = 105;
                        break;
                    }
                    case 6: {
                        type = 106;
                        break;
                    }
                    default: {
                        type = 107;
                        break;
                    }
                }
                break;
            }
            case CONTACTS_KIND_POSTAL: {
                switch (labelPosition) {
                    case 0: {
                        type = 400;
                        break;
                    }
                    case 1: {
                        type = 401;
                        break;
                    }
                    case 2: {
                        type = 402;
                        break;
                    }
                    default: {
                        type = 403;
                        break;
                    }
                }
                break;
            }
            case CONTACTS_KIND_IM: {
                switch (labelPosition) {
                    case 0: {
                        type = 200;
                        break;
                    }
                    case 1: {
                        type = 201;
                        break;
                    }
                    case 2: {
                        type = 202;
                        break;
                    }
                    case 3: {
                        type = 203;
                        break;
                    }
                    case 4: {
                        type = 204;
                        break;
                    }
                    case 5: {
                        type = 205;
                        break;
                    }
                    case 6: {
                        type = 206;
                        break;
                    }
                    case 7: {
                        type = 207;
                        break;
                    }
                    default: {
                        type = 208;
                        break;
                    }
                }
                break;
            }
            case CONTACTS_KIND_ORGANIZATION: {
                switch (labelPosition) {
                    case 0: {
                        type = 500;
                        break;
                    }
                    case 1: {
                        type = 501;
                        break;
                    }
                    default: {
                        type = 502;
                        break;
                    }
                }
                break;
            }
    	}
    	
        return type;
    }
    
    /**
     * Asks for a custom label. The row's type and label change only when the user confirms with
     * some text, so canceling keeps the previous label. The row gets the type passed in, for
     * example 107 for a phone row.
     */
    private void createCustomPicker(final EditEntry entry, final int type) {
        final EditText label = new EditText(this);
        label.setKeyListener(TextKeyListener
                .getInstance(false, TextKeyListener.Capitalize.WORDS));
        
        new AlertDialog.Builder(this)
            .setView(label)
            .setTitle(this.getResources()
                    .getString(R.string.ids_editor_dialog_custom_title))
            .setPositiveButton(
                this.getResources()
                    .getString(R.string.ids_dialog_yes_button_label),
                new DialogInterface.OnClickListener() {
            
                    public void onClick(DialogInterface dialog, 
                            int which) {
                        // Empty text is ignored, so a custom type is never saved with a blank
                        // label from here.
                        if (label.getText().length() > 0) {
                        	entry.type = type;
                            entry.setLabel(EditContactActivity.this, 
                            		entry.type, label.getText().toString());
                        }
                    }
                })
            .setNegativeButton(
                this.getResources()
                    .getString(R.string.ids_dialog_no_button_label),
                null)
            .show();

        label.requestFocus();
    }
    
    /**
     * IM version of the custom picker. It always stores type 208, the custom code that
     * getTypeFromLabelPosition returns for IM positions past the listed ones.
     */
    private void createImCustomPicker(final EditEntry entry) {
        final EditText label = new EditText(this);
        label.setKeyListener(TextKeyListener
                .getInstance(false, TextKeyListener.Capitalize.WORDS));
        label.requestFocus();
        
        new AlertDialog.Builder(this)
            .setView(label)
            .setTitle(this.getResources()
                    .getString(R.string.ids_editor_dialog_custom_title))
            .setPositiveButton(
                this.getResources()
                    .getString(R.string.ids_dialog_yes_button_label),
                new DialogInterface.OnClickListener() {
            
                    public void onClick(DialogInterface dialog, int which) {
                        if (label.getText().length() > 0) {
                            entry.setLabel(EditContactActivity.this, 
                            		208,
                                    label.getText().toString());
                        }
                    }
                })
            .setNegativeButton(
                this.getResources()
                    .getString(R.string.ids_dialog_no_button_label),
                null)
            .show();
    }
    
    /**
     * 导出到通讯录，完成后清空数据并关闭界面
     */
    private void ExportToContact() throws RemoteException, OperationApplicationException {
    	// This native call runs before anything else in the export.
    	JNISDK.DeleteBinarize();
    	// Export reads only the shared stores, so the visible edits must be saved into them first.
    	SaveLayoutData();
    	
    	boolean bSaveJpg = PreferenceInfo.getInstance().readIsSaveJpg(this);
    	// The card JPEG is written only when the preference asks for it and storage is available,
    	// and it is read before CardInfoList is cleared below.
    	if (bSaveJpg && Utility.hasStorageCard(this, true)) {
    		Utility.writeJpgFile(this, CardInfoList.getInstance().get(0).jpegCard);
    	}
    	
    	// Rows are cleared before the export, which works from the stores alone.
    	RemoveAllEntries();
    	
    	boolean bSaveLocal = PreferenceInfo.getInstance().readIsSaveLocal(this);
    	if (doExportToContact(bSaveLocal) == false) {
    		setResult(RESULT_CANCELED);
    		Toast.makeText(this, getResources().getString(R.string.ids_msg_export_failed), Toast.LENGTH_SHORT).show();
    	} else {
    		// On success the toast shows the target account and category read from preferences,
    		// including any category ID the export just wrote.
    		setResult(RESULT_OK);
    		String message = getResources().getString(R.string.ids_msg_export_success) + "\n";
    		message += getResources().getString(R.string.ids_viewer_toast_account) + " = "
    				+ PreferenceInfo.getInstance().readTargetAccountName(this) + "\n";
    		message += getResources().getString(R.string.ids_viewer_toast_group) + " = "
    				+ PreferenceInfo.getInstance().readTargetAccountCategory(this);
    		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    	}
    	
    	// All three stores are cleared whether the export worked or not, so the card cannot be
    	// exported twice from this screen.
    	NameInfoList.getInstance().clear();
    	FieldInfoList.getInstance().clear();
    	CardInfoList.getInstance().clear();
    	
    	finish();
    }
    
    private void doAreaRecog() {
    	// Saves so that area recognition works on the latest data, then replaces this screen.
    	SaveLayoutData();
    	startActivity(new Intent(this, AreaRecogImageActivity.class));
    	finish();
    }
    
    /**
     * 按机型与目标账户写入通讯录
     * @param bLocal 是否保存到本机
     * @return 导出成功为True
     */
    private boolean doExportToContact(boolean bLocal) {
    	// Builds one batch: first the raw-contact insert, then the rows added by the name and
    	// field exports, and finally an optional group-membership row. Returns true only if the
    	// field export succeeded and the batch was applied.
    	boolean bExport = false;
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	// The list is empty here, so the raw-contact insert gets index 0. The membership row below
    	// refers back to it through this index.
    	int rawContactInsertIndex = ops.size();
    	
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
    	// Favorite state from the star button becomes the contact's starred value.
    	builder.withValue("starred", Global.mFavorites);
    	
    	// The device model chooses between three ways of setting the account fields: model 1,
    	// model 2, or any other value.
    	int model = Utility.getDeviceModel(this);
    	if (model == 1) {
    		String targetAccountType = PreferenceInfo.getInstance().readTargetAccountType(this);
    		String targetAccountName = PreferenceInfo.getInstance().readTargetAccountName(this);
    		Account defyAccount = Utility.getMotoModelAccount(this, 0);
    		boolean bMotoType = false;
    		// Local saving, or a target account type equal to this literal, uses the first account
    		// from getMotoModelAccount instead of the chosen one.
    		if (bLocal || targetAccountType.compareTo("com.motorola.blur") == 0) {
    			bMotoType = true;
    		}
    		if (bMotoType) {
    			builder.withValue("account_type", defyAccount.type);
    			builder.withValue("account_name", defyAccount.name);
    			// For local saving, a non-negative group ID from the utility goes into sync1 with
    			// a fixed sync3 tag, and the ID is also saved as the target category ID.
    			if (bLocal) {
    				Long groupID = Utility.getMotoBlurLocalID(this, targetAccountType);
    				if (groupID >= 0L) {
    					builder.withValue("sync1", groupID);
    					builder.withValue("sync3", "blur");
    				}
    				PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, groupID);
    			} else if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
    				builder.withValue("account_type", targetAccountType);
    				builder.withValue("account_name", targetAccountName);
    			} else {
    				// Other account types in this path look up a group ID by account name and
    				// type; a non-negative ID is written into sync1 and into sync3 with the "EAS:"
    				// prefix, for example "EAS:7" for ID 7.
    				Long groupID = Utility.getMotoDefyGroupID(this, targetAccountName, targetAccountType);
    				if (groupID >= 0L) {
    					builder.withValue("sync1", groupID);
    					builder.withValue("sync3", "EAS:" + groupID);
    				}
    				PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, groupID);
    			}
    		} else {
    			// Model 1 with any other target account uses the stored account type and name
    			// unchanged.
    			builder.withValue("account_type", PreferenceInfo.getInstance().readTargetAccountType(this));
    			builder.withValue("account_name", PreferenceInfo.getInstance().readTargetAccountName(this));
    		}
    	} else if (model == 2) {
    		String targetAccountType = PreferenceInfo.getInstance().readTargetAccountType(this);
    		String targetAccountName = PreferenceInfo.getInstance().readTargetAccountName(this);
    		// Model 2 local saving uses the first account from getMotoModelAccount.
    		if (bLocal) {
    			Account droidAccount = Utility.getMotoModelAccount(this, 0);
    			builder.withValue("account_type", droidAccount.type);
    			builder.withValue("account_name", droidAccount.name);
    		} else if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
    			builder.withValue("account_type", targetAccountType);
    			builder.withValue("account_name", targetAccountName);
    		} else {
    			// Other non-local targets use the second account from getMotoModelAccount. The
    			// account ID is looked up with the flag true first and, if that yields -1, again
    			// with false; the result goes into sync1 and into sync3 after "EAS:".
    			Account droidAccount = Utility.getMotoModelAccount(this, 1);
    			builder.withValue("account_type", droidAccount.type);
    			builder.withValue("account_name", droidAccount.name);
    			Long order = Utility.getMotoDroidAccountID(this, targetAccountName, targetAccountType, true);
    			if (order.longValue() == -1L) {
    				order = Utility.getMotoDroidAccountID(this, targetAccountName, targetAccountType, false);
    			}
    			builder.withValue("sync1", order);
    			builder.withValue("sync3", "EAS:" + order);
    			Long groupID = Utility.getMotoDroidGroupID(this, droidAccount.name, droidAccount.type);
    			// The group ID for that account is saved as the target category ID, which decides
    			// below whether a membership row is added.
    			PreferenceInfo.getInstance().writeTargetAccountCategoryID(this, groupID);
    		}
    	} else if (bLocal) {
    		// Other models hand local saving to the utility, which sets the account values on the
    		// builder.
    		Utility.selectLocalType(this, builder);
    	} else {
    		builder.withValue("account_type", PreferenceInfo.getInstance().readTargetAccountType(this));
    		builder.withValue("account_name", PreferenceInfo.getInstance().readTargetAccountName(this));
    	}
    	// The raw-contact insert must be the first operation so that index 0 matches it.
    	ops.add(builder.build());
    	
    	// The name and field exports get the same list, the builder, the local flag and the
    	// raw-contact index, and append their rows after the raw-contact insert.
    	NameInfoList.getInstance().export(ops, builder, bLocal, rawContactInsertIndex);
    	try {
    		bExport = FieldInfoList.getInstance().export(PreferenceInfo.getDefaultUiLang(this), ops, builder, bLocal,
    				rawContactInsertIndex);
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	} catch (OperationApplicationException e) {
    		e.printStackTrace();
    	}
    	
    	// Nothing is written unless FieldInfoList.export returns true, and the membership row is
    	// added only for a category other than LOCAL_CATEGORY_INDEX. Errors from applyBatch are
    	// printed and make the method return false.
    	if (bExport) {
    		// 非本机分类时加入群组
    		Long groupID = PreferenceInfo.getInstance().readTargetAccountCategoryID(this);
    		if (groupID != Utility.LOCAL_CATEGORY_INDEX) {
    			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    			builder.withValueBackReference("raw_contact_id", rawContactInsertIndex);
    			builder.withValue("data1", PreferenceInfo.getInstance().readTargetAccountCategoryID(this));
    			builder.withValue("mimetype", "vnd.android.cursor.item/group_membership");
    			ops.add(builder.build());
    		}
    		try {
    			getContentResolver().applyBatch("com.android.contacts", ops);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    			bExport = false;
    		} catch (OperationApplicationException e) {
    			e.printStackTrace();
    			bExport = false;
    		}
    	}
    	
    	return bExport;
    }
    
    private void buildEntriesForInsert(Bundle extras) {
    	int numSections = mSections.size();
    	// Every registered list is emptied so the following LoadLayoutData starts from nothing;
    	// the extras argument is not read.
    	for (int i = 0; i < numSections; i++) {
    		mSections.get(i).clear();
    	}
    	
    	mPhotoImageView.setImageBitmap(FieldInfoList.getInstance().getBitmap());
    }
    
    /**
     * Adds an email row. The picked position becomes a type, and the title comes from
     * getTitleString, not from the labels array passed in.
     */
    private final class AddEmailBtnPickedListener implements DialogInterface.OnClickListener {
    	
        ArrayList<EditEntry>  mEntries;
        
        public AddEmailBtnPickedListener(ArrayList<EditEntry> entries, String[] labels) {
            mEntries = entries;
        }
        
        public void onClick(DialogInterface dialog, int which) {
            // Save, clear, reload: edits reach the store, the rows are rebuilt from it and mID is
            // restored before the new id is taken.
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
            
            int type = getTypeFromLabelPosition(CONTACTS_KIND_EMAIL, which); 
            // Incremented after LoadLayoutData restored the current id, so the new row gets the
            // next id.
            mID++;
            EditEntry entry = EditEntry.newEmailEntry(
                    EditContactActivity.this, 
                    getTitleString(CONTACTS_KIND_EMAIL, type),
                    type, 
                    "", 
                    mID, 
                    true,
                    -1,
                    -1,
                    -1,
                    -1);
            // Picking the last email position opens the custom label dialog; the row is added now,
            // and its label updates once the user confirms.
            if(type == 303) {
            	createCustomPicker(entry, type);
            }
            
            mEntries.add(entry);
            
            // Tells buildViews to focus the new row and show its region; new rows have no region,
            // so the strip gets a blank bitmap when the row gains focus.
            Global.mFocusID = mID;
            Global.mFocusType = 2;
            
            buildViews();
        }
    }
    
    /**
     * Adds an IM row. Unlike email, the title is the tapped string from the labels array.
     */
    private final class AddImBtnPickedListener implements DialogInterface.OnClickListener {
    	
        ArrayList<EditEntry>  mEntries;
        String[] mLabels;
        
        public AddImBtnPickedListener(ArrayList<EditEntry> entries, String[] labels) {
            mEntries = entries;
            mLabels = labels;
        }
        
        public void onClick(DialogInterface dialog, int which) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
            
        	int type = getTypeFromLabelPosition(CONTACTS_KIND_IM, which);
            mID++;
            EditEntry entry = EditEntry.newImEntry(
                    EditContactActivity.this, 
                    mLabels[which],
                    type, 
                    "",
                    mID, 
                    true,
                    -1,
                    -1,
                    -1,
                    -1);
            // The custom IM position opens the generic custom picker, which stores the custom type
            // 208 on confirm.
            if(type == 208) {
            	createCustomPicker(entry, type);
            }
            
            mEntries.add(entry);
            
            Global.mFocusID = mID;
            Global.mFocusType = 3;
            
            buildViews();
        }
    }
    
    /**
     * Adds an organization row with empty company, department and position, all three export flags
     * on and no card regions.
     */
    private final class AddOrgBtnPickedListener implements DialogInterface.OnClickListener {
    	
        ArrayList<EditEntry>  mEntries;
        String[] mLabels;
        
        public AddOrgBtnPickedListener(ArrayList<EditEntry> entries, String[] labels) {
            mEntries = entries;
            mLabels = labels;
        }
        
        public void onClick(DialogInterface dialog, int which) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
            
        	int type = getTypeFromLabelPosition(CONTACTS_KIND_ORGANIZATION, which); 
            mID++;
            EditEntry entry = EditEntry.newOrganizationEntry(
                    EditContactActivity.this, 
                    mLabels[which],
                    type, 
                    "",
                    "",
                    "",
                    mID, 
                    true,
                    true,
                    true,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1);
            if(type == 502) {
            	createCustomPicker(entry, type);
            }
            
            mEntries.add(entry);
            
            Global.mFocusID = mID;
            Global.mFocusType = 6;
            
            buildViews();     
        }
    }
    
    /**
     * Adds a phone row titled by getTitleString; the last position opens the custom label dialog.
     */
    private final class AddPhoneBtnPickedListener implements DialogInterface.OnClickListener {
        ArrayList<EditEntry>  mEntries;
        
        public AddPhoneBtnPickedListener(ArrayList<EditEntry> entries, String[] labels) {
            mEntries = entries;            
        }
        
        public void onClick(DialogInterface dialog, int which) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
            
            int type = getTypeFromLabelPosition(CONTACTS_KIND_PHONE, which); 
            mID++;
            EditEntry entry = EditEntry.newPhoneEntry(
                    EditContactActivity.this, 
                    getTitleString(CONTACTS_KIND_PHONE, type),
                    type, 
                    "", 
                    mID, 
                    true,
                    -1,
                    -1,
                    -1,
                    -1);
            if(type == 107) {
            	createCustomPicker(entry, type);
            }
            
            mEntries.add(entry);
            
            Global.mFocusID = mID;
            Global.mFocusType = 1;
            
            buildViews();
        }
    }    
    
    /**
     * Adds a collapsed, empty postal row with every address part empty and no region.
     */
    private final class AddPostalBtnPickedListener implements DialogInterface.OnClickListener {
        ArrayList<EditEntry>  mEntries;
        
        public AddPostalBtnPickedListener(ArrayList<EditEntry> entries, String[] labels) {
            mEntries = entries;            
        }
        
        public void onClick(DialogInterface dialog, int which) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
            
            int type = getTypeFromLabelPosition(CONTACTS_KIND_POSTAL, which); 
            mID++;
            EditEntry entry = EditEntry.newPostalEntry(
                    EditContactActivity.this, 
                    getTitleString(CONTACTS_KIND_POSTAL, type),
                    type, 
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    mID, 
                    true,
                    false,
                    -1,
                    -1,
                    -1,
                    -1);
            if(type == 403) {
            	createCustomPicker(entry, type);
            }
            
            mEntries.add(entry);
            
            Global.mFocusID = mID;
            Global.mFocusType = 4;
            
            buildViews();
        }
    }
    
    /**
     * Applies a label picked from a row's label button to that row.
     */
    private final class LabelPickedListener implements DialogInterface.OnClickListener {
        EditEntry mEntry;
        String[] mLabels;
        
        public LabelPickedListener(EditEntry entry, String[] labels) {
            mEntry = entry;
            mLabels = labels;
        }
        
        public void onClick(DialogInterface dialog, int which) {
            // For other kinds, the custom positions (types 403, 303, 107 and 502) open the
            // free-text picker, and every other position takes the tapped string with its type.
            if (mEntry.kind != CONTACTS_KIND_IM) {
            	
            	int type = getTypeFromLabelPosition(mEntry.kind, which);
    	        if ((type == 403) || 
    	        		(type == 303) || 
    	        		(type == 107) || 
    	        		(type == 502)) 
    	        {
    	        	createCustomPicker(mEntry, type);
    	        } else {
    	        	mEntry.setLabel(EditContactActivity.this, type, mLabels[which]);
    	        }
            }
            else {
            	// IM rows use their own custom picker, which always stores the custom IM type.
            	int type = getTypeFromLabelPosition(CONTACTS_KIND_IM, which);
            	if (type == 208) {
                    createImCustomPicker(mEntry);
                }
            	else {
            		mEntry.setLabel(EditContactActivity.this,  type, mLabels[which]);
            	}
            }
        }
        
    }
    
    /**
     * 重新按所有的类别进行布局添加所有
     */
    private void buildViews() {

    	// Rebuilds the whole list of rows from the eight lists, then restores focus and the field
    	// region for the row named by Global.mFocusType and Global.mFocusID.
    	mItemsLayout.removeAllViews();
        
        LinearLayout layout = (LinearLayout)mInflater.inflate(
        		R.layout.editor_top_separator, null);
        layout.setBackgroundResource(R.color.editor_background_color);
        
        LinearLayout layoutbottom = (LinearLayout)mInflater.inflate(
        		R.layout.editor_bottom_separator, null);
        layoutbottom.setBackgroundResource(R.color.editor_background_color);

        // Top separator first; the phone section adds no extra entry separator of its own, so the
        // list does not start with two.
        mItemsLayout.addView(layout);
        
        // Display order is phone, email, IM, postal, organization, website, notes and nickname,
        // which differs from the order in mSections.
        buildViewsForSection(mItemsLayout, mPhoneEntries,
        		CONTACTS_KIND_PHONE,
                this.getResources()
                        .getString(R.string.ids_editor_separator_callnumber));

        buildViewsForSection(mItemsLayout, mEmailEntries,
        		CONTACTS_KIND_EMAIL,
                this.getResources()
                        .getString(R.string.ids_editor_separator_sendemail));
        
        buildViewsForSection(mItemsLayout, mImEntries,
        		CONTACTS_KIND_IM,
                this.getResources()
                        .getString(R.string.ids_editor_separator_sendim));
        
        buildViewsForSection(mItemsLayout, mPostalEntries,
        		CONTACTS_KIND_POSTAL,
                this.getResources()
                        .getString(R.string.ids_editor_separator_mapaddress));
        
        buildViewsForSection(mItemsLayout, mOrgEntries,
        		CONTACTS_KIND_ORGANIZATION,
                this.getResources()
                        .getString(R.string.ids_editor_separator_org));
        
        buildViewsForSection(mItemsLayout, mWebsiteEntries,
        		CONTACTS_KIND_WEBSITE,
                this.getResources()
                        .getString(R.string.ids_editor_separator_website));
        
        buildViewsForSection(mItemsLayout, mNotesEntries,
        		CONTACTS_KIND_NOTES,
                this.getResources()
                        .getString(R.string.ids_editor_separator_notes));
        
        buildViewsForSection(mItemsLayout, mNicknameEntries,
        		CONTACTS_KIND_NICKNAME,
                this.getResources()
                        .getString(R.string.ids_editor_separator_nickname));

        mItemsLayout.addView(layoutbottom);
        
        int size = 0;
        // 焦点类型: 1电话 2邮件 3即时通讯 4地址 5网址 6公司 7备注 8昵称，其他为姓名
        switch (Global.mFocusType) {
	    	// For focus type 1, the phone row whose id matches gets focus, and its rectangle
	    	// becomes the field region; if no id matches, focus and region stay unchanged.
	    	case 1:
	    	{
	    		size = mPhoneEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mPhoneEntries.get(i).id) {
	    				mPhoneEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mPhoneEntries.get(i).left, mPhoneEntries.get(i).top, mPhoneEntries.get(i).right, mPhoneEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 2:
	    	{
	    		size = mEmailEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mEmailEntries.get(i).id) {
	    				mEmailEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mEmailEntries.get(i).left, mEmailEntries.get(i).top, mEmailEntries.get(i).right, mEmailEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 3:
	    	{
	    		size = mImEntries.size();        	
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mImEntries.get(i).id) {
	    				mImEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mImEntries.get(i).left, mImEntries.get(i).top, mImEntries.get(i).right, mImEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 4:
	    	{
	    		size = mPostalEntries.size();        	
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mPostalEntries.get(i).id) {
	    				mPostalEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mPostalEntries.get(i).left, mPostalEntries.get(i).top, mPostalEntries.get(i).right, mPostalEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 5:
	    	{
	    		size = mWebsiteEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mWebsiteEntries.get(i).id) {
	    				mWebsiteEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mWebsiteEntries.get(i).left, mWebsiteEntries.get(i).top, mWebsiteEntries.get(i).right, mWebsiteEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
    		case 6:
	    	{
	    		size = mOrgEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mOrgEntries.get(i).id) {
	    				mOrgEntries.get(i).view.requestFocus();
	    				
	    				// For organization rows, the region depends on the id of the row's root
	    				// view: data2 picks the department rectangle, data3 the position
	    				// rectangle, and anything else the company rectangle.
	    				if (mOrgEntries.get(i).view.getId() == R.id.data2) {
	    					mFieldRect.set(mOrgEntries.get(i).left2, mOrgEntries.get(i).top2, mOrgEntries.get(i).right2, mOrgEntries.get(i).bottom2);
	    				} else if (mOrgEntries.get(i).view.getId() == R.id.data3) {
	    					mFieldRect.set(mOrgEntries.get(i).left3, mOrgEntries.get(i).top3, mOrgEntries.get(i).right3, mOrgEntries.get(i).bottom3);
	    				} else {
	    					mFieldRect.set(mOrgEntries.get(i).left, mOrgEntries.get(i).top, mOrgEntries.get(i).right, mOrgEntries.get(i).bottom);
	    				}
	    				
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 7:
	    	{
	    		size = mNotesEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mNotesEntries.get(i).id) {
	    				mNotesEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mNotesEntries.get(i).left, mNotesEntries.get(i).top, mNotesEntries.get(i).right, mNotesEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	    	case 8:
	    	{
	    		size = mNicknameEntries.size();
	    		
	    		for (int i = 0; i < size; i++) {
	    			if (Global.mFocusID == mNicknameEntries.get(i).id) {
	    				mNicknameEntries.get(i).view.requestFocus();
	    				mFieldRect.set(mNicknameEntries.get(i).left, mNicknameEntries.get(i).top, mNicknameEntries.get(i).right, mNicknameEntries.get(i).bottom);
	    				break;
	    			}
	    		}
	    		break;
	    	}
	        default:
	        {
	        	// Focus type 0 or any unknown value focuses the given name and uses the name's
	        	// card rectangle.
	        	mNameGivenView.requestFocus();
	        	mFieldRect.set(mNameInfo.mLeft, mNameInfo.mTop, mNameInfo.mRight, mNameInfo.mBottom);
	        	break;
	        }
	    }
	    
	    // The clip is cut here only when every edge is positive, so a region touching the card's
	    // zero edge is skipped, while the focus listeners accept it.
	    if (Global.mFieldImageExpand == true && mFieldRect.left > 0 && mFieldRect.top > 0 && mFieldRect.right > 0 && mFieldRect.bottom > 0) {
	    	setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom);
      	}
    }
    
    /**
     * 获取字段标题名称
     * @param group 对应标题的组索引
     * @param type 对应标题的标题类型
     * @return 返回标题类型的文本内容
     */
    private String getTitleString(int group, int type)
    {
        // Returns the label string for a kind and type code, for example phone type 101 gives the
        // mobile label. Unknown combinations return an empty string.
        String titleString = "";

        switch(group)
        {
	        case CONTACTS_KIND_PHONE:
	        {
	        	switch(type)
	        	{
	        		case 100:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_home_label);
	        			
	        			break;
	        		}
	        		case 101:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_mobile_label);
	        			
	        			break;
	        		}
	        		case 102:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_work_label);
	        			
	        			break;
	        		}
	        		case 103:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_workfax_label);
	        			
	        			break;
	        		}
	        		case 104:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_homefax_label);
	        			
	        			break;
	        		}
	        		case 105:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_pager_label);
	        			
	        			break;
	        		}
	        		case 106:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_other_label);
	        			
	        			break;
	        		}
	        		case 107:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_phone_field_custom_label);
	        			
	        			break;
	        		}
	        	}
	        	
	        	break;
	        }
	        case CONTACTS_KIND_EMAIL:
	        {
	        	switch(type)
	        	{
	        		case 300:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_field_home_label);
	        			
	        			break;
	        		}
	        		case 301:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_field_work_label);
	        			
	        			break;
	        		}
	        		case 302:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_field_other_label);
	        			
	        			break;
	        		}
	        		case 303:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_field_custom_label);
	        			
	        			break;
	        		}
	        	}
	        	
	        	break;
	        }
	        case CONTACTS_KIND_IM:
	        {
	        	switch(type)
        	    {
	        		case 200:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_im_field_aim_label);
	        			
	        			break;
	        		}
	        		case 201:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_im_field_msn_label);
	        			
	        			break;
	        		}
	        		case 202:
	        		{
	        			titleString = getResources().getString(R.string.ids_editor_im_field_yahoo_label);
	        			
	        			break;
	        		}
	        		case 203:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_skype_label);
        				
        				break;
        			}
	        		case 204:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_qq_label);
        				
        				break;
        			}
	        		case 205:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_gtalk_label);
        				
        				break;
        			}
	        		case 206:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_icq_label);
        				
        				break;
        			}
	        		case 207:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_jabber_label);
        				
        				break;
        			}
	        		case 208:
        			{
        				titleString = getResources().getString(R.string.ids_editor_im_field_custom_label);
        				
        				break;
        			}
        	    }
	        	
	        	break;
	        }
        	case CONTACTS_KIND_POSTAL:
	        {
	        	switch(type)
        	    {
	        		case 400:
        			{
        				titleString = getResources().getString(R.string.ids_editor_field_home_label);
        				
        				break;
        			}
	        		case 401:
        			{
        				titleString = getResources().getString(R.string.ids_editor_field_work_label);
        				
        				break;
        			}
	        		case 402:
        			{
        				titleString = getResources().getString(R.string.ids_editor_field_other_label);
        				
        				break;
        			}
	        		case 403:
        			{
        				titleString = getResources().getString(R.string.ids_editor_field_custom_label);
        				
        				break;
        			}
	        	}	        	
	        	
	        	break;
	        }	        

        }
        
        return titleString;
    }

    /**
     * 为显示添加到界面
     * @param layout 父布局
     * @param section 片段
     */
    private void buildViewsForSection(LinearLayout layout,
            ArrayList<EditEntry> section, int kind, String labelString) {
    	
    	// Every section except phone starts with an entry separator, because phone directly
    	// follows the top separator.
    	View inflated = mInflater.inflate(
                R.layout.edit_contact_entry_separator, layout, false);
    	inflated.setBackgroundResource(R.color.editor_background_color);
    	
    	if (kind != CONTACTS_KIND_PHONE)
    	{
    		layout.addView(inflated);
    	}
        
    	// Header row with the section title and an add button; the kind chooses which add listener
    	// it calls.
    	inflated = mInflater.inflate(
                R.layout.edit_contact_group_separator, layout, false);
        
        TextView text = (TextView) inflated.findViewById(R.id.text);
        text.setText(labelString);
        
        ImageButton addbtn = (ImageButton) inflated.findViewById(R.id.addbtn);
        
        switch(kind)
        {
			case CONTACTS_KIND_PHONE:
			{
				addbtn.setOnClickListener(mAddPhoneListener);
				
				break;
			}
			case CONTACTS_KIND_EMAIL:
			{
				addbtn.setOnClickListener(mAddEmailListener);
				
				break;
			}
			case CONTACTS_KIND_IM:
			{
				addbtn.setOnClickListener(mAddImListener);
				
				break;
			}
			case CONTACTS_KIND_POSTAL:
			{
				addbtn.setOnClickListener(mAddPostalListener);
				
				break;
			}
			case CONTACTS_KIND_WEBSITE:
			{
				addbtn.setOnClickListener(mAddWebsiteListener);
				
				break;
			}
			case CONTACTS_KIND_ORGANIZATION:
			{
				addbtn.setOnClickListener(mAddOrgListener);
				
				break;
			}
			case CONTACTS_KIND_NOTES:
			{
				addbtn.setOnClickListener(mAddNotesListener);
				
				break;
			}
			case CONTACTS_KIND_NICKNAME:
			{
				addbtn.setOnClickListener(mAddNicknameListener);
				
				break;
        	}   
		}
        layout.addView(inflated);
        
        // Each row gets its activity reference set again before being built, because bindLabel
        // reads resources and the click listener through it.
        for (EditEntry entry : section) {
            entry.activity = this;
            layout.addView(buildViewForEntry(entry));
        }
    }    
    
    /**
     * Copies the expanded state of the postal row with this id into its stored record. The address
     * toggle calls it after flipping the row, because SwitchLayout rebuilds the rows from
     * FieldInfoList and would otherwise restore the old state.
     */
    void SaveAddressStatus(int FocusID) {
    	int size = mPostalEntries.size();
		int listsize = FieldInfoList.getInstance().size();
		int i = 0;
		
		boolean bAddr = false;
		
		// The loop leaves i at the matching row, which the write below uses again; if no postal
		// row has this id, nothing changes.
		for (i = 0; i < size; i++) {
			EditEntry editView = findEntryForView(mPostalEntries.get(i).view);
			
			if (editView.id == FocusID) {
				bAddr = true;
				break;
			}
		}
		
		if (bAddr == true) {			
			for (int j = 0; j < listsize; j++) {
				FieldInfo itemInfo = FieldInfoList.getInstance().get(j);
				if (itemInfo.mID == FocusID) {
					EditEntry editView = findEntryForView(mPostalEntries.get(i).view);
					itemInfo.mIsExpand = editView.isExpand;
					break;
				}
			}
		}
    }
    
    /**
     * Sends the current name into the stored name record and records the text that the phonetic
     * reading starts from: the given name into mData7 or the family name into mData9. It does
     * nothing when every visible name field is empty or no card is loaded.
     */
    private void updatePhonetic(boolean aGivenField) {
    	boolean bEnter = (mNameFamilyView.getText().length() > 0) || 
		(mNameGivenView.getText().length() > 0);
		
		if (bEnter == false && mbNameMore == true) {
			bEnter = bEnter || (mNamePrefixView.getText().length() > 0);
			bEnter = bEnter || (mNameMiddleView.getText().length() > 0);
			bEnter = bEnter || (mNameSuffixView.getText().length() > 0);
		}
		if (bEnter) {
	    	// mCardInfo and mPhoneticNameInfo Update.
	    	mCardInfo = CardInfoList.getInstance().get(0);
	    	if (mCardInfo != null) {
	    		boolean bNameIsEmpty = false;
		    	// Reuses the stored name if one exists; otherwise a new record marked as having
		    	// data is created and added at the end.
		    	mPhoneticNameInfo = NameInfoList.getInstance().get(0);
		    	if (mPhoneticNameInfo == null) {
		    		mPhoneticNameInfo = new NameInfo();
		    		mPhoneticNameInfo.mHaveData = true;
		    		bNameIsEmpty = true;
		    	}
		    	
		    	mPhoneticNameInfo.mData1 = mNameGivenView.getText().toString();
				mPhoneticNameInfo.mData2 = mNameFamilyView.getText().toString();
				fillFullName(mPhoneticNameInfo);
				
				if (mbNameMore == true) {
					mPhoneticNameInfo.mData4 = mNamePrefixView.getText().toString();
					mPhoneticNameInfo.mData5 = mNameMiddleView.getText().toString();
					mPhoneticNameInfo.mData6 = mNameSuffixView.getText().toString();
				}
				
				// Only the chosen field's source is updated; the other stored reading is kept.
				if (aGivenField == true) {
					mPhoneticNameInfo.mData7 = mNameGivenView.getText().toString();
				} else {
					mPhoneticNameInfo.mData9 = mNameFamilyView.getText().toString();
				}
				if (bNameIsEmpty == true) {
					NameInfoList.getInstance().addSort(mPhoneticNameInfo);
				}
	    	}
		}
    }
    
    /**
     * Builds the full name mData3 from given (mData1) and family (mData2). Both set: recognition
     * languages 0, 2, 15 and 16 join family then given with no space unless Global.mIsEnglishName
     * is set, so "Ann" and "Lee" give "LeeAnn" or "Ann Lee"; other languages give "Ann Lee". Only
     * one part set gives that part; neither gives "".
     */
    private void fillFullName(NameInfo aNameFieldInfo) {
    	if (aNameFieldInfo.mData1.length() > 0 && aNameFieldInfo.mData2.length() > 0)
		{
			mCardInfo = CardInfoList.getInstance().get(0);
			// With no card loaded, the both-parts case leaves mData3 unchanged.
			if (mCardInfo != null)
			{
				// 这几种识别语言默认姓在前、无空格
				if (mCardInfo.recogLang == 0 ||
			    	mCardInfo.recogLang == 2 ||
				    mCardInfo.recogLang == 15 ||
				    mCardInfo.recogLang == 16)
				{
				    if (Global.mIsEnglishName == true) {
				    	aNameFieldInfo.mData3 = aNameFieldInfo.mData1 + " " + aNameFieldInfo.mData2;
		    		} else {
		    			aNameFieldInfo.mData3 = aNameFieldInfo.mData2 + aNameFieldInfo.mData1;
		    		}
				}
				else
				{
					aNameFieldInfo.mData3 = aNameFieldInfo.mData1 + " " + aNameFieldInfo.mData2;
				}
			}
		}
		else if (aNameFieldInfo.mData1.length() > 0 && aNameFieldInfo.mData2.length() == 0)
		{
			aNameFieldInfo.mData3 = aNameFieldInfo.mData1;
		}
		else if (aNameFieldInfo.mData1.length() == 0 && aNameFieldInfo.mData2.length() > 0)
		{
			aNameFieldInfo.mData3 = aNameFieldInfo.mData2;
		}
		else
		{
			aNameFieldInfo.mData3 = "";
		}
    }
    
    /**
     * 建立单个条目
     */
    View buildViewForEntry(final EditEntry entry) {
    	
        View view;
        // Organization rows use a three-field layout; website, notes and nickname use a layout
        // without a label button; postal rows use the collapsed or expanded address layout; phone,
        // email and IM rows use the common one-field layout.
        if(entry.kind == CONTACTS_KIND_ORGANIZATION) {
        	view = mInflater.inflate(R.layout.edit_contact_entry_org, 
        			mItemsLayout, false);	
        } else
        {
        	if(entry.kind == CONTACTS_KIND_WEBSITE || 
        			entry.kind == CONTACTS_KIND_NOTES ||
        			entry.kind == CONTACTS_KIND_NICKNAME) {
        		view = mInflater.inflate(R.layout.edit_contact_entry_nolabel, 
            			mItemsLayout, false);
        	}
        	else {
        		if (entry.kind == CONTACTS_KIND_POSTAL) {
        			if (entry.isExpand == true) {
        				view = mInflater.inflate(R.layout.edit_contact_addr_expand, 
                    			mItemsLayout, false);
        			} else {
        				view = mInflater.inflate(R.layout.edit_contact_addr, 
                    			mItemsLayout, false);
        			}
        		} else {
		            view = mInflater.inflate(R.layout.edit_contact_entry, 
		            		mItemsLayout, false);
        		}
	        }
        }
        
        // Tagging the root view with the entry lets findEntryForView resolve clicks and focus
        // changes from any child back to this row, and getData1 through getData7 read the widgets
        // through entry.view.
        entry.view = view;
        view.setTag(entry);
        
        // Only layouts with a label button are bound; the three no-label kinds would have no
        // button to find.
        if ((entry.kind != CONTACTS_KIND_WEBSITE) && (entry.kind != CONTACTS_KIND_NOTES) && (entry.kind != CONTACTS_KIND_NICKNAME)) {
        	entry.bindLabel(this);
        }
        
        // Postal address.
    	if (entry.kind == CONTACTS_KIND_POSTAL) {
    		// Address parts street, city, region, postcode and country are always shown; pobox and
    		// neighborhood have fields only in the expanded layout.
    		TextView data1View = (TextView)view.findViewById(R.id.data1);
    		data1View.setHint(entry.hint1);
    		data1View.setText(entry.data1);
    		data1View.setOnFocusChangeListener(mCommonFieldFocusListener);

    		TextView data4View = (TextView)view.findViewById(R.id.data4);
    		data4View.setHint(entry.hint4);
    		data4View.setText(entry.data4);
    		data4View.setOnFocusChangeListener(mCommonFieldFocusListener);

    		TextView data5View = (TextView)view.findViewById(R.id.data5);
    		data5View.setHint(entry.hint5);
    		data5View.setText(entry.data5);
    		data5View.setOnFocusChangeListener(mCommonFieldFocusListener);

    		TextView data6View = (TextView)view.findViewById(R.id.data6);
    		data6View.setHint(entry.hint6);
    		data6View.setText(entry.data6);
    		data6View.setOnFocusChangeListener(mCommonFieldFocusListener);

    		TextView data7View = (TextView)view.findViewById(R.id.data7);
    		data7View.setHint(entry.hint7);
    		data7View.setText(entry.data7);
    		data7View.setOnFocusChangeListener(mCommonFieldFocusListener);

    		if (entry.isExpand == true) {
        		TextView data2View = (TextView)view.findViewById(R.id.data2);
        		data2View.setHint(entry.hint2);
        		data2View.setText(entry.data2);
        		data2View.setOnFocusChangeListener(mCommonFieldFocusListener);

        		TextView data3View = (TextView)view.findViewById(R.id.data3);
        		data3View.setHint(entry.hint3);
        		data3View.setText(entry.data3);
        		data3View.setOnFocusChangeListener(mCommonFieldFocusListener);
    		}
    		
    		// The expand button exists only in the address layouts that contain it, so a missing
    		// button is skipped.
    		ImageButton addrMoreView = (ImageButton)view.findViewById(R.id.addrmore);
    		if (addrMoreView != null) {
        		addrMoreView.setOnClickListener (new View.OnClickListener() {
        			public void onClick(View v) {
        				Global.mFocusType = 4;
        				Global.mFocusID = entry.id;
        				
        				// Lets SaveLayoutData keep this address even if it is still blank, so it
        				// can be rebuilt in its new state.
        				mbAddrExpandStatus = true;
        				// Saves before flipping, so the stored record gets the row's text under
        				// the current layout.
        				SaveLayoutData();
        				entry.isExpand = !entry.isExpand;
        				// Writes the flipped state into the stored record, because the rebuild
        				// takes isExpand from FieldInfo, not from this row.
        				SaveAddressStatus(Global.mFocusID);
        				
        				// Full rebuild, as for the name toggle; focus returns to this address
        				// because of the two globals set above.
        				SwitchLayout();
        				updateAccountAdapter();
        				buildViews();

        			}
        	    });
    		}
    	} 
		// Notes data.
    	else if (entry.kind == CONTACTS_KIND_NOTES) { // 设置输入项
        	TextView data1View = (TextView)view.findViewById(R.id.data1);
            if (data1View != null) {
            	data1View.setOnFocusChangeListener(mCommonFieldFocusListener);
            	// Notes are not held to one line, so longer text can wrap.
            	data1View.setSingleLine(false);
            	data1View.setHint(entry.hint1);
            	// Text is set only on a field that is still empty, which a freshly inflated row
            	// always is.
            	if (data1View.length() == 0)
            		data1View.setText(entry.data1);
                
                switch(entry.keyListener) {
            	    case INPUT_TEXT: {
                		data1View.setKeyListener(TextKeyListener.getInstance()); 
                		break;
            	    }
            	    case INPUT_TEXT_WORDS: {
            	    	data1View.setKeyListener(TextKeyListener
            	    			.getInstance(
                                true, TextKeyListener.Capitalize.WORDS));
            	    	break;
            	    }
            	    case INPUT_TEXT_SENTENCES: {
            	    	data1View.setKeyListener(TextKeyListener
                                .getInstance(
                                    true, TextKeyListener.Capitalize.SENTENCES));
            	    	break;
            	    }
            	    case INPUT_DIALER: {
            	    	data1View.setKeyListener(DialerKeyListener.getInstance());
            	    	data1View.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            	    	break;
            	    }
            	}
            }
        } else {
        	TextView data1View = (TextView)view.findViewById(R.id.data1);
            if (data1View != null) {
            	data1View.setOnFocusChangeListener(mCommonFieldFocusListener);
            	// A row with more than one line gets that height and its maxLines; everything else
            	// is single-line.
            	if (entry.lines > 1) {
            		data1View.setLines (entry.lines);
            		data1View.setMaxLines(entry.maxLines);
            	} else {
            		data1View.setSingleLine();
            	}
            	data1View.setHint(entry.hint1);
            	if (data1View.length() == 0)
            		data1View.setText(entry.data1);
                
                switch(entry.keyListener) {
            	    case INPUT_TEXT: {
                		data1View.setKeyListener(TextKeyListener.getInstance()); 
                		break;
            	    }
            	    case INPUT_TEXT_WORDS: {
            	    	data1View.setKeyListener(TextKeyListener
            	    			.getInstance(
                                true, TextKeyListener.Capitalize.WORDS));
            	    	break;
            	    }
            	    case INPUT_TEXT_SENTENCES: {
            	    	data1View.setKeyListener(TextKeyListener
                                .getInstance(
                                    true, TextKeyListener.Capitalize.SENTENCES));
            	    	break;
            	    }
            	    case INPUT_DIALER: {
            	    	data1View.setKeyListener(DialerKeyListener.getInstance());
            	    	data1View.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            	    	break;
            	    }
            	}
               
                // Email rows also get the email-address input type, which is applied after the key
                // listener.
                if (entry.kind == CONTACTS_KIND_EMAIL)
                {
                    data1View.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
            }
            
            // Department and position fields exist only in the organization layout; other layouts
            // return null and are skipped.
            TextView data2View = (TextView)view.findViewById(R.id.data2);
            if (data2View != null) {
            	data2View.setOnFocusChangeListener(mCommonFieldFocusListener);
            	if (entry.lines > 1) {
            		data2View.setLines (entry.lines);
            		data2View.setMaxLines(entry.maxLines);
            	} else {
            		data2View.setSingleLine();
            	}
            	data2View.setHint(entry.hint2);
            	
            	if (data2View.length() == 0)
            		data2View.setText(entry.data2);
                
                switch(entry.keyListener) {
            	    case INPUT_TEXT: {
                		data2View.setKeyListener(TextKeyListener.getInstance()); 
                		break;
            	    }
            	    case INPUT_TEXT_WORDS: {
            	    	data2View.setKeyListener(TextKeyListener
            	    			.getInstance(
                                true, TextKeyListener.Capitalize.WORDS));
            	    	break;
            	    }
            	    case INPUT_TEXT_SENTENCES: {
            	    	data2View.setKeyListener(TextKeyListener
                                .getInstance(
                                    true, TextKeyListener.Capitalize.SENTENCES));
            	    	break;
            	    }
            	    case INPUT_DIALER: {
            	    	data2View.setKeyListener(DialerKeyListener.getInstance());
            	    	data2View.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            	    	break;
            	    }
            	}
            }
            
            TextView data3View = (TextView)view.findViewById(R.id.data3);
            if (data3View != null) {
            	data3View.setOnFocusChangeListener(mCommonFieldFocusListener);
            	if (entry.lines > 1) {
            		data3View.setLines (entry.lines);
            		data3View.setMaxLines(entry.maxLines);
            	} else {
             		data3View.setSingleLine();
            	}
            	data3View.setHint(entry.hint3);
            	
            	if (data3View.length() == 0)
            		data3View.setText(entry.data3);
                
                switch(entry.keyListener) {
            	    case INPUT_TEXT: {
                		data3View.setKeyListener(TextKeyListener.getInstance()); 
                		break;
            	    }
            	    case INPUT_TEXT_WORDS: {
            	    	data3View.setKeyListener(TextKeyListener
            	    			.getInstance(
                                true, TextKeyListener.Capitalize.WORDS));
            	    	break;
            	    }
            	    case INPUT_TEXT_SENTENCES: {
            	    	data3View.setKeyListener(TextKeyListener
                                .getInstance(
                                    true, TextKeyListener.Capitalize.SENTENCES));
            	    	break;
            	    }
            	    case INPUT_DIALER: {
            	    	data3View.setKeyListener(DialerKeyListener.getInstance());
            	    	data3View.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            	    	break;
            	    }
            	}
            }
            
        }
        
        // Each toggle button draws its on or off image from the matching isChecked flag and routes
        // taps through mCommonClickListener.
        ImageButton deleteView = (ImageButton)view.findViewById(R.id.delete);
        if (deleteView != null) {
        	deleteView.setOnClickListener(mCommonClickListener);
            
            if (entry.isChecked == true) {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
			} else {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
			}
        }
        
        deleteView = (ImageButton)view.findViewById(R.id.delete2);
        if (deleteView != null) {
        	deleteView.setOnClickListener(mCommonClickListener);
            
            if (entry.isChecked2 == true) {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
			} else {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
			}
        }
        
        deleteView = (ImageButton)view.findViewById(R.id.delete3);
        if (deleteView != null) {
        	deleteView.setOnClickListener(mCommonClickListener);
            
            if (entry.isChecked3 == true) {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_on_button));
			} else {
				deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_delete_off_button));
			}
        }
        
        return view;
    }
    
    /**
     * One editable row. Besides its text (the inherited data fields), it keeps its store id, type
     * code, widget view, up to three export flags, the postal expand state and up to three card
     * rectangles, the second and third of which only organization rows use.
     */
    private final static class EditEntry extends ContactEntryAdapter.Entry {
        /**
         * Matches FieldInfo.mID; SaveLayoutData uses it to find the row's stored record.
         */
        public int id;                
        
        /**
         * One of the INPUT_ codes, which buildViewForEntry uses to pick a key listener.
         */
        public int keyListener;        
        public String hint1;
        public String hint2;
        public String hint3;
        public String hint4;
        public String hint5;
        public String hint6;
        public String hint7;
        
        /**
         * Type code chosen by label position, for example 100 to 107 for phone; custom codes show
         * the free-text label.
         */
        public int type;
        
        /**
         * Root view of the inflated row, set by buildViewForEntry; while it is non-null, the
         * getDataN methods read the widgets instead of the stored strings.
         */
        public View view;
                
        /**
         * Export flags for the first, second and third field; SaveLayoutData copies them into
         * mIsExport1 to mIsExport3.
         */
        public boolean isChecked;
        public boolean isChecked2;
        public boolean isChecked3;
        /**
         * Postal only: chooses the expanded address layout, which adds the pobox and neighborhood
         * fields.
         */
        public boolean isExpand;
        
        /**
         * Needed by bindLabel for resources and for the shared click listener.
         */
        public EditContactActivity activity;
        
        /**
         * Rows with more than one line get that many lines; the factories here use 1.
         */
        public int lines;
        
        /**
         * Card rectangle of the first field; -1 on any edge means there is nothing to clip.
         */
        public int left;
		public int top;
		public int right;
		public int bottom;
		
		/**
		 * Rectangles of the department and position fields of an organization row.
		 */
		public int left2;
		public int top2;
		public int right2;
		public int bottom2;
		
		public int left3;
		public int top3;
		public int right3;
		public int bottom3;

        public EditEntry(EditContactActivity activity, 
                String label, int type, String data, int id,
                int left, int top, int right, int bottom) {
            
            // Defaults apply first: all export flags on, collapsed, every rectangle -1. The
            // arguments then override type, label, data1, id and the first rectangle.
            super();
            this.activity = null;
            this.view = null;
            this.hint1 = "";
            this.hint2 = "";
            this.hint3 = "";
            this.hint4 = "";
            this.hint5 = "";
            this.hint6 = "";
            this.hint7 = "";
            
            this.type = -1;
            
            this.lines = 1;
            this.id = 0;
            
            this.isChecked = true;
            this.isChecked2 = true;
            this.isChecked3 = true;
            this.isExpand = false;
            
            this.left = -1;
			this.top = -1;
			this.right = -1;
			this.bottom = -1;
		
			this.left2 = -1;
			this.top2 = -1;
			this.right2 = -1;
			this.bottom2 = -1;
			
		    this.left3 = -1;
			this.top3 = -1;
			this.right3 = -1;
			this.bottom3 = -1;
            
	        this.activity = activity;
            this.label = label;            
            this.type = type;
            this.data1 = data;
            this.id = id;
            this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
        }

        /**
         * Changes type and label together; the button is redrawn at once only when the row already
         * has a view, otherwise buildViewForEntry binds it later.
         */
        public void setLabel(Context context, int typeIn, String labelIn) {
            type = typeIn;            
            label = labelIn;
            
            if (this.view != null) {
                bindLabel(context);
            }
        }
        
        /**
         * Writes the label text for the current type onto the row's label button and attaches the
         * shared click listener. Custom types show the stored label, or the generic custom string
         * when the label is null. Requires view to be set.
         */
        public void bindLabel(Context context) {
            
            String labelString = null;
            Button v = (Button)view.findViewById(R.id.label);
            
            switch(kind)
            {
            	case CONTACTS_KIND_PHONE:
            	{
            		switch(type)
	            	{
	            		case 100:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_home_label);
	            			
	            			break;
	            		}
	            		case 101:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_mobile_label);
	            			
	            			break;
	            		}
	            		case 102:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_work_label);
	            			
	            			break;
	            		}
	            		case 103:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_workfax_label);
	            			
	            			break;
	            		}
	            		case 104:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_homefax_label);
	            			
	            			break;
	            		}
	            		case 105:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_pager_label);
	            			
	            			break;
	            		}
	            		case 106:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_phone_field_other_label);
	            			
	            			break;
	            		}
	            		case 107:
	            		{
	            			// New custom rows already carry the generic custom title as their
	            			// label, so this shows that title until the user confirms their own
	            			// text.
	            			if (label != null) {
	            				labelString = label;
	            			} else {
	            				labelString = activity.getResources().getString(R.string.ids_editor_phone_field_custom_label);
	            			}
	            			
	            			break;
	            		}
	            	}
            		
            		break;
            	}
            	// Email and postal share one switch because their codes line up: 300 and 400 are
            	// home, 301 and 401 work, 302 and 402 other, 303 and 403 custom.
            	case CONTACTS_KIND_EMAIL:
	        	case CONTACTS_KIND_POSTAL:
            	{
            		switch(type)
	            	{
	            		case 300:
	            		case 400:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_field_home_label);
	            			
	            			break;
	            		}
	            		case 301:
	            		case 401:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_field_work_label);
	            			
	            			break;
	            		}
	            		case 302:
	            		case 402:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_field_other_label);
	            			
	            			break;
	            		}
	            		case 303:
	            		case 403:
	            		{
	            			if (label != null) {
	            				labelString = label;
	            			} else {
	            				labelString = activity.getResources().getString(R.string.ids_editor_field_custom_label);
	            			}
	            			
	            			break;
	            		}
	            	}
            		
            		break;
            	}
            	case CONTACTS_KIND_IM:
            	{
            		switch(type)
	            	{
	            		case 200:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_im_field_aim_label);
	            			
	            			break;
	            		}
	            		case 201:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_im_field_msn_label);
	            			
	            			break;
	            		}
	            		case 202:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_im_field_yahoo_label);
	            			
	            			break;
	            		}
	            		case 203:
	        			{
	        				labelString = activity.getResources().getString(R.string.ids_editor_im_field_skype_label);
	        				
	        				break;
	        			}
		        		case 204:
	        			{
	        				labelString = activity.getResources().getString(R.string.ids_editor_im_field_qq_label);
	        				
	        				break;
	        			}
		        		case 205:
	        			{
	        				labelString = activity.getResources().getString(R.string.ids_editor_im_field_gtalk_label);
	        				
	        				break;
	        			}
		        		case 206:
	        			{
	        				labelString = activity.getResources().getString(R.string.ids_editor_im_field_icq_label);
	        				
	        				break;
	        			}
		        		case 207:
	        			{
	        				labelString = activity.getResources().getString(R.string.ids_editor_im_field_jabber_label);
	        				
	        				break;
	        			}
		        		case 208:
	        			{
	        				if (label != null) {
	            				labelString = label;
	            			} else {
	            				labelString = activity.getResources().getString(R.string.ids_editor_im_field_custom_label);
	            			}
	        				
	        				break;
	        			}
            	    }
            		
            		break;
            	}
	        	case CONTACTS_KIND_ORGANIZATION:
	        	{
	        		switch(type)
	            	{
	            		case 500:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_org_field_work_label);
	            			
	            			break;
	            		}
	            		case 501:
	            		{
	            			labelString = activity.getResources().getString(R.string.ids_editor_org_field_other_label);
	            			
	            			break;
	            		}
	            		case 502:
	            		{
	            			if (label != null) {
	            				labelString = label;
	            			} else {
	            				labelString = activity.getResources().getString(R.string.ids_editor_org_field_custom_label);
	            			}
	            			
	            			break;
	            		}
	            	}
	        		
	        		break;
	        	}
	        	// Kinds without labels leave the text null; they never reach here, because
	        	// buildViewForEntry skips them.
	        	default:
	        	{
	        		break;
	        	}
            }
            
            v.setText(labelString);
            v.setOnClickListener(activity.mCommonClickListener);
        }
        
        /**
         * Reads the live data1 widget while the row has a view; otherwise it returns the stored
         * value, or "" when that is null. getData2 to getData7 work the same way, and callers ask
         * only for fields that the row's layout contains.
         */
        public String getData1() {
            if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data1)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
          
            return ((data1 != null) ? data1.toString():"");
        }
        
        public String getData2() {
            if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data2)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data2 != null) ? data2.toString():"");
        }
        
        public String getData3() {
            if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data3)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data3 != null) ? data3.toString():"");
        }
        
        public String getData4() {
        	if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data4)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data4 != null) ? data4.toString():"");
        }
        
        public String getData5() {
            if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data5)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data5 != null) ? data5.toString():"");
        }
        
        public String getData6() {
        	if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data6)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data6 != null) ? data6.toString():"");
        }
        
        public String getData7() {
        	if (this.view != null) {
                CharSequence chars = ((TextView)this.view.findViewById(R.id.data7)).getText();
                if(chars != null) {
                	return chars.toString();
                }
            }
            
            return ((data7 != null) ? data7.toString():"");
        }
        
        /**
         * Builds an organization row: company goes into data1, department into data2 and position
         * into data3, each with its own export flag and rectangle, and words are capitalized.
         */
        public static final EditEntry newOrganizationEntry(EditContactActivity activity, 
                String label, int type, String company, String department, String position, int id, 
                boolean checked1, boolean checked2, boolean checked3,
                int left, int top, int right, int bottom,
                int left2, int top2, int right2, int bottom2,
                int left3, int top3, int right3, int bottom3) {
        	
            EditEntry entry = new EditEntry(activity, label, type, company, id, 
            		left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_company_label);
            entry.hint2 = activity.getResources().getString(
                    R.string.ids_editor_hint_department_label);
            entry.hint3 = activity.getResources().getString(
                    R.string.ids_editor_hint_position_label);
            
            entry.data2 = department;
            entry.data3 = position;
            
            entry.kind = CONTACTS_KIND_ORGANIZATION;
            entry.keyListener = INPUT_TEXT_WORDS;
            
            entry.isChecked = checked1;
            entry.isChecked2 = checked2;
            entry.isChecked3 = checked3;
            
            entry.left2 = left2;
            entry.top2 = top2;
            entry.right2 = right2;
            entry.bottom2 = bottom2;
            
            entry.left3 = left3;
            entry.top3 = top3;
            entry.right3 = right3;
            entry.bottom3 = bottom3;
            return entry;
        }
        
		public static final EditEntry newNotesEntry(EditContactActivity activity,
				String data, int id, boolean checked, int left, int top,
				int right, int bottom) {
			// Notes rows have no label and always use type 600.
			EditEntry entry = new EditEntry(activity, "", 600, data, id, left,
					top, right, bottom);

			entry.hint1 = activity.getResources().getString(
					R.string.ids_editor_hint_notes_label);
			entry.lines = 1;
			entry.kind = CONTACTS_KIND_NOTES;
			entry.keyListener = INPUT_TEXT_SENTENCES;

			entry.isChecked = checked;
			return entry;
		}
		
		/**
		 * Nickname rows have no label, always use type 700 and capitalize sentences.
		 */
		public static final EditEntry newNicknameEntry(EditContactActivity activity, 
                String data, int id, boolean checked, int left, int top, int right, int bottom) {
        	
            EditEntry entry = new EditEntry(activity, "", 700, data, id,
            		left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_nickname_label);
            entry.lines = 1;
            entry.kind = CONTACTS_KIND_NICKNAME;
            entry.keyListener = INPUT_TEXT_SENTENCES;

            entry.isChecked = checked;
            return entry;
        }
        
        /**
         * Phone rows use the dialer key listener, so typed digits are formatted as a phone number.
         */
        public static final EditEntry newPhoneEntry(EditContactActivity activity, 
                String label, int type, String data, int id, boolean checked,
                int left, int top, int right, int bottom) {
            
            EditEntry entry = new EditEntry(activity, label, type, data, id,
            		left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_phone_label);
            entry.kind = CONTACTS_KIND_PHONE;
            entry.keyListener = INPUT_DIALER;
            entry.isChecked = checked;
            
            return entry;
        }
        
        /**
         * Email rows use the plain text listener; buildViewForEntry also applies the email input
         * type.
         */
        public static final EditEntry newEmailEntry(EditContactActivity activity, 
                String label, int type, String data, int id, boolean checked,
                int left, int top, int right, int bottom) {
            EditEntry entry = new EditEntry(activity, label, type, data, id,
            		left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_email_label);
            entry.kind = CONTACTS_KIND_EMAIL;
            entry.keyListener = INPUT_TEXT;
            entry.isChecked = checked;
            
            return entry;
        }
        
        public static final EditEntry newPostalEntry(EditContactActivity activity,
                String label, int type, String street, String pobox, 
                String neighborhood, String city, String region, 
                String postcode, String country, int id, boolean checked,
                boolean expand, int left, int top, int right, int bottom) {
            // Data starts as null and is then replaced by the seven address parts: street, pobox,
            // neighborhood, city, region, postcode, country, in data1 to data7.
            EditEntry entry = new EditEntry(activity, label, type, 
                    null, id, left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_street_label);
            entry.hint2 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_pobox_label);
            entry.hint3 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_neighborhood_label);
            entry.hint4 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_city_label);
            entry.hint5 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_state_label);
            entry.hint6 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_zipcode_label);
            entry.hint7 = activity.getResources().getString(
                    R.string.ids_editor_hint_addr_country_label);
            
            entry.data1 = street;
            entry.data2 = pobox;
            entry.data3 = neighborhood;
            entry.data4 = city;
            entry.data5 = region;
            entry.data6 = postcode;
            entry.data7 = country;
            
            entry.kind = CONTACTS_KIND_POSTAL;
            entry.keyListener = INPUT_TEXT_WORDS;
            entry.lines = 1;
            entry.isChecked = checked;
            entry.isExpand = expand;
            
            return entry;
        }
        
        /**
         * Website rows have no label, always use type 800 and are held to one line.
         */
        public static final EditEntry newWebsiteEntry(EditContactActivity activity,
                String data, int id, boolean checked,
                int left, int top, int right, int bottom) {
            EditEntry entry = new EditEntry(activity, "", 800, data, id,
            		left, top, right, bottom);
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_website_label);
            entry.kind = CONTACTS_KIND_WEBSITE;
            entry.keyListener = INPUT_TEXT_WORDS;
            entry.maxLines = 1;
            entry.lines = 1;
            entry.isChecked = checked;
            
            return entry;
        }
        
        /**
         * IM rows use the plain text listener, and their type and label come from the caller.
         */
        public static final EditEntry newImEntry(EditContactActivity activity, 
                String label, int type, String data, int id, boolean checked,
                int left, int top, int right, int bottom) {
            EditEntry entry = new EditEntry(activity, label, type, data, id,
            		left, top, right, bottom);    
            
            entry.hint1 = activity.getResources().getString(
                    R.string.ids_editor_hint_im_label);
            entry.kind = CONTACTS_KIND_IM;
            entry.keyListener = INPUT_TEXT;
            entry.isChecked = checked;
            
            return entry;
        }
    }

    /**
     * 此处添加几个XML按钮的监听器
     */
    private View.OnClickListener mImageBtnClickListener = new View.OnClickListener() {
    
        public void onClick(View arg0) {
            // Flips the global favorite flag that doExportToContact writes as starred, and redraws
            // the star.
            Global.mFavorites = !Global.mFavorites;
            ImageButton favoriteCheckBox = (ImageButton)findViewById(R.id.star);
            
            if (Global.mFavorites == true)
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_on));
			else 
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_rating_off));
        }
    };
    
    /**
     * Opens the phone label list; picking an item adds a phone row through
     * AddPhoneBtnPickedListener.
     */
    View.OnClickListener mAddPhoneListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
        	String[] labels = getResources().getStringArray(
            		R.array.IDS_EDITOR_PHONE_LABEL_ARRAY);
        	new AlertDialog.Builder(EditContactActivity.this).setItems(labels, 
        			new AddPhoneBtnPickedListener(
        					mPhoneEntries, labels)) .setTitle(
                    getResources().getString(
                            R.string.ids_dialog_moreinfo_title)).show();
        }
    };
    
    /**
     * Email uses the general label array, the same one postal uses, so positions line up with
     * getTypeFromLabelPosition for both.
     */
    View.OnClickListener mAddEmailListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
        	String[] labels = getResources().getStringArray(
            		R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY);
        	new AlertDialog.Builder(EditContactActivity.this)
        			.setItems(labels,
        				new AddEmailBtnPickedListener(
        						mEmailEntries, labels)) .setTitle(
        								getResources().getString(
        										R.string.ids_dialog_moreinfo_title)).show();
        }
    };
    
    View.OnClickListener mAddImListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
        	String[] labels = getResources().getStringArray(
            		R.array.IDS_EDITOR_IM_LABEL_ARRAY);
        	new AlertDialog.Builder(EditContactActivity.this)
        			.setItems(labels, 
        					new AddImBtnPickedListener(
        							mImEntries, labels)) .setTitle(
        									getResources().getString(
        											R.string.ids_dialog_moreinfo_title)).show();
        }
    };
    
    View.OnClickListener mAddPostalListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
        	String[] labels = getResources().getStringArray(
            		R.array.IDS_EDITOR_GENERAL_LABEL_ARRAY);
        	new AlertDialog.Builder(EditContactActivity.this)
        			.setItems(labels, 
        					new AddPostalBtnPickedListener(
        							mPostalEntries, labels)) .setTitle(
        									getResources().getString(
        											R.string.ids_dialog_moreinfo_title)).show();
        }
    };
    
    View.OnClickListener mAddOrgListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
        	String[] labels = getResources().getStringArray(
            		R.array.IDS_EDITOR_ORG_LABEL_ARRAY);
        	new AlertDialog.Builder(EditContactActivity.this)
        			.setItems(labels, 
        					new AddOrgBtnPickedListener(
        							mOrgEntries, labels)) .setTitle(
        									getResources().getString(
        											R.string.ids_dialog_moreinfo_title)).show();
        }
    };
    
    /**
     * Website rows need no label, so a row is added at once after the same save, clear and reload
     * cycle, with focus type 5.
     */
    View.OnClickListener mAddWebsiteListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();
                    	
        	mID++;
            EditEntry entry = EditEntry.newWebsiteEntry(
                EditContactActivity.this, "",
                mID, true, -1, -1, -1, -1);
        	
        	mWebsiteEntries.add(entry);
        	
        	Global.mFocusID = mID;
            Global.mFocusType = 5;
            buildViews();
        }
    };
    
    /**
     * Adds a notes row directly; focus type 7 makes buildViews focus it.
     */
    View.OnClickListener mAddNotesListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();

        	mID++;
            EditEntry entry = EditEntry.newNotesEntry(
    			EditContactActivity.this, "",
    			mID, true, -1, -1, -1, -1);
        	
        	mNotesEntries.add(entry);
        	
        	Global.mFocusID = mID;
            Global.mFocusType = 7;
            buildViews();
        }
    };
    
    /**
     * Adds a nickname row directly; focus type 8 makes buildViews focus it.
     */
    View.OnClickListener mAddNicknameListener = new View.OnClickListener() {
        
        public void onClick(View arg0) {
            SaveLayoutData();
            RemoveAllEntries();
            LoadLayoutData();

        	mID++;
            EditEntry entry = EditEntry.newNicknameEntry(
    			EditContactActivity.this, "",
    			mID, true, -1, -1, -1, -1);
        	
            mNicknameEntries.add(entry);
        	
        	Global.mFocusID = mID;
            Global.mFocusType = 8;
            buildViews();
        }
    };
    
    private View.OnClickListener mNamePhoneticGivenClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Given-name mode sends the given name to updatePhonetic and directs later readings to
        	// mData7.
        	mPhoneticGivenMode = true;
        	updatePhonetic(mPhoneticGivenMode);
        }
    };
    
    private View.OnClickListener mNamePhoneticFamilyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Family-name mode sends the family name to updatePhonetic and directs later readings
        	// to mData9.
        	mPhoneticGivenMode = false;
        	updatePhonetic(mPhoneticGivenMode);
        }
    };
    
    /**
     * 姓名数据框事件监听
     */
    private View.OnFocusChangeListener mNameFieldFocusListener = new View.OnFocusChangeListener() {

    	public void onFocusChange(View v, boolean hasFocus) {
    		if (hasFocus) {
    			// All name fields share the single rectangle stored with the name, taken from
    			// mNameInfo as LoadLayoutData left it.
    			mFieldRect.set(mNameInfo.mLeft, mNameInfo.mTop, mNameInfo.mRight, mNameInfo.mBottom);
    			if (Global.mFieldImageExpand == true)
    	      	{
    				setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom);
    	      	}
    		}
    	}
	};
    
    private View.OnFocusChangeListener mCommonFieldFocusListener = new View.OnFocusChangeListener() {
    
    	public void onFocusChange(View v, boolean hasFocus) {
    		if (hasFocus) {
    			// The focused widget is a child of a tagged row, so the row is found by climbing
    			// its parents.
    			EditEntry entry = findEntryForView(v);
    			
    			// For organization rows, the focused field's own id chooses the company,
    			// department or position rectangle; other kinds always use the first rectangle.
    			if (entry.kind == CONTACTS_KIND_ORGANIZATION && v.getId() == R.id.data1) {
    				mFieldRect.set(entry.left, entry.top, entry.right, entry.bottom);
    			} else if (entry.kind == CONTACTS_KIND_ORGANIZATION && v.getId() == R.id.data2) {
    				mFieldRect.set(entry.left2, entry.top2, entry.right2, entry.bottom2);
    			} else if (entry.kind == CONTACTS_KIND_ORGANIZATION && v.getId() == R.id.data3) {
    				mFieldRect.set(entry.left3, entry.top3, entry.right3, entry.bottom3);
    			} else {
    				mFieldRect.set(entry.left, entry.top, entry.right, entry.bottom);
    			}
    			
    			// The clip is cut only while the global expand flag is set; a -1 rectangle gives a
    			// blank strip instead of a clip.
    			if (Global.mFieldImageExpand == true)
    	      	{
    				setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom);
    	      	}
    		}
    	}
	};
    
    @Override
	public void onAccountsUpdated(Account[] accounts) {
	   // Only the button text is refreshed; the account lists are rebuilt the next time the
	   // category dialog opens.
	   updateAccountAdapter();
    }

    /**
     * Free-text reading dialog. Yes stores the typed text, or "" when it is empty, into the given
     * or family reading according to mPhoneticGivenMode and shows it.
     */
    private Dialog CreateCustomPhoneticDLG() {
		Dialog aRet = null;
		final EditText editview = new EditText(this);
		editview.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.logo);
		builder.setCancelable(true);
	
		if (editview != null)
			builder.setView(editview);
		
		builder.setTitle(this.getResources().getString(R.string.ids_editor_dialog_custom_title));
		
		builder.setNegativeButton(this.getResources().getString(R.string.ids_dialog_no_button_label),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Removing instead of dismissing makes the dialog start empty the next time it is
				// shown.
				removeDialog(19);
			}
		});

		builder.setPositiveButton(this.getResources().getString(R.string.ids_dialog_yes_button_label),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(19);

				if (editview.getText().length() > 0) {
					if (mPhoneticGivenMode) {
						mPhoneticNameInfo.mData7 = editview.getText().toString();
						mNamePhoneticGivenView.setText(mPhoneticNameInfo.mData7);
					} else {
						mPhoneticNameInfo.mData9 = editview.getText().toString();
						mNamePhoneticFamilyView.setText(mPhoneticNameInfo.mData9);
					}
				} else {
					if (mPhoneticGivenMode) {
						mPhoneticNameInfo.mData7 = "";
						mNamePhoneticGivenView.setText(mPhoneticNameInfo.mData7);
					} else {
						mPhoneticNameInfo.mData9 = "";
						mNamePhoneticFamilyView.setText(mPhoneticNameInfo.mData9);
					}
				}
			}
		});
		
		aRet = builder.create();
		return aRet;
    }
    
    /**
     * Lists phonetic candidates for the chosen name field. The first item always opens the
     * free-text dialog; the rest come from the '|'-separated result of Utility.getPhonetic, which
     * gets the app data directory as a path.
     */
    private Dialog CreatePhoneticDLG() {
		Dialog aRet = null;
		LinearLayout layoutView = null;
		LayoutInflater layoutInflater = getLayoutInflater();
		if (layoutInflater != null) {
			layoutView = (LinearLayout) layoutInflater.inflate(R.layout.phoneticlist, null);
			if (layoutView != null) {
				if (mCardInfo == null)
					mCardInfo = CardInfoList.getInstance().get(0);
				// The data directory path with a trailing slash is passed to getPhonetic.
				String path = getApplicationInfo().dataDir + "/";
				String phonetic;
				if (mPhoneticGivenMode) {
					phonetic = Utility.getPhonetic(mNameGivenView.getText().toString(), 15, path);
				} else {
					phonetic = Utility.getPhonetic(mNameFamilyView.getText().toString(), 15, path);
				}
				
				if (phonetic != null) {
					phonetic.trim();
				}
				
				// Counts separators to size the list. For example, "ab|cd|" has two, so the list
				// becomes [custom item, "ab", "cd"].
				int count = 0;
				if (phonetic != null && phonetic.length() > 0) {
					for (int i = 0; i < phonetic.length(); i++) {
						if (phonetic.charAt(i) == '|') {
							count++;
						}
					}
				}
				
				mPhoneticName = new ArrayList<String>(count + 1);
				if (mPhoneticName == null) {
					return null;
				}
				String candidate = getResources().getString(R.string.ids_editor_phonetic_custom);
				mPhoneticName.add(candidate);
					
				candidate = "";
				if (phonetic != null && phonetic.length() > 0) {
					int index = 0;
					// A candidate is added only when its '|' is reached, and the loop stops after
					// count candidates; for "ab|cd" only "ab" is added.
					for (int i = 0; i < phonetic.length() && index < count; i++) {
						if (phonetic.charAt(i) == '|') {
							mPhoneticName.add(candidate);
							index++;
							candidate = "";
						} else {
							candidate += phonetic.charAt(i);
						}
					}
				}
				
				ListView phoneticlistview = (ListView) layoutView.findViewById(R.id.phoneticlistview);
				phoneticlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPhoneticName));
				phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// The back key removes the dialog so the next opening builds a fresh
							// candidate list; returning false lets the key still close it.
							removeDialog(18);
						}
						return false;
					}
				});
				phoneticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a,  View v, int position, long id) {
						removeDialog(18);
						// Position 0 is the custom item; other positions store the tapped
						// candidate as the reading.
						if (position == 0) {
							showDialog(19);
						} else {
							if (mPhoneticGivenMode) {
								mPhoneticNameInfo.mData7 = mPhoneticName.get(position);
								mNamePhoneticGivenView.setText(mPhoneticNameInfo.mData7);
							} else {
								mPhoneticNameInfo.mData9 = mPhoneticName.get(position);
								mNamePhoneticFamilyView.setText(mPhoneticNameInfo.mData9);
							}
						}
						// The candidate list belongs to one showing; the next showing builds a new
						// one.
						mPhoneticName = null;
					}
				});
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo);
		builder.setCancelable(true);

		// If the layout could not be inflated, an empty dialog with only the icon and title is
		// still returned.
		if (layoutView != null) {
			builder.setView(layoutView);
		}
		
		builder.setTitle(this.getResources().getString(R.string.app_name));
		
		aRet = builder.create();
		return aRet;
    }
	
	/**
	 * Account and group picker. It rebuilds the four parallel lists from the current accounts each
	 * time, shows them as an expandable list with one group open, and stores the picked account,
	 * type, category and category ID in the preferences.
	 */
	private Dialog CreateCategoryDLG() {
		Dialog aRet = null;

		// Set account Data
		mAccountNameList = new ArrayList<String>();
		mAccountTypeList = new ArrayList<String>();
		mGroupList = new ArrayList<List<String>>();
		mGroupIDList = new ArrayList<List<Long>>();
		
		// The utility fills the lists and returns the account index to open first.
		mExpandID = Utility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);
		
		LinearLayout layoutView = null;
		LayoutInflater layoutInflater = getLayoutInflater();
		if (layoutInflater != null) {
			layoutView = (LinearLayout) layoutInflater.inflate(R.layout.expandlist, null);
			if (layoutView != null) {
				mExpandList = (ExpandableListView) layoutView.findViewById(R.id.accountexpand);
				mAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, getResources().getDisplayMetrics().density);
	
				if (mExpandList != null && mAdapter != null) {
					mExpandList.setAdapter(mAdapter);
					mExpandList.expandGroup(mExpandID);
	
					// Keeps at most one account open: opening another collapses the one open
					// before and records the new index.
					mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						public void onGroupExpand(int groupPosition) {
							if (mExpandID != groupPosition) {
								mExpandList.collapseGroup(mExpandID);
								mExpandID = groupPosition;
							}
						}
					});
	
					// Returning false keeps the default expand and collapse behavior on group
					// taps.
					mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID) {
							return false;
						}
					});
	
					mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
							// The dialog is removed, not dismissed, so the next opening lists
							// current accounts.
							removeDialog(16);
							// Account index 0 means local saving; any other index saves to that
							// account.
							if (aAccountIndex == 0) {
								PreferenceInfo.getInstance().writeIsSaveLocal(EditContactActivity.this, true);
							} else {
								PreferenceInfo.getInstance().writeIsSaveLocal(EditContactActivity.this, false);
							}
							// The button shows the account name on the first line and the group
							// name on the second, matching updateAccountAdapter's layout.
							String showmsg = mAccountNameList.get(aAccountIndex);
							showmsg += "\n" + mGroupList.get(aAccountIndex).get(aGroupIndex);
							mAccountSpinner.setText(showmsg);
							
							PreferenceInfo.getInstance().writeTargetAccountName(EditContactActivity.this, mAccountNameList.get(aAccountIndex));

							PreferenceInfo.getInstance().writeTargetAccountType(EditContactActivity.this, mAccountTypeList.get(aAccountIndex));

							PreferenceInfo.getInstance().writeTargetAccountCategory(EditContactActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
							// The stored category ID later decides whether doExportToContact adds
							// a group-membership row.
							PreferenceInfo.getInstance().writeTargetAccountCategoryID(EditContactActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
							
							return false;
						}
					});
	
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo);
		builder.setCancelable(true);
		if (layoutView != null)
			builder.setView(layoutView);
		// Back and cancel both remove the dialog, so it is rebuilt next time however it was
		// closed.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						removeDialog(16);
					}
					return false;
				}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(16);
				}
		});
		builder.setTitle(this.getResources().getString(R.string.ids_setting_export_target_dialogtitle));
		
		aRet = builder.create();
		return aRet;	
	}
}
