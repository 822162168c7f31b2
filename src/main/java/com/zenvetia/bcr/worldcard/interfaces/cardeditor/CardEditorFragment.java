/*
 * Drives the card editing screen: it shows the front or rear card image, builds an editable list
 * from the fields of CardEditorActivity.mCard, and writes each edit straight back into that shared
 * model while raising the activity's mIsContentsEdited flag. Every generated view gets an integer
 * ID that packs the field group, entry index and data slot, so a few shared listeners can decode
 * which model value a view belongs to. After any structural change loadFieldListLayouts rebuilds
 * the list in full, and LoadCardImageTask reloads the image; when that load completes it also
 * refreshes the profile row and re-highlights the focused field's region on the image. Photo,
 * crop, note, category and export actions start other activities or dialogs, and their results are
 * delivered to the hosting activity rather than to this fragment.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that works only inside CardEditorActivity: nearly every handler casts mActivity to that
 * class and reads or writes its static mCard, mIsFavorites and mFileExplorerResultType, so
 * attaching it to any other activity would fail at the first cast. onAttach must run before
 * anything else here, because mActivity is the context used for resources, dialogs and preferences
 * throughout.
 */
public class CardEditorFragment extends Fragment {
    // Debug
    @SuppressWarnings("unused")
    private final static String TAG = CardEditorFragment.class.getSimpleName();

    /**
     * Share of the screen height given to the card image in portrait; on a display 1920 px tall
     * the image area becomes 1920 × 0.33 = 633.6 px high before it is cast to int for layout.
     */
    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33F;

    /**
     * Current target width of the card image area in pixels; calcCardImageSize recomputes it on
     * each refresh, and the same value is used both as the layout width and as the decode width
     * for the bitmap.
     */
    private float	CARD_IMAGE_WIDTH;		 // Card image width(px)
    /**
     * Current target height in pixels; LoadCardImageTask may lower it to the toolbar height when
     * no readable front image exists in portrait, which collapses the image area to a thin strip.
     */
    private float	CARD_IMAGE_HEIGHT;		 // Card image height(px)

    // Activity
    private Activity		mActivity	      = null;

    // View
    private View mRootView;
    /**
     * Which side of the card is on screen; it is static, so every instance shares it, and
     * onCreateView resets it to the front. The turn-over button, the focus listener and
     * LoadCardImageTask all read or flip it, and the crop and change-image actions pass it on.
     */
    public static  boolean mIsFrontImage	  = true; // Is front image or rear image
    /**
     * Toolbar whose background LoadCardImageTask switches between transparent and opaque; the
     * TopSheet menu is also shown anchored to it.
     */
    private RelativeLayout	mRelativeLayoutToolBar;
    /**
     * Container that loadFieldListLayouts empties and refills with every section on each rebuild.
     */
    private LinearLayout	mCardFieldListLayout; 	         // List layout
    private CardFieldImage	mFieldImage;            // Card image field
    /**
     * Profile row that is recreated by every loadFieldListLayouts call; onResume and
     * refreshProfileFrame look up the turn-over button inside it, so they need at least one
     * rebuild to have happened first.
     */
    private LinearLayout	mProfileFrame; 	         // Profile field
    private LayoutInflater  mLayoutInflater;
    private ImageView mImageViewFavorites;
    private TopSheet mTopSheet;
    /**
     * Static so that the static nested ExportAccountFragment can update these labels; both are
     * assigned only when loadFieldListLayouts builds the export section.
     */
    private static TextView	mAccountNameTextView  	= null;
    private static TextView	mAccountGroupTextView 	= null;

    /**
     * Compared with CardEditorActivity.CARD_EDIT_MODE values: any mode other than GENERAL adds the
     * export section, and EXPORT_CONTACT also disables its toggle. It only takes effect at the
     * next loadFieldListLayouts.
     */
    private int mEditMode = 0;
    /**
     * Last bitmap handed to mFieldImage; onDestroy recycles it.
     */
    private Bitmap mImageBitmap  			= null;
    /**
     * The newest image load; refreshCardImage cancels the previous task before starting another,
     * so only this one may reach onPostExecute.
     */
    private LoadCardImageTask mLoadCardImageTask = null;
    /**
     * True while first-run tips are pending or playing; loadFieldListLayouts then skips every
     * requestFocus so the keyboard does not open underneath the tips.
     */
    private boolean mIsTipsShowing;

    /**
     * Row index picked in the country dialogs; it is carried from the first list, or replaced by
     * the second list, into showCountryDisplayLanguageDialog.
     */
    private int mWhichCountry	= 0;
    /**
     * -1 when the picked country came from the first list; otherwise the integer code of the
     * picked entry, which makes showCountryDisplayLanguageDialog read the second-level name and
     * code tables instead.
     */
    private int	mWhichCountryArea	= 0;
    /**
     * Field type and entry index that the next loadFieldListLayouts gives focus to; the add button
     * and the touch listener set them, and the date types 10 and 104 reset both to 0.
     */
    public int mTypeToFocus 	= 0;
    public int mIndexOfFieldToFocus 	= 0;
    /**
     * View ID of the field whose region was last highlighted on the image, or -1 for none;
     * LoadCardImageTask re-highlights it after each load, and turning the card over resets it to
     * -1.
     */
    public int mFocusFieldID 		= -1;

    /**
     * Weights for packing a view ID: group × 1000000 + entry × 10000 + data slot × 100, plus 1
     * when the view edits mValue instead of mData. The entry index and slot must each stay below
     * 100, or they spill into the next digit pair and decode wrongly.
     */
    private static final int INDEX_MULTIPLE_FIELDS_POSITION	= 1000000;
    private static final int INDEX_MULTIPLE_FIELD_POSITION	= 10000;
    private static final int INDEX_MULTIPLE_DATA_POSITION	= 100;

    /**
     * Pseudo data slots for the remove button, the subtype spinner and a single value box; they
     * lie above the real slots 0 to 7 used by the name, address and organization editors, so their
     * IDs cannot clash with those boxes.
     */
    private static final int REMOVE_BUTTON_ID = 50;
    private static final int SPINNER_ID = 51;
    private static final int FIELD_ID = 52;

    /**
     * Only read while the list is built, so a change applies from the next loadFieldListLayouts
     * call.
     */
    public void setEditMode(int aEditMode) {
        mEditMode = aEditMode;
    }

    /**
     * Decodes group and entry from the button's ID, drops that entry from the model and rebuilds
     * the whole list. The rebuild is required because every later entry's views still carry IDs
     * with their old index and would otherwise point one entry too far.
     */
    private View.OnClickListener mRemoveButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(v.getId()));
            CardFieldModel field = fields.get(getFieldPosition(v.getId()));
            fields.remove(field);
            // The keyboard is closed before the rebuild removes the box that held focus.
            hideKeyboard(v);
            ((CardEditorActivity)mActivity).mIsContentsEdited = true;
            loadFieldListLayouts();
        }
    };

    /**
     * Appends a default entry to the group packed into the add row's ID, which is built as
     * calcViewID(group, 0, 0, true); for the ID 3000001 the group decodes to 3.
     */
    private View.OnClickListener mAddButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(v.getId()));
            CardFieldModel newField;

            newField = CardModelManager.createDefaultNormalizedField(getFieldsPosition(v.getId()));

            switch (getFieldsPosition(v.getId())) {
                // Entries of group 4 start with the device's default country code in mData[5] and
                // the matching country name in mData[4]; the code is filled first because the name
                // lookup reads it.
                case 4:
                    // Country code and country name
                    newField.mData[5]    =
                            StringUtil.filterNull(AddressUtil.getDefaultCountryCode(mActivity));
                    newField.mData[4]    =
                            StringUtil.filterNull(AddressUtil.queryCountryNameByCode(mActivity, newField.mData[5], -1));
                    break;
            }

            // Added before the focus target is set, so fields.size() - 1 below is the new entry's
            // own index.
            fields.add(newField);

            // Date types open a picker instead of the keyboard, so the keyboard is hidden and no
            // entry is targeted; any other new entry, now the last in its group, receives focus
            // after the rebuild.
            switch (newField.mType) {
            case 10:
            case 104:
                hideKeyboard(v);
                mTypeToFocus 			= 0;
                mIndexOfFieldToFocus	= 0;
                break;
            default:
                mTypeToFocus 			= newField.mType;
                mIndexOfFieldToFocus	= fields.size() - 1;
                break;
            }

            ((CardEditorActivity)mActivity).mIsContentsEdited = true;
            loadFieldListLayouts();
        }
    };

    /**
     * Maps the chosen spinner row back to a subtype ID through the cached list from
     * getSubTypeItems, the same kind of list that filled the adapter, so row positions match each
     * item's mSpinnerID.
     */
    private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(parent.getId()));
            CardFieldModel field = fields.get(getFieldPosition(parent.getId()));
            ArrayList<CardFieldSubTypeItem> items = getSubTypeItems(field.mType, false);

            // The spinner's own ID carries slot 51 in the data pair, which getFieldsPosition and
            // getFieldPosition ignore, so only the group and entry are used here.
            field.mSubtype = items.get(position).mSubTypeID;

            ((CardEditorActivity)mActivity).mIsContentsEdited = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Intercepts touches on boxes that are edited through dialogs. On ACTION_DOWN it returns true
     * for those boxes so the EditText neither takes focus nor opens the keyboard, while ordinary
     * boxes fall through and get false. On ACTION_UP it records the focus target and opens the
     * matching dialog. The calendar and date parts live in the listener between touches.
     */
    private View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        Calendar		mCalendar;
        int 			mYear;
        int 			mMonth;
        int 			mDayOfMonth;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(v.getId()));
            CardFieldModel field = fields.get(getFieldPosition(v.getId()));
            int dataPosition = getDataPosition(v.getId());
            int uiLanguage = VersionManager.getUILanguage(mActivity);

            // Only ACTION_DOWN and ACTION_UP get past this switch; moves, cancels and every other
            // action return false at once.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (field.mType) {
                        case 1: // Name
                            // Only UI languages 2 and 3 show the phonetic boxes at slots 5 and 7,
                            // so only touches on those slots are claimed.
                            if (uiLanguage != 3 && uiLanguage != 2)
                                return false; // UI language is not Japanese nor Chinese --> Do nothing here

                            if (dataPosition != 5 &&
                                dataPosition != 7 )
                                return false; // What field will not interest us
                            else
                                return true; // This is what we want!

                        // Slot 4 of an address is the country box, whose value is chosen from
                        // lists rather than typed.
                        case 3: // Address
                            if (dataPosition == 4)
                                return true;
                            break;

                        case 100: // Organization
                            if (uiLanguage != 3 && uiLanguage != 2)
                                return false; // UI language is not Japanese nor Chinese --> Do nothing here

                            if (dataPosition != 2 )
                                return false; // What field will not interest us
                            else
                                return true; // This is what we want!

                        case 10:
                        case 104:
                            // Date boxes consume every ACTION_DOWN so no keyboard appears for
                            // them.
                            return true;

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    return false;
            }

            // Reached on both down and up for touches not returned above, so the next rebuild
            // restores focus to this entry; date types clear the target and hide the keyboard
            // instead.
            switch (field.mType) {
                case 10:
                case 104:
                    hideKeyboard(v);
                    mTypeToFocus 			= 0;
                    mIndexOfFieldToFocus	= 0;
                    break;

                default:
                    mTypeToFocus 			= field.mType;
                    mIndexOfFieldToFocus   	= getFieldPosition(v.getId());
                    break;
            }

            switch (field.mType) {
                case 1:
                    if (dataPosition != 5 &&
                        dataPosition != 7 )
                        break; // What field will not interest us

                    // Language 2 shows a list of phonetic candidates computed from the first name
                    // in slot 1 for slot 5, or from the last name in slot 3 for slot 7; language 3
                    // uses the free-text editor.
                    switch(uiLanguage) {
                        case 2:
                            switch (dataPosition) {
                            case 5:
                                showPhoneticNameDialogJapan(
                                    v,
                                    field.mData[dataPosition],
                                    StringUtil.filterNull(field.mData[1])
                                );
                                break;
                            case 7:
                                showPhoneticNameDialogJapan(
                                    v,
                                    field.mData[dataPosition],
                                    StringUtil.filterNull(field.mData[3])
                                );
                                break;
                            }
                            break;
                        case 3:
                            // An existing phonetic text is edited as it is; only an empty one is
                            // prefilled with a single suggestion that getPhonetic computes from
                            // the matching name slot.
                            if(StringUtil.isValid(field.mData[dataPosition])) {
                                showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                                return true;
                            }
                            switch (dataPosition) {
                            case 5:
                                showPhoneticNameDialogCustom(
                                    v,
                                    StringUtil.filterNull(CardModelManager.getPhonetic(
                                        mActivity,
                                        StringUtil.filterNull(field.mData[1])
                                        )
                                    )
                                );
                                break;
                            case 7:
                                showPhoneticNameDialogCustom(
                                    v,
                                    StringUtil.filterNull(CardModelManager.getPhonetic(
                                        mActivity,
                                        StringUtil.filterNull(field.mData[3])
                                        )
                                    )
                                );
                                break;
                            }
                    }
                    // For slots 5 and 7 the up event is consumed whichever language branch ran,
                    // including a language for which no dialog opens.
                    return true;
                // Slot 2 of an organization is the company's phonetic box; language 2 lists
                // candidates from the trimmed company name in slot 1, and language 3 edits the
                // existing text or a suggestion computed from slot 1.
                case 100:
                    if (dataPosition != 2)
                        break; // What field will not interest us

                    switch(uiLanguage) {
                        case 2:
                            showPhoneticNameDialogJapan(
                                v,
                                field.mData[dataPosition],
                                CardModelManager.getTrimCompany(StringUtil.filterNull(field.mData[1]))
                            );
                            break;
                        case 3:
                            if (StringUtil.isValid(field.mData[dataPosition])) {
                                showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                                return true;
                            }
                            showPhoneticNameDialogCustom(
                                v,
                                StringUtil.filterNull(CardModelManager.getPhonetic(
                                    mActivity,
                                    StringUtil.filterNull(field.mData[1])
                                    )
                                )
                            );
                            break;
                    }
                    return true;
                // The first country list uses the local default language and is built by
                // getFrequentlyCountryNameTable for the entry's current code in slot 5; the
                // matching code table is fetched separately and indexed by the same row.
                case 3:
                    if (dataPosition != 4)
                        break; // What field will not interest us

                    int getLanguage = AddressUtil.getLocalDefaultLanguage(mActivity);
                    String[] ptrLabels = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], getLanguage);

                    // Show country list dialog
                    new AlertDialog.Builder(mActivity)
                        .setCancelable(true)
                        .setTitle(R.string.Tip_SelectCountry)
                        .setItems(ptrLabels,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich) {
                                    // -1 marks a pick from the first list; it is replaced below
                                    // only when the picked code is an integer.
                                    mWhichCountryArea = -1;
                                    mWhichCountry = aWhich;
                                    aDialog.dismiss();

                                    int getLanguage = AddressUtil.getLocalDefaultLanguage(mActivity);
                                    String[] getCountryCodeTable = AddressUtil.getFrequentlyDisplayCountryCodeTable(mActivity, field.mData[5], getLanguage);
                                    String getCountryCode = getCountryCodeTable[mWhichCountry];
                                    // A code that parses as an integer is stored in
                                    // mWhichCountryArea and leads to a second list from
                                    // getSecondDisplayCountryNameTable, whose pick replaces
                                    // mWhichCountry; any other code goes straight to the display
                                    // language choice.
                                    if (StringUtil.isInteger(getCountryCode)) {
                                        mWhichCountryArea = Integer.valueOf(getCountryCode);

                                        String[] ptrLabels = AddressUtil.getSecondDisplayCountryNameTable(mActivity, getLanguage);
                                        // Show province list dialog
                                        new AlertDialog.Builder(mActivity)
                                                .setCancelable(true)
                                                .setTitle(R.string.Tip_SelectCountry)
                                                .setItems(ptrLabels,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface aDialog, int aWhich) {
                                                                mWhichCountry = aWhich;
                                                                // The second pick replaces the first-list row, while
                                                                // mWhichCountryArea keeps the integer code, so the
                                                                // next dialog reads the second-level tables.
                                                                showCountryDisplayLanguageDialog(v);
                                                            }
                                                        }
                                                ).show();
                                    } else {
                                        // Show display language list dialog
                                        showCountryDisplayLanguageDialog(v);
                                    }
                                }
                            }
                        )
                        .show();
                    return true;

                case 10:
                case 104: // Date fields
                    // The calendar starts at the current moment and keeps its time of day; only
                    // year, month and day are replaced when OK is pressed.
                    mCalendar   = Calendar.getInstance(); //Set current date
                    mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // mValue is read as yyyy-MM-dd'T'HH:mm:ss'Z', and year, month and day are
                    // extracted by three separate parses of the same text.
                    try {
                        mYear = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy"));
                        mMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM"));
                        mDayOfMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd"));
                    } catch (ParseException e) {
                        // A ParseException falls back to today's date from the UTC calendar,
                        // raising Calendar's 0-based month to the 1-based form the parse path
                        // yields.
                        e.printStackTrace();
                        mYear = mCalendar.get(Calendar.YEAR);
                        mMonth = mCalendar.get(Calendar.MONTH) + 1;
                        mDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                    }

                    // Create new DatePicker
                    final DatePicker datePicker = new DatePicker(mActivity);
                    // DatePicker months are 0-based, so the 1-based mMonth is lowered by one here
                    // and the OK handler adds one back.
                    datePicker.init(mYear, mMonth - 1, mDayOfMonth, null);
                    // On API 11 and above the calendar view is turned off, leaving only the
                    // spinner form in the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        datePicker.setCalendarViewShown(false);
                    }

                    // Show DatePicker dialog
                    new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setPositiveButton(
                            R.string.Com_Button_OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mCalendar.set(Calendar.YEAR, datePicker.getYear());
                                    mCalendar.set(Calendar.MONTH, datePicker.getMonth());
                                    mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                                    ((ClearableEditText)v).setText(DateTimeUtil.convertDateToString(mCalendar.getTime(), "MM-dd"));

                                    // Must follow the setText above: that call runs this box's
                                    // CustomTextWatcher, which stores the short MM-dd text in
                                    // mValue because the box's ID carries the value flag; this
                                    // line then replaces it with the stored form, whose time part
                                    // is always midnight.
                                    field.mValue = DateTimeUtil.convertDateToString(mCalendar.getTime(), "yyyy-MM-dd'T00:00:00Z'");

                                    // These copies are overwritten on the next touch, which parses
                                    // mValue again.
                                    mYear 		= datePicker.getYear();
                                    mMonth 		= datePicker.getMonth() + 1;
                                    mDayOfMonth = datePicker.getDayOfMonth();

                                    ((CardEditorActivity)mActivity).mIsContentsEdited = true;
                                }
                            }
                        )
                        .setNegativeButton(
                            R.string.Com_Button_Cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                        )
                        .setView(datePicker)
                        .show();
                    // Consumed so the date box never gains focus from the touch.
                    return true;
            }
            // Touches not claimed above reach the EditText, which handles them normally.
            return false;
        }
    };

    /**
     * Sends the IDs of the card's current groups so the picker can start from them.
     */
    View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Integer> categoryIDList = new ArrayList<Integer>();

            for (GroupModel category : CardEditorActivity.mCard.mGroups)
                categoryIDList.add(category.mID);

            Intent intent = new Intent(mActivity, CategoryPickerActivity.class);
            intent.putExtra("mode", CategoryPickerActivity.MODE.RETURN_CATEGORY_ID_LIST);
            intent.putExtra("category_id_list", categoryIDList);
            // Started from the activity, so the picked list is delivered to the activity's
            // onActivityResult under REQUEST_CODE_CATEGORY_PICKER, not to this fragment.
            mActivity.startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
        }
    };

    public static synchronized CardEditorFragment newInstance() {
        return new CardEditorFragment();
    }

    /**
     * Cache of subtype lists in six slots, indexed by the type-to-slot mapping in getSubTypeItems
     * and filled lazily one slot at a time.
     */
    ArrayList<ArrayList<CardFieldSubTypeItem>> mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();

    /**
     * One spinner row: its position in the spinner and the subtype ID it stands for.
     */
    private class CardFieldSubTypeItem {
        int mSpinnerID;
        int mSubTypeID;

        CardFieldSubTypeItem(int aSpinnerID, int aSubTypeID){
            mSpinnerID= aSpinnerID;
            mSubTypeID= aSubTypeID;
        }
    }

    /**
     * Returns the ordered subtype choices for a field type, building a slot's list on first use
     * and reusing it afterwards. Types 6, 7, 9, 3, 8 and 10 map to slots 0 to 5; any other type
     * gets a new empty list that is never cached. A forced refresh clears every slot, not only the
     * one asked for.
     */
    private ArrayList<CardFieldSubTypeItem> getSubTypeItems(int aType, boolean aForceRefresh) {
        if (mItemsArray == null)
            mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();

        if (aForceRefresh)
            mItemsArray.clear();

        // On first use or after a clear, six empty slots are created so that get(index) below is
        // always in range.
        if (mItemsArray.size()==0) {
            mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
            for (int i=0; i<6; i++) {
                mItemsArray.add(new ArrayList<CardFieldSubTypeItem>());
            }
        }

        int index;
        switch(aType) {
            case 3:
                index = 3;
                break;
            case 6:
                index = 0;
                break;
            case 7:
                index = 1;
                break;
            case 9:
                index = 2;
                break;
            case 8:
                index = 4;
                break;
            case 10:
                index = 5;
                break;
            default:
                index = -1;
                break;
        }

        ArrayList<CardFieldSubTypeItem> list;
        if (index != -1) {
            // A slot is filled only while empty, so each list is built once until the next forced
            // refresh.
            if (mItemsArray.get(index) != null && mItemsArray.get(index).size()==0) {
                ArrayList<Integer> subTypeIDArray = new ArrayList<Integer>();
                switch(aType) {
                case 3: {
                        subTypeIDArray.add(302);
                        subTypeIDArray.add(301);
                        subTypeIDArray.add(303);
                    }
                    break;
                case 6: {
                        subTypeIDArray.add(602);
                        subTypeIDArray.add(603);
                        subTypeIDArray.add(601);
                        subTypeIDArray.add(607);
                        subTypeIDArray.add(608);
                        subTypeIDArray.add(606);
                        subTypeIDArray.add(604);
                        subTypeIDArray.add(611);
                        subTypeIDArray.add(605);
                        subTypeIDArray.add(609);
                    }
                    break;
                case 7: {
                        subTypeIDArray.add(702);
                        subTypeIDArray.add(701);
                        subTypeIDArray.add(703);
                    }
                    break;
                case 8: {
                        subTypeIDArray.add(803);
                        subTypeIDArray.add(802);
                        subTypeIDArray.add(801);
                        subTypeIDArray.add(810);
                        subTypeIDArray.add(809);
                        subTypeIDArray.add(804);
                    }
                    break;
                case 9: {
                        subTypeIDArray.add(908);
                        subTypeIDArray.add(902);
                        subTypeIDArray.add(903);
                        subTypeIDArray.add(901);
                        subTypeIDArray.add(905);
                        subTypeIDArray.add(907);
                        subTypeIDArray.add(904);
                        subTypeIDArray.add(906);
                        subTypeIDArray.add(909);
                    }
                    break;
                case 10: {
                        subTypeIDArray.add(1002);
                        subTypeIDArray.add(1003);
                    }
                    break;
                }

                // Subtypes without a valid label are skipped, and mSpinnerID is taken from the
                // list size before each add, so spinner positions stay dense; if only 702 and 703
                // had labels for type 7, they would get positions 0 and 1.
                for (int subTypeID:subTypeIDArray) {
                    String subTypeString = CardModelManager.getCardFieldSubTypeString(mActivity, aType, subTypeID);
                    if (StringUtil.isValid(subTypeString)) {
                        CardFieldSubTypeItem item = new CardFieldSubTypeItem(mItemsArray.get(index).size(), subTypeID);
                        mItemsArray.get(index).add(item);
                    }
                }

            }

            list = mItemsArray.get(index);
        }
        else {
            // Unmapped types get an empty list; loops over it add no rows.
            list = new ArrayList<CardFieldSubTypeItem>();
        }

        return list;
    }

    /**
     * Uses the deprecated Activity form of onAttach; the activity is kept because every later step
     * reads resources and the shared card through it.
     */
    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    /**
     * Runs after onCreateView, so the root view, field container and image view already exist.
     * Tips are evaluated first because loadFieldListLayouts reads mIsTipsShowing when deciding
     * whether to request focus. Nothing is built when the activity holds no card.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CardEditorActivity.mCard != null) {
            mIsTipsShowing = willTipsShow();
            // The frames are arranged for the current orientation before the image is sized and
            // loaded.
            setLayoutContainer(mActivity.getResources().getConfiguration().orientation);
            refreshCardImage();
            loadFieldListLayouts();
            // Only ever sets the static favorite flag to true; this block never resets it to
            // false.
            if (DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 2))
                CardEditorActivity.mIsFavorites = true;

            refreshFavoritesTag();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        );
        if ( resourceId > 0 ) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Portrait uses the full width and 33% of the height. Landscape uses half the width minus two
     * default margins, and the full height minus the toolbar, the status bar and two margins. Any
     * other orientation value leaves the previous size in place.
     */
    private void calcCardImageSize(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                CARD_IMAGE_WIDTH  = mActivity.getResources().getDisplayMetrics().widthPixels;
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels * CARD_IMAGE_HEIGHT_RATIO;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                int marginImage = (int) mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                // Example: 1920 px wide with a 16 px margin gives 1920 / 2 − 32 = 928 px.
                CARD_IMAGE_WIDTH  = mActivity.getResources().getDisplayMetrics().widthPixels/2 - (marginImage*2);

                // HeightPixels includes StatusBarHeight
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels
                                    - (mActivity.getResources().getDimension(R.dimen.height_toolbar))
                                    - getStatusBarHeight() - (marginImage*2);
                break;
        }
    }

    /**
     * Stacks the image frame and the field frame vertically in portrait, and puts them side by
     * side in landscape with equal weights, toolbar-height top padding and the default margin
     * around the first frame. Does nothing before onCreateView has set mRootView.
     */
    private void setLayoutContainer(int orientation) {
        if (mRootView != null) {
            LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Container);
            FrameLayout frame1 = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Frame1);
            FrameLayout frame2 = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Frame2);

            int frameOrientation  = orientation;
            float frame1Weight = 0.0f;
            float frame2Weight = 0.0f;
            int frame1MarginPdg = 0;
            int frame2MarginPdg = 0;

            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    frameOrientation = LinearLayout.VERTICAL;
                    frame1Weight = 0.0f; // Not consider weight
                    frame2Weight = 0.0f;
                    frame1MarginPdg = 0;
                    frame2MarginPdg = 0;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    frameOrientation = LinearLayout.HORIZONTAL;
                    frame1Weight = 1.0f; // Weight separate
                    frame2Weight = 1.0f;
                    frame1MarginPdg = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
                    frame2MarginPdg = (int) mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                    break;
            }

            if (container != null) {
                container.setOrientation(frameOrientation);
            }

            if (frame1 != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    frame1Weight
                );
                // The first frame gets the default margin on all four sides in landscape and no
                // margin in portrait.
                params.setMargins(frame2MarginPdg, frame2MarginPdg, frame2MarginPdg, frame2MarginPdg);
                frame1.setPadding(0, frame1MarginPdg, 0, 0);
                frame1.setLayoutParams(params);
            }

            if (frame2 != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    frame2Weight
                );
                params.setMargins(0, 0, 0, 0);
                // Both frames share the same top padding, so in landscape both start a toolbar
                // height below the top.
                frame2.setPadding(0, frame1MarginPdg, 0, 0);
                frame2.setLayoutParams(params);
            }
        }
    }

    /**
     * Only the frame arrangement is redone here; the card image is not resized by this method.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutContainer(newConfig.orientation);
    }

    // Compose view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because loadFieldListLayouts inflates every row with it later.
        mLayoutInflater 	= inflater;

        mIsFrontImage	 = true;
        // Inflated without attaching; the fragment system adds the returned view to the container.
        mRootView = inflater.inflate(R.layout.fragment_cardeditor, container, false);

        // Card image field
        mFieldImage = (CardFieldImage) mRootView.findViewById(R.id.card_editor_image);
        mFieldImage.setCenterImage(true, false);

        // Initial portrait-style size; calcCardImageSize replaces it with orientation-specific
        // values when refreshCardImage runs.
        CARD_IMAGE_WIDTH  = mActivity.getResources().getDisplayMetrics().widthPixels;
        CARD_IMAGE_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels * CARD_IMAGE_HEIGHT_RATIO;

        // Title list layout
        mCardFieldListLayout = (LinearLayout)mRootView.findViewById(R.id.linearLayout_FieldList);

        mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);

        // +++ Favorites button
        FrameLayout buttonFavorites = (FrameLayout)mRootView.findViewById(R.id.frameLayout_FavoritesButton);
        buttonFavorites.setVisibility(View.VISIBLE);
        // Toggling flips only the static flag and the icon, and it also raises mIsContentsEdited
        // like a field edit.
        buttonFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((CardEditorActivity) mActivity).mIsContentsEdited = true;
                CardEditorActivity.mIsFavorites = !CardEditorActivity.mIsFavorites;
                refreshFavoritesTag();
            }
        });
        // --- Favorites button

        // +++ Back button
        FrameLayout buttonBack = (FrameLayout)mRootView.findViewById(R.id.frameLayout_BackButton);
        // Back goes through the activity's finishAsking, and Save below calls finishSaving;
        // neither is handled in this fragment.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((CardEditorActivity)mActivity).finishAsking();
            }
        });

        FrameLayout buttonSave = (FrameLayout)mRootView.findViewById(R.id.frameLayout_SaveButton);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((CardEditorActivity)mActivity).finishSaving();
            }
        });
        // --- Back button

        AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id
            ) {
                // Positions follow the order of the drawable and label arrays given to TopSheet
                // below: 0 note, 1 crop, 2 change card image, 3 delete. The sheet is dismissed
                // after any item.
                switch (position) {
                    case 0: {
                            // Create intent for moving to NoteActivity
                            String noteContent = "";
                            // Group 11 holds the note; its first entry's mValue is sent to
                            // NoteActivity, or an empty string when the group has no entry, and
                            // the edited note returns through the activity's result handling.
                            if (CardEditorActivity.mCard.mNormalizedFields.get(11).size()>0) {
                                noteContent = CardEditorActivity.mCard
                                    .mNormalizedFields
                                    .get(11)
                                    .get(0)
                                    .mValue;
                            }
                            Intent intentNote = new Intent(mActivity, NoteActivity.class);
                            intentNote.putExtra("edit_mode", NoteActivity.EDIT_MODE.INTENT_CONTENT);
                            intentNote.putExtra("note_content", noteContent);
                            mActivity.startActivityForResult(intentNote, NoteActivity.REQUEST_CODE_NOTE);
                        }
                        break;
                    case 1: {
                            // Cropping needs a front image file; without it only a toast is shown.
                            if (!FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                                Toast.makeText(
                                    mActivity,
                                    R.string.Tip_cardviewerMain_plz_add_card,
                                    Toast.LENGTH_LONG
                                ).show();
                                break;
                            }

                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true));
                            paths.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false));

                            boolean isSelectableLang = false;
                            int i = 0;
                            ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                            byte defaultLanguageKernelIDFront = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);
                            // A front side that was already recognized overrides the saved
                            // preference; the stored text must parse as a byte.
                            if (StringUtil.isValid(CardEditorActivity.mCard.mFrontRecognizedLang)){
                                // If front image has already been recognized,
                                // use the recognized language value.
                                defaultLanguageKernelIDFront = Byte.valueOf(CardEditorActivity.mCard.mFrontRecognizedLang);
                            }
                            // The chosen language must be in the list the app version allows, and
                            // any other value falls back to kernel ID 3. The rear side repeats
                            // these steps with its own preference and recognized value.
                            for (i=0; i < languageKernelIDs.size(); i++) {
                                if (defaultLanguageKernelIDFront == languageKernelIDs.get(i)) {
                                    isSelectableLang = true;
                                    break;
                                }
                            }
                            if (!isSelectableLang) {
                                defaultLanguageKernelIDFront = 3;
                            }

                            isSelectableLang = false;
                            byte defaultLanguageKernelIDRear = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, true);
                            if (StringUtil.isValid(CardEditorActivity.mCard.mRearRecognizedLang)){
                                // If rear image has already been recognized
                                // use the recognized language value.
                                defaultLanguageKernelIDRear = Byte.valueOf(CardEditorActivity.mCard.mRearRecognizedLang);
                            }
                            for (i=0; i < languageKernelIDs.size(); i++) {
                                if (defaultLanguageKernelIDRear == languageKernelIDs.get(i)){
                                    isSelectableLang = true;
                                    break;
                                }
                            }
                            if (!isSelectableLang) {
                                defaultLanguageKernelIDRear = 3;
                            }

                            // Passes both image paths, the allowed languages, the export language
                            // and each side's default language; the side to open is 0 for front
                            // and 1 for rear from mIsFrontImage. The result returns to the
                            // activity with request code 1000.
                            ImageProcessPref imageProcessPref =
                                new ImageProcessPref(
                                        paths,
                                        CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
                                        languageKernelIDs,
                                        2,
                                        (byte) AppPreferenceManager.getInstance().getExportLang(mActivity), // Export language,
                                        defaultLanguageKernelIDFront , // Default language kernel ID,
                                        CardModelManager.getResIDFromKernelID(defaultLanguageKernelIDFront), // Default language resource ID,
                                        FileManager.PRIVATE_ROOT_PATH,
                                        mIsFrontImage ? 0 : 1, // Front or rear by specified by card editor(mIsFrontImage is true --> front image)
                                        defaultLanguageKernelIDRear,
                                        CardModelManager.getResIDFromKernelID(defaultLanguageKernelIDRear)
                                    );

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ImageProcessPref", imageProcessPref);
                            intent.putExtras(bundle);
                            intent.setClass(mActivity, ImageProcessMain.class);
                            mActivity.startActivityForResult(intent, 1000);
                    }
                    break;
                    case 2: {
                            // Replacing an image needs at least one side on disk.
                            if (!FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                                && !FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))
                            ) {
                                Toast.makeText(
                                    mActivity,
                                    R.string.Tip_cardviewerMain_plz_add_card,
                                    Toast.LENGTH_LONG
                                ).show();
                                break;
                            }

                            // The dialog replaces whichever side is on screen.
                            showSelectCardImageDialog(mIsFrontImage? "Front" : "Back");
                        }
                        break;
                    case 3: 	// delete
                            // An empty card is deleted without asking. Either path deletes the
                            // card record, its sync contact and all images, broadcasts the ID,
                            // sets return_to_main to true in the result and finishes the activity.
                            if(CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields)) {
                                DBManager.mCard.deleteCompletedCard(CardEditorActivity.mCard.mID);
                                DBManager.mSync.deleteSyncContact(CardEditorActivity.mCard.mID);
                                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                String[] modifiedCard = new String[] {CardEditorActivity.mCard.mID};
                                Intent updateIntent = new Intent();
                                // Broadcasts the deleted id, as a one-element array under
                                // card_deleted, to receivers of com.zenvetia.update.
                                updateIntent.setAction("com.zenvetia.update");
                                updateIntent.putExtra("card_deleted", modifiedCard);
                                mActivity.sendBroadcast(updateIntent);
                                Intent intent = new Intent();
                                intent.putExtra("return_to_main", true);
                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            }
                            else {
                                // A non-empty card needs confirmation first.
                                new android.app.AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                    .setPositiveButton(
                                        R.string.Data_Delete,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DBManager.mCard.deleteCompletedCard(CardEditorActivity.mCard.mID);
                                                DBManager.mSync.deleteSyncContact(CardEditorActivity.mCard.mID);
                                                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);

                                                Intent intent = new Intent();
                                                intent.putExtra("return_to_main", true);
                                                mActivity.setResult(Activity.RESULT_OK, intent);

                                                String[] modifiedCard = new String[] {CardEditorActivity.mCard.mID};
                                                Intent updateIntent = new Intent();
                                                updateIntent.setAction("com.zenvetia.update");
                                                updateIntent.putExtra("card_deleted", modifiedCard);
                                                mActivity.sendBroadcast(updateIntent);

                                                mActivity.finish();
                                            }
                                        }
                                    )
                                    .setNegativeButton(R.string.Com_Button_Cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel deletes nothing from the database, but when
                                                // queryCardExist(ID, 1) is false the card's images
                                                // are removed and a toast is shown.
                                                if (!DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {
                                                    ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    )
                                    .show();
                            }
                    break;
                default:
                    break;
                }

                if(mTopSheet != null && mTopSheet.isShowing())
                    mTopSheet.dismiss();

            }
        };

        // Three columns for four items; the listener's positions follow these array orders.
        mTopSheet = new TopSheet(mActivity, inflater,
            new int[]{
                R.drawable.selector_sheet_item_note,
                R.drawable.selector_sheet_item_crop,
                R.drawable.selector_sheet_item_change_cardimage,
                R.drawable.selector_sheet_item_delete,
            },
            new int[]{
                R.string.Com_FieldType_Note,
                R.string.Data_Crop,
                R.string.Data_ChangeCardImage,
                R.string.Data_Delete,
            },
            3, // Column
            mOnItemClickListener
        );

        mRelativeLayoutToolBar = (RelativeLayout)mRootView.findViewById(R.id.relativeLayout_ToolBar);
        // Starts transparent; LoadCardImageTask sets the final color once the image state and
        // orientation are known.
        mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));

        // +++ Other button
        FrameLayout buttonOther = (FrameLayout)mRootView.findViewById(R.id.frameLayout_OtherButton);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the toolbar.
                mTopSheet.show(mRelativeLayoutToolBar, 0);
            }
        });
        // --- Other button

        return mRootView;
    }

    /**
     * Reads the static favorite flag and picks the checked or unchecked icon; does nothing before
     * onCreateView has found the icon view.
     */
    private void refreshFavoritesTag() {
        if (mImageViewFavorites != null) {
            mImageViewFavorites.setBackgroundResource(CardEditorActivity.mIsFavorites ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);
        }
    }

    /**
     * Predicts, without changing any preference, whether onResume will show tips: the same three
     * image-state checks (no front image; front without rear; both sides) plus the general
     * first-open flag. onActivityCreated needs this because the first list build happens before
     * onResume clears the flags.
     */
    private boolean willTipsShow() {
        boolean willShow = false;

        if (mActivity != null) {
            if (((CardEditorActivity)mActivity).mCard != null) {
                if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(mActivity)
                    && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
                ) {
                    willShow = true;
                } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, false))
                ) {
                    willShow = true;
                } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, false))
                ) {
                    willShow = true;
                }

                if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(mActivity)) {
                    willShow = true;
                }
            }
        }

        return willShow;
    }

    /**
     * Collects at most two tips: one about the turn-over button, chosen by which card images
     * exist, and the general one about the Other button. Each first-run flag is cleared as soon as
     * its tip is queued, so every tip appears only once. Relies on mProfileFrame, which
     * loadFieldListLayouts builds in onActivityCreated before onResume runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> tipsTitleArray 	= new ArrayList<String>();
        ArrayList<String> tipsMessageArray 	= new ArrayList<String>();
        ArrayList<Integer> tipsViewIDArray 	= new ArrayList<Integer>();

        FrameLayout buttonTurnOver;

        // The three image tips exclude one another; the first whose flag is set and whose front
        // and rear file state matches wins.
        if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(mActivity)
            && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
        ) {
            tipsTitleArray.add(getString(R.string.Tip_title_cardeditor_add_frontimage));
            tipsMessageArray.add(getString(R.string.Tip_content_cardeditor_add_frontimage));

            // The target is the turn-over button inside mProfileFrame; only its ID is queued, and
            // ViewTarget finds the view later.
            buttonTurnOver = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
            tipsViewIDArray.add(buttonTurnOver.getId());

            // Cleared as soon as the tip is queued, before it is shown.
            AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddFrontImage(mActivity, false);
        } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(mActivity)
                && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
                && !FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, false))
        ) {
            tipsTitleArray.add(getString(R.string.Tip_title_cardeditor_add_rearimage));
            tipsMessageArray.add(getString(R.string.Tip_content_cardeditor_add_rearimage));

            buttonTurnOver = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
            tipsViewIDArray.add(buttonTurnOver.getId());

            AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddRearImage(mActivity, false);
        } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(mActivity)
                && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, true))
                && FileUtil.isFileExists(ImageManager.getCardImagePath(((CardEditorActivity)mActivity).mCard.mID, false))
        ) {
            tipsTitleArray.add(getString(R.string.Tip_title_cardeditor_turnover_image));
            tipsMessageArray.add(getString(R.string.Tip_content_cardeditor_turnover_image));

            buttonTurnOver = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
            tipsViewIDArray.add(buttonTurnOver.getId());

            AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithTurnOverButton(mActivity, false);
        }

        // The general tip about the Other button can be queued alongside an image tip.
        if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(mActivity)) {
            tipsTitleArray.add(getString(R.string.Tip_title_cardeditor_more));
            tipsMessageArray.add(getString(R.string.Tip_content_cardeditor_more));
            tipsViewIDArray.add(R.id.frameLayout_OtherButton);

            AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(mActivity, false);
        }

        // Reset and set again on each resume, so a later resume with no tips lets
        // loadFieldListLayouts request focus again.
        mIsTipsShowing = false;
        if (tipsTitleArray.size() > 0) {
            mIsTipsShowing = true;
            // Runs 50 ms later on the main thread; orientation is locked while the tips play.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockOrientation();
                    // For tips
                    TipsWindow mTipsWindow;
                    TipsManager mTipsManager = new TipsManager(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == R.id.click_tips) {
                                unlockOrientation();
                                // When the handler receives click_tips it unlocks orientation and
                                // ends the tips state.
                                mIsTipsShowing = false;
                            }
                            super.handleMessage(msg);
                        }
                    });

                    // Each tip pairs the title, message and target ID at the same index; the three
                    // lists are filled together above, so they have equal length.
                    for (int i=0; i<tipsTitleArray.size(); i++) {
                        mTipsWindow = new TipsWindow(mActivity);
                        // Set tips title
                        mTipsWindow.setTitle(tipsTitleArray.get(i));
                        // Set tips description
                        mTipsWindow.setDescription(tipsMessageArray.get(i));
                        // Set tips main target
                        mTipsWindow.setMainTarget(new ViewTarget(tipsViewIDArray.get(i), mActivity));
                        // Set whether the main target visible
                        mTipsWindow.setMainTargetVisible(true);
                        // Set whether the dismiss button displays
                        mTipsWindow.setButtonDismiss(true);
                        // Set the focus frame shape
                        mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                        // Add into the TipsManager
                        mTipsManager.add(mTipsWindow);
                    }

                    // Call play()
                    mTipsManager.play();
                }
            }, 50);
        }
    }

    /**
     * Highlights a field's rectangle on the card image. With a rectangle, it waits for a layout
     * pass in which the image view has nonzero height, then moves the view to that region, passing
     * whether the screen is in portrait. With no rectangle the image is reset and the highlight
     * cleared, and hiding sets the view GONE. Pre-JELLY_BEAN devices need the deprecated listener
     * removal call.
     */
    @SuppressWarnings("deprecation")
    private void showClipCorner(
        final boolean aIsShow,
        final boolean aIsFrontImage,
        final Rect aFiledRect
    ) {
        if (aIsShow) {
            if (aFiledRect != null) {
                final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A zero height means layout has not finished; the listener stays
                        // registered for the next pass.
                        if(mFieldImage.getHeight()>0) {
                            // Ensure that the listener is called once only.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                mFieldImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mFieldImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // The region is placed for the side captured when the highlight was
                            // requested.
                            mFieldImage.moveToLocation(
                                aIsFrontImage,
                                aFiledRect,
                                mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false
                            );
                        }
                    }
                };

                mFieldImage.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                mFieldImage.setVisibility(View.VISIBLE);
            } else {
                // A null rectangle clears any earlier highlight and resets the image view.
                mFieldImage.resetImageAndCleanHighLine();
            }
        } else {
            mFieldImage.setVisibility(View.GONE);
        }
    }

    /**
     * Frees the last card bitmap given to the image view before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
        }

        super.onDestroy();
    }

    // General functions ------------------------------------------
    private void showPhoneticNameDialogCustom(final View aView, String aTempPhoneticName) {
        // Free-text editor for one phonetic slot, prefilled with the given text. OK stores the
        // typed text in the slot decoded from the box's ID and shows it in the box; Cancel changes
        // nothing.
        final ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
        final CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

        final EditText textView = new EditText(mActivity);
        textView.setText(aTempPhoneticName);

        new AlertDialog.Builder(mActivity)
            .setCancelable(false)
            .setView(textView)
            .setPositiveButton(
                R.string.Com_Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The setText that follows also runs the box's CustomTextWatcher, which
                        // writes the same text into the same slot.
                        field.mData[getDataPosition(aView.getId())] =
                            StringUtil.filterNull(textView.getText().toString());
                        ((ClearableEditText)aView).setText(field.mData[getDataPosition(aView.getId())]);

                        ((CardEditorActivity)mActivity).mIsContentsEdited = true;
                    }
                }
            )
            .setNegativeButton(
                R.string.Com_Button_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
            )
            .show();
    }

    /**
     * Offers phonetic candidates for aName as a list whose first row opens the free-text editor
     * with the old value. getPhoneticList returns candidates separated by '|'; each piece ending
     * in '|' becomes a row and any text after the last '|' is dropped, so "ab|cd|" gives [custom,
     * ab, cd] while "ab|cd" gives [custom, ab].
     */
    private void showPhoneticNameDialogJapan(
        final View aView,
        final String aOldPhoneticName,
        final String aName
    ) {
        final ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
        final CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

        // Candidates arrive as one '|'-separated string, passed through filterNull and trimmed.
        String getPhonetic = StringUtil.filterNull(CardModelManager.getPhoneticList(mActivity, aName)).trim();

        int count = 0;
        // count is the number of '|' separators, which is also the number of candidate rows.
        if(StringUtil.isValid(getPhonetic)) {
            for(int i=0; i<getPhonetic.length(); i++){
                if(getPhonetic.charAt(i) == '|'){
                    count++;
                }
            }
        }

        // Capacity count + 1 leaves room for the custom row in front.
        ArrayList<String> getPhoneticName = new ArrayList<String>(count+1);
        String getObject = mActivity.getResources().getString(R.string.Com_CustomPhonetic);
        getPhoneticName.add(getObject);

        getObject = "";
        if (getPhonetic.length() > 0) {
            // Pieces are added only when their closing '|' is reached, and the scan stops after
            // count pieces.
            for(int i = 0, index=0; i < getPhonetic.length() && index < count; i++) {
                if(getPhonetic.charAt(i) == '|'){
                    getPhoneticName.add(getObject);
                    getObject = "";
                    index++;
                } else {
                    getObject += getPhonetic.charAt(i);
                }
            }
        }

        new AlertDialog.Builder(mActivity)
            .setCancelable(true)
            .setItems(
                getPhoneticName.toArray(new CharSequence[getPhoneticName.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Row 0 opens the free-text editor prefilled with the old phonetic
                                // value, not with a candidate.
                                showPhoneticNameDialogCustom(aView, StringUtil.filterNull(aOldPhoneticName));
                                break;
                           default:
                               // Later rows are candidates; the pick is stored in the slot decoded
                               // from the box's ID, shown in the box and marks the card edited.
                               field.mData[getDataPosition(aView.getId())] = StringUtil.filterNull(getPhoneticName.get(which));
                               ((ClearableEditText)aView).setText(field.mData[getDataPosition(aView.getId())]);
                               ((CardEditorActivity)mActivity).mIsContentsEdited = true;
                            }

                    }
                }
            )
            .show();
    }

    /**
     * Last step of the country choice: asks which display language to use for the country already
     * picked in mWhichCountry. The title names that country in the local default language, taken
     * from the first-level table when mWhichCountryArea is -1 and from the second-level table
     * otherwise.
     */
    private void showCountryDisplayLanguageDialog(final View aView) {
        final ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
        final CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

        final List<Integer> supportRecogLangTable = CardModelManager.getSupportRecogLangTable(mActivity);
        List<String> supportRecogLangName = CardModelManager.getSupportRecogLangName(mActivity, false);
        final String[] getLangLabels = new String[supportRecogLangName.size()];
        for(int i = 0; i < supportRecogLangName.size(); i++) {
            getLangLabels[i] = supportRecogLangName.get(i);
        }

        int getLanguage = AddressUtil.getLocalDefaultLanguage(mActivity);
        final String[] getCountryNameTable;
        if (mWhichCountryArea == -1) {
            getCountryNameTable = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], getLanguage);
        } else {
            getCountryNameTable = AddressUtil.getSecondDisplayCountryNameTable(mActivity, getLanguage);
        }

        String dialogTitle = String.format(
            mActivity.getResources().getString(R.string.Tip_SelectCountryDisplayLanguage),
            getCountryNameTable[mWhichCountry]
        );

        new AlertDialog.Builder(mActivity)
            .setCancelable(true)
            .setTitle(dialogTitle)
            .setItems(getLangLabels,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        final String[] getCountryNameTable;
                        final String[] getCountryCodeTable;
                        // Both tables are fetched again in the chosen language and indexed with
                        // the earlier mWhichCountry, so each language's tables must list entries
                        // in the same order as the list the user picked from.
                        if (mWhichCountryArea == -1) {
                            getCountryNameTable = AddressUtil.getFrequentlyCountryNameTable(mActivity, field.mData[5], supportRecogLangTable.get(aWhich));
                            getCountryCodeTable = AddressUtil.getFrequentlyDisplayCountryCodeTable(mActivity, field.mData[5], supportRecogLangTable.get(aWhich));
                        } else {
                            getCountryNameTable = AddressUtil.getSecondDisplayCountryNameTable(mActivity, supportRecogLangTable.get(aWhich));
                            getCountryCodeTable = AddressUtil.getSecondDisplayCountryCodeTable(mActivity);
                        }

                        // The picked code is passed to updateUserDefineCountryCode before the
                        // entry itself is updated.
                        AddressUtil.updateUserDefineCountryCode(mActivity, getCountryCodeTable[mWhichCountry]);

                        field.mData[4] = getCountryNameTable[mWhichCountry];
                        field.mData[5] = getCountryCodeTable[mWhichCountry];

                        // The format ID is computed from address slots 0 to 5, the chosen language
                        // and the system language, and stored as text in slot 7.
                        int getSystemLang = CardModelManager.getSystemLanguageID();
                        int addressFormat = CardModelManager.getAddressFormatID(
                            field.mData[0],
                            field.mData[1],
                            field.mData[2],
                            field.mData[3],
                            field.mData[4],
                            field.mData[5],
                            -1,
                            supportRecogLangTable.get(aWhich),
                            getSystemLang
                        );
                        field.mData[7] = String.valueOf(addressFormat);
                        // String.trim removes every character at or below U+0020, so 128 NUL
                        // characters trim to the empty string; an invalid name therefore becomes
                        // empty, while a valid one is stored again unchanged.
                        char [] noCountry = new char[128];
                        Arrays.fill(noCountry, '\0');
                        if(!StringUtil.isValid(field.mData[4])) {
                            field.mData[4] = String.valueOf(noCountry).trim();
                        } else {
                            field.mData[4] = getCountryNameTable[mWhichCountry];
                        }

                        ((ClearableEditText)aView).setText(getCountryNameTable[mWhichCountry]);
                        ((CardEditorActivity)mActivity).mIsContentsEdited = true;
                        // The setText above also stores the name through CustomTextWatcher; the
                        // rebuild then regenerates the address hints, which depend on the new code
                        // in slot 5.
                        loadFieldListLayouts();
                    }
                }
            )
            .show();
    }

    /**
     * aImageType is the side as used in file names: only the exact text "Back" marks the rear side
     * for the camera, while in the file explorer branch anything other than "Front" counts as
     * rear. Both actions start activities whose results go to the hosting activity.
     */
    private void showSelectCardImageDialog(final String aImageType) {
        new AlertDialog.Builder(mActivity)
            .setItems(
                new CharSequence[]{
                    getString(R.string.Data_TakePhoto),
                    getString(R.string.Data_ChoosePhoto),
                },
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: { // take photo
                                    boolean isBackSide = false;
                                    // Only an exact match on "Back" sets isBackSide.
                                    if (aImageType.equals("Back")) {
                                        isBackSide = true;
                                    }

                                    ArrayList<Byte> languageKernelIDs     = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                                    byte defaultLanguageKernelID = 0;

                                    // The photo is saved in IMAGES_PATH as the card ID followed by
                                    // aImageType and .jpg, so each side has its own file name.
                                    CameraPref cameraPref =
                                        new CameraPref(
                                            FileManager.IMAGES_PATH,
                                            new String[]{CardEditorActivity.mCard.mID + aImageType + ".jpg"},
                                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
                                            languageKernelIDs,
                                            defaultLanguageKernelID, // Default language kernel ID,
                                            CardModelManager.getResIDFromKernelID(defaultLanguageKernelID), // Default language resource ID,
                                            3,
                                            isBackSide
                                        );

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("CAMERA_PREF", cameraPref);

                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(mActivity, Camera.class);
                                    // Request code 2003 is also used for the profile photo; both
                                    // results reach the activity.
                                    mActivity.startActivityForResult(intent, 2003);
                                }
                                break;
                            case 1: { // choose photo
                                    // FileExplorer requires this variable to know where an image comes from
                                    if (aImageType.equals("Front"))
                                        CardEditorActivity.mFileExplorerResultType = CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE;
                                    else
                                        CardEditorActivity.mFileExplorerResultType = CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE;

                                    FEPref prefFE = new FEPref(
                                        1,
                                        0,
                                        999,
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
                                        "jpg",	// Used for search filter (Only JPEG File will show)
                                        R.layout.mobile_file_explorer_main_layout,
                                        0,
                                        0,
                                        R.drawable.cardviewer_sort_selector,
                                        0,
                                        0,
                                        0,
                                        R.drawable.file_explorer_select_all,
                                        R.drawable.file_explorer_un_select_all,
                                        R.drawable.zoom_view_selector,
                                        R.drawable.zoom_view_open_selector,
                                        false,
                                        2000,
                                        false,
                                        true
                                    );

                                    Bundle bundleChoose = new Bundle();
                                    bundleChoose.putSerializable("FILE_EXPLORER_PREF", prefFE);
                                    Intent intentChoose = new Intent();
                                    intentChoose.putExtras(bundleChoose);
                                    intentChoose.setClass(mActivity, FileExplorerMainActivity.class);

                                    // Request code 2000 is shared with the profile picker;
                                    // mFileExplorerResultType, set just before, tells which target
                                    // the picked file is for.
                                    mActivity.startActivityForResult(intentChoose, 2000);
                                }
                                break;
                        }
                    }
                }
            )
            .show();
    }

    // Export account dialog ------------------------------------------
    public static class ExportAccountFragment extends DialogFragment {
        private ExpandableListView mExpandList;
        private InfoDetailsAdapter mAdapter;
        private ArrayList<String> mAccountNameList;
        private ArrayList<String> mAccountTypeList;
        private ArrayList<ArrayList<String>> mGroupList;
        private ArrayList<ArrayList<Long>> mGroupIDList;
        /**
         * Index of the one expanded account group; the expand listener collapses it when another
         * opens.
         */
        private int mExpandID = 0;

        /**
         * Builds the export target picker. It writes to the outer static account labels, so it may
         * only be shown after loadFieldListLayouts has built the export section; that section's
         * account button is the place that opens it. When AccountUtil.updateAccountData returns
         * true the labels are refreshed first, with an empty stored name standing for phone
         * contacts.
         */
        @Override
        public Dialog onCreateDialog(Bundle saveInstanceState) {
            if(AccountUtil.updateAccountData(getActivity())) {
                String getAccountName = AppPreferenceManager.getInstance().getTargetAccountName(getActivity());
                if(getAccountName.length() == 0){
                    getAccountName = getActivity().getResources().getString(R.string.Com_PhoneContacts);
                    String getAccountCategory = getActivity().getResources().getString(R.string.Com_AllContacts);
                    Long getGroupID = AppPreferenceManager.getInstance().getTargetAccountCategoryID(getActivity());
                    // The all-contacts label stays when the stored category ID equals
                    // LOCAL_CATEGORY_INDEX; any other ID shows the stored category name.
                    if(getGroupID.longValue() != GroupDefs.LOCAL_CATEGORY_INDEX) {
                        getAccountCategory = AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity());
                    }
                    mAccountNameTextView.setText(getAccountName);
                    mAccountGroupTextView.setText(getAccountCategory);
                } else {
                    mAccountNameTextView.setText(AppPreferenceManager.getInstance().getTargetAccountName(getActivity()));
                    mAccountGroupTextView.setText(AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity()));
                }
            }

            mAccountNameList	= new ArrayList<String>();
            mAccountTypeList	= new ArrayList<String>();
            mGroupList			= new ArrayList<ArrayList<String>>();
            mGroupIDList		= new ArrayList<ArrayList<Long>>();

            AppPreferenceManager.getInstance().getTargetAccountName(getActivity());
            // The synced account from MySetting is passed to getAccountExpandList, which fills the
            // four parallel lists and returns the group to expand.
            String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
            mExpandID = AccountUtil.getAccountExpandList(getActivity(), "", mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, getSyncAccount);

            View getLayoutView = null;
            LayoutInflater getLayoutInflater = getActivity().getLayoutInflater();
            if (getLayoutInflater != null) {
                getLayoutView = (LinearLayout)getLayoutInflater.inflate(R.layout.account_expand_list, null);
                if (getLayoutView != null){
                    getLayoutView.setBackgroundResource(R.color.white);
                    float getDensity = getActivity().getResources().getDisplayMetrics().density;
                    mExpandList = (ExpandableListView)getLayoutView.findViewById(R.id.accountexpand);
                    mExpandList.setBackgroundResource(R.color.white);

                    mAdapter = new InfoDetailsAdapter(
                        getActivity(),
                        mAccountNameList,
                        mAccountTypeList,
                        mGroupList,
                        getDensity
                    );


                    if (mExpandList != null  && mAdapter != null) {
                        mExpandList.setAdapter(mAdapter);
                        // The group returned by getAccountExpandList starts expanded.
                        mExpandList.expandGroup(mExpandID);
                        // Opening a group collapses the one open before it, so at most one account
                        // stays open.
                        mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {
                                if (mExpandID != groupPosition) {
                                    mExpandList.collapseGroup(mExpandID);
                                    mExpandID = groupPosition;
                                }
                            }
                        });

                        // Returning false leaves group clicks to the list's default expand and
                        // collapse.
                        mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener () {
                            @Override
                            public boolean onGroupClick(
                                ExpandableListView aView,
                                View aTextView,
                                int aAccountIndex,
                                long aRowID
                            ) {
                                return false;
                            }
                        });

                        // A child click updates the outer labels at once and stores the chosen
                        // account and category, with the four lists indexed in parallel by account
                        // and group. Account 0 is stored with an empty name and type, which the
                        // export section later shows as phone contacts.
                        mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(
                                ExpandableListView aView,
                                View aTextView,
                                int aAccountIndex,
                                int aGroupIndex,
                                long aRowID
                            ) {
                                mAccountNameTextView.setText(mAccountNameList.get(aAccountIndex));
                                mAccountGroupTextView.setText(mGroupList.get(aAccountIndex).get(aGroupIndex));
                                if (aAccountIndex == 0) {
                                    AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), "");
                                    AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), "");
                                    AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(aAccountIndex).get(aGroupIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                } else {
                                    AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), mAccountNameList.get(aAccountIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), mAccountTypeList.get(aAccountIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(aAccountIndex).get(aGroupIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                }
                                // The dialog closes after one choice.
                                dismiss();
                                return false;
                            }
                        });
                    }
                }
            }

            return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.Menu_export_contact_title)
                .setView(getLayoutView)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(
                        DialogInterface aDialog,
                        int aKeyCode,
                        KeyEvent aEvent
                    ) {
                        boolean getReturn = false;
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            aDialog.dismiss();
                            getReturn = true;
                        } else if (aKeyCode == KeyEvent.KEYCODE_MENU || aKeyCode == KeyEvent.KEYCODE_SEARCH) {
                            getReturn = true;
                        }
                        return getReturn;
                    }
                })
                .create();
        }
    }

    // Create card image field
    public void refreshCardImage() {
        // Resizes the image view for the current orientation and starts a fresh background load of
        // the side in mIsFrontImage. Without mFieldImage only the size is recomputed.
        calcCardImageSize(mActivity.getResources().getConfiguration().orientation);

        if (mFieldImage != null) {
            mFieldImage.setLayoutParams(
                new FrameLayout.LayoutParams(
                    (int) CARD_IMAGE_WIDTH,
                    (int) CARD_IMAGE_HEIGHT
                )
            );

            // Only the latest load may update the view; an older one would show a stale side.
            if (mLoadCardImageTask != null) {
                // cancel(false) does not interrupt a decode already running; AsyncTask then calls
                // onCancelled instead of onPostExecute, so the replaced task never touches the
                // views.
                mLoadCardImageTask.cancel(false);
            }
            mLoadCardImageTask = new LoadCardImageTask();
            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // queuing behind them.
            mLoadCardImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Rewires the profile row inside mProfileFrame: the avatar menu, the profile picture and the
     * turn-over button with its icon. The menu items are captured when this runs, so it must run
     * again after the profile image is added or removed; LoadCardImageTask, loadFieldListLayouts
     * and the delete handler call it.
     */
    public void refreshProfileFrame() {
        if (mLayoutInflater != null && mProfileFrame != null) {
            FrameLayout avatarArea = (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);

            final ArrayList<String> itemStrings = new ArrayList<String>();
            itemStrings.add(mActivity.getResources().getString(R.string.Data_TakePhoto));
            itemStrings.add(mActivity.getResources().getString(R.string.Data_CropPhoto));
            itemStrings.add(mActivity.getResources().getString(R.string.Data_ChoosePhoto));

            // Delete is the fourth row and exists only while a profile image file is present, so
            // case 3 below is reachable only then.
            if(FileUtil.isFileExists(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID))) {
                itemStrings.add(mActivity.getResources().getString(R.string.Data_Delete));
            }

            avatarArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(mActivity)
                        .setItems(
                            itemStrings.toArray(new CharSequence[itemStrings.size()]),
                            new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0: { // take photo
                                                // The profile photo goes to TEMP_PATH as
                                                // temp_image.jpg, using the same request code 2003
                                                // as card photos.
                                                byte defaultLanguageKernelID = 0;

                                                ArrayList<Byte> languageKernelIDs     = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);

                                                CameraPref cameraPref =
                                                    new CameraPref(
                                                            FileManager.TEMP_PATH,
                                                            new String[] {"temp_image.jpg"},
                                                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
                                                            languageKernelIDs,
                                                            defaultLanguageKernelID, // Default language kernel ID,
                                                            CardModelManager.getResIDFromKernelID(defaultLanguageKernelID), // Default language resource ID,
                                                            2,
                                                            false // isBackSide
                                                        );

                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("CAMERA_PREF", cameraPref);

                                                Intent intent = new Intent();
                                                intent.putExtras(bundle);
                                                intent.setClass(mActivity, Camera.class);
                                                mActivity.startActivityForResult(intent, 2003);

                                            }
                                            break;

                                        case 1: { // crop
                                                // The crop source is the front card image and the
                                                // target is the profile image path; without a front
                                                // image only a toast is shown. The result uses
                                                // request code 1000.
                                                if (!FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                                                    Toast.makeText(
                                                        mActivity,
                                                        R.string.Tip_cardviewerMain_plz_add_card,
                                                        Toast.LENGTH_LONG
                                                    ).show();
                                                    break;
                                                }

                                                ArrayList<String> pathsCrop = new ArrayList<String>();
                                                pathsCrop.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true));
                                                pathsCrop.add(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID));

                                                ImageProcessPref imageProcessPref =
                                                    new ImageProcessPref(
                                                            pathsCrop,
                                                            1,
                                                            mActivity.getApplicationInfo().dataDir + File.separator
                                                        );

                                                Bundle bundleCrop = new Bundle();
                                                bundleCrop.putSerializable("ImageProcessPref", imageProcessPref);

                                                Intent intentCrop = new Intent();
                                                intentCrop.putExtras(bundleCrop);
                                                intentCrop.setClass(mActivity, ImageProcessMain.class);
                                                mActivity.startActivityForResult(intentCrop, 1000);
                                            }
                                            break;

                                        case 2: { // choose photo
                                                // FileExplorer requires this variable to know where an image comes from
                                                CardEditorActivity.mFileExplorerResultType = CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.PROFILE;

                                                FEPref prefFE = new FEPref(
                                                    1,
                                                    0,
                                                    999,
                                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
                                                    "jpg", // Used to filter image (Only JPEG File will show)
                                                    R.layout.mobile_file_explorer_main_layout,
                                                    0,
                                                    0,
                                                    R.drawable.cardviewer_sort_selector,
                                                    0,
                                                    0,
                                                    0,
                                                    R.drawable.file_explorer_select_all,
                                                    R.drawable.file_explorer_un_select_all,
                                                    R.drawable.zoom_view_selector,
                                                    R.drawable.zoom_view_open_selector,
                                                    false,
                                                    2000,
                                                    false,
                                                    true
                                                );

                                                Bundle bundleChoose = new Bundle();
                                                bundleChoose.putSerializable("FILE_EXPLORER_PREF", prefFE);
                                                Intent intentChoose = new Intent();
                                                intentChoose.putExtras(bundleChoose);
                                                intentChoose.setClass(mActivity, FileExplorerMainActivity.class);
                                                mActivity.startActivityForResult(intentChoose, 2000);
                                            }
                                            break;
                                        case 3: { // delete
                                            new android.app.AlertDialog.Builder(mActivity)
                                                .setMessage(R.string.Tip_DeleteImage)
                                                .setPositiveButton(
                                                    R.string.Data_Delete,
                                                    new DialogInterface.OnClickListener() {
                                                        // Removes the profile image and thumbnail, rebuilds
                                                        // the row so Delete disappears, calls
                                                        // updateSyncContact for the card and raises
                                                        // mIsImageEdited.
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Delete profile image and thumbnail
                                                            ImageManager.deleteProfileImage(CardEditorActivity.mCard.mID);
                                                            ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);
                                                            refreshProfileFrame();
                                                            DBManager.mSync.updateSyncContact(
                                                                CardEditorActivity.mCard.mID,
                                                                false
                                                            );
                                                            ((CardEditorActivity)mActivity).mIsImageEdited = true;
                                                        }
                                                    })
                                                .setNegativeButton(
                                                    R.string.Com_Button_Cancel,
                                                    null
                                                )
                                                .setCancelable(false)
                                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    // Back closes only this confirmation; menu and
                                                    // search are swallowed.
                                                    @Override
                                                    public boolean onKey(
                                                        DialogInterface aDialog,
                                                        int aKeyCode,
                                                        KeyEvent aEvent
                                                    ) {
                                                        boolean getReturn = false;
                                                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                                            aDialog.dismiss();
                                                            getReturn = true;
                                                        } else if (aKeyCode == KeyEvent.KEYCODE_MENU || aKeyCode == KeyEvent.KEYCODE_SEARCH) {
                                                            getReturn = true;
                                                        }
                                                        return getReturn;
                                                    }
                                                })
                                                .show();
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        )
                        .show();
                }
            });

            //get profile image and resize
            Bitmap bitmapProfile = ImageManager.loadProfileImageForLayout(
                CardEditorActivity.mCard.mID,
                (int) mActivity.getResources().getDimension(R.dimen.width_cardditor_profile),
                (int) mActivity.getResources().getDimension(R.dimen.height_cardeditor_profile)
            );

            // Falls back to the no-profile drawable when no profile image could be loaded.
            ImageView imageViewProfile	= (ImageView)mProfileFrame.findViewById(R.id.imageView_Profile);
            if (bitmapProfile == null) {
                imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
            } else {
                imageViewProfile.setImageBitmap(bitmapProfile);
            }

            FrameLayout buttonTurnOver 	= (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
            ImageView imageView = (ImageView)mProfileFrame.findViewById(R.id.imageView_TurnOverButton);

            buttonTurnOver.setVisibility(View.VISIBLE);
            // With both sides on disk the button flips the shown side and resets mFocusFieldID, so
            // the new image loads without a highlight; with only the front it asks for a rear
            // image; with no front it asks for a front image and sets the add-front icon.
            buttonTurnOver.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                            && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))
                    ) {
                        mFocusFieldID 	= -1;
                        mIsFrontImage = !mIsFrontImage; // Change image side
                        refreshCardImage();
                    } else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                        showSelectCardImageDialog("Back");
                    } else {
                        showSelectCardImageDialog("Front");
                        ImageView imageView = (ImageView)mProfileFrame.findViewById(R.id.imageView_TurnOverButton);

                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                        } else {
                            imageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                        }
                    }
                }
            });

            // The icon follows the same three cases: turn-over when both sides exist, add-back
            // when only the front exists, add-front otherwise. Pre-JELLY_BEAN devices need the
            // deprecated setBackgroundDrawable.
            if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                    && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))
            ) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
                } else {
                    imageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
                }
            } else if(FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
                } else {
                    imageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                } else {
                    imageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                }
            }
        }
    }

    /**
     * Loads the card image for the shown side off the main thread, then on the main thread updates
     * the image view, toolbar, profile row and field highlight.
     */
    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // In portrait without a readable front image file, the image height shrinks to the
            // toolbar height; landscape, or a readable front image, uses the full computed size.
            // These shared fields are also the size onPostExecute lays out.
            if (!FileUtil.isReadableFile(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                    && mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE // LANDSCAPE do not need to care card height
            ) {
                CARD_IMAGE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_toolbar);
            } else {
                calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
            }

            // Decoded to fit the computed width and height for the side in mIsFrontImage; null
            // when nothing could be loaded.
            return ImageManager.loadCardImageForLayout(
                ((CardEditorActivity)mActivity).mCard.mID,
                mIsFrontImage,
                (int) CARD_IMAGE_WIDTH,
                (int) CARD_IMAGE_HEIGHT
            );
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            if (mFieldImage != null) {
                if(aBitmap != null) {
                    // The sample scale comes from the file's real dimensions compared with the
                    // target size, and is handed to the image view along with the bitmap.
                    BitmapFactory.Options option = BitmapUtils.getSizeOptions(ImageManager.getCardImagePath(
                        ((CardEditorActivity)mActivity).mCard.mID,
                        mIsFrontImage
                    ));

                    int getScale = BitmapUtils.computeSampleSizeTwoSide(
                        option.outWidth,
                        option.outHeight,
                        (int) CARD_IMAGE_WIDTH,
                        (int) CARD_IMAGE_HEIGHT
                    );

                    mImageBitmap = aBitmap;
                    mFieldImage.initial(mActivity, mImageBitmap, getScale);
                    mFieldImage.setFrontImage(mIsFrontImage);
                } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    BitmapFactory.Options option = BitmapUtils.getSizeOptions(ImageManager.getCardImagePath(
                        ((CardEditorActivity)mActivity).mCard.mID,
                        mIsFrontImage
                    ));

                    int getScale = BitmapUtils.computeSampleSizeTwoSide(
                        option.outWidth,
                        option.outHeight,
                        (int) CARD_IMAGE_WIDTH,
                        (int) CARD_IMAGE_HEIGHT
                    );

                    mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                    mFieldImage.initial(mActivity, mImageBitmap, getScale);
                    mFieldImage.setFrontImage(mIsFrontImage);
                }

                // Applied again because doInBackground may have changed the size after
                // refreshCardImage set the first one.
                mFieldImage.setLayoutParams(
                    new FrameLayout.LayoutParams(
                        (int) CARD_IMAGE_WIDTH,
                        (int) CARD_IMAGE_HEIGHT
                    )
                );
            }

            // The toolbar is opaque in landscape or when the front image file is missing, and
            // transparent over the image only in portrait with the front file present.
            if(mRelativeLayoutToolBar != null) {
                if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                    || FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                ) {
                    // Normal Card
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // LANDSCAPE do not have image(Same as no card)
                        mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.background_toolbar));
                    else
                        mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }
                else {
                    // No Card
                    mRelativeLayoutToolBar.setBackgroundColor(mActivity.getResources().getColor(R.color.background_toolbar));
                }
            }

            // Refresh profile images
            refreshProfileFrame();

            // Re-highlights the last focused field. When the field was read from the other side
            // (mSource 1 selects the front, 2 the rear, other values keep the side), the side is
            // switched and another load starts; that load runs this block again, finds no change
            // and stops there.
            if (mFocusFieldID != -1) {
                CardFieldModel getField = findFieldRect(mFocusFieldID);
                if (getField != null) {
                    boolean isChange		= false;
                    Rect getRect			= getField.mRect;
                    // Organization entries keep separate rectangles for slot 4 and slot 6 in
                    // mDepartmentRect and mJobTitleRect; every other slot uses mRect.
                    if (getField.mType == 100) {
                        int subType = getDataPosition(mFocusFieldID);
                        if (subType == 4) {
                            getRect = getField.mDepartmentRect ;
                        } else if (subType == 6) {
                            getRect = getField.mJobTitleRect ;
                        }
                    }

                    if (getField.mSource == 1) {
                        if(!mIsFrontImage)
                            isChange = true;
                        mIsFrontImage = true;
                    } else if(getField.mSource == 2) {
                        if(mIsFrontImage)
                            isChange = true;
                        mIsFrontImage = false;
                    }

                    if (isChange) {
                        refreshCardImage();
                    }

                    if (getRect != null) {
                        // Show clip corner
                        showClipCorner(true, mIsFrontImage, getRect);
                    } else {
                        if (mFieldImage != null) {
                            mFieldImage.resetImageAndCleanHighLine();
                        }
                    }
                }
            }

            super.onPostExecute(aBitmap);
        }
    }

    // UI to data logic function group ------------------------------------------
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        // When a box gains focus, remembers its ID and highlights its field's region on the card,
        // switching sides first when the field was read from the other side. Boxes that
        // findFieldRect cannot match leave both the highlight and mFocusFieldID as they were, and
        // losing focus does nothing.
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                CardFieldModel getField = findFieldRect(v.getId());
                if (getField != null) {
                    // Remembered before any side switch, so the following load's onPostExecute
                    // re-highlights this field.
                    mFocusFieldID 	= v.getId();
                    boolean isChange		= false;
                    Rect getRect			= getField.mRect;
                    if (getField.mType == 100) {
                        int subType = getDataPosition(v.getId());
                        if (subType == 4) {
                            getRect = getField.mDepartmentRect ;
                        } else if (subType == 6) {
                            getRect = getField.mJobTitleRect ;
                        }
                    }

                    if (getField.mSource == 1) {
                        if(!mIsFrontImage)
                            isChange = true;
                        mIsFrontImage = true;
                    } else if(getField.mSource == 2) {
                        if(mIsFrontImage)
                            isChange = true;
                        mIsFrontImage = false;
                    }

                    if (isChange) {
                        refreshCardImage();
                    }

                    if (getRect != null) {
                        // Show clip corner
                        showClipCorner(true, mIsFrontImage, getRect);
                    } else {
                        if (mFieldImage != null) {
                            mFieldImage.resetImageAndCleanHighLine();
                        }
                    }
                }
            }
        }
    };

    /**
     * Example: group 3, entry 2, slot 5 editing data gives 3000000 + 20000 + 500 = 3020500; with
     * the value flag it becomes 3020501.
     */
    private int calcViewID(int aFieldsPosition, int aFieldPosition, int aDataPosition, boolean aIsValueNotData) {
        return INDEX_MULTIPLE_FIELDS_POSITION * aFieldsPosition
            + INDEX_MULTIPLE_FIELD_POSITION * aFieldPosition
            + INDEX_MULTIPLE_DATA_POSITION * aDataPosition
            + (aIsValueNotData ? 1 : 0);
    }

    // Return: aViewID / INDEX_MULTIPLE_FIELDS_POSITION
    private int getFieldsPosition(int aViewID) {
        // Example: 3020501 / 1000000 = 3.
        return aViewID / INDEX_MULTIPLE_FIELDS_POSITION;
    }

    // Return: (aViewID % INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
    private int getFieldPosition(int aViewID) {
        // Example: (3020501 % 1000000) / 10000 = 20501 / 10000 = 2.
        return (aViewID %INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
    }

    // Return: (aViewID % INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
    private int getDataPosition(int aViewID) {
        // Example: (3020501 % 10000) / 100 = 501 / 100 = 5; for a spinner ID the result is 51,
        // which is not a data slot.
        return (aViewID %INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
    }

    // Return: aViewID % INDEX_MULTIPLE_DATA_POSITION == 1
    private boolean checkIsChangingValueNotData(int aViewID) {
        // Example: 3020501 % 100 = 1, so that box edits mValue; IDs built with the flag false end
        // in 00.
        return aViewID %INDEX_MULTIPLE_DATA_POSITION == 1;
    }

    /**
     * Discards every row and rebuilds the whole editor from the model: profile, one section per
     * shown field group, categories, others and, outside GENERAL mode, export. Each row's view ID
     * is recomputed from the current indexes, so this must run after any add or remove. Focus goes
     * to the entry named by mTypeToFocus and mIndexOfFieldToFocus unless tips are showing.
     */
    public void loadFieldListLayouts() {
        mCardFieldListLayout.removeAllViews();

        // Create profile section
        FrameLayout startSectionProfile = (FrameLayout)mLayoutInflater.inflate(
            R.layout.item_cardeditor_section_start,
            new FrameLayout(mActivity),
            false
        );
        TextView titleTextProfile = (TextView) startSectionProfile.findViewById(R.id.title);
        titleTextProfile.setText(mActivity.getResources().getString(R.string.Com_Picture));
        mCardFieldListLayout.addView(startSectionProfile);

        // Recreated on each rebuild, so mProfileFrame refers to the row currently attached.
        mProfileFrame = (LinearLayout)mLayoutInflater.inflate(
            R.layout.item_cardeditor_profile,
            new LinearLayout(mActivity),
            false
        );
        refreshProfileFrame();
        mCardFieldListLayout.addView(mProfileFrame);

        // Set to focus on the FirstName field when new card be created
        ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull
            &= CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields);
        // The first-name focus request survives only while the card is still empty, and once the
        // &= above clears it, it stays false. A still-empty card whose group 0 has no entry gets a
        // default one, so the group has an entry to focus.
        if (((CardEditorActivity)mActivity).mToFocusFirstNameIfNull
            && CardEditorActivity.mCard.mNormalizedFields.get(0).size() <= 0
        ) {
            CardEditorActivity.mCard.mNormalizedFields
                .get(0)
                .add(
                    CardModelManager.createDefaultNormalizedField(0)
                );
        }

        // Create fields section
        for (int indexOfFields = 0 ; indexOfFields < CardEditorActivity.mCard.mNormalizedFields.size() ; indexOfFields++) {
            // The section's type comes from the group's position, while each entry's editor is
            // chosen by its own mType.
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(indexOfFields);
            int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(indexOfFields);

            // Field types without their own section
            switch (fieldType) {
                // Groups of these types get no section in this loop.
                case 0:
                case 11:
                case 12:
                case 14:
                case 101:
                case 102:
                case 103:
                case 105:
                    continue;
            }

            // Create section start
            FrameLayout startSection = (FrameLayout)mLayoutInflater.inflate(
                R.layout.item_cardeditor_section_start,
                new FrameLayout(mActivity),
                false
            );
            TextView titleText = (TextView) startSection.findViewById(R.id.title);
            titleText.setText(CardModelManager.getCardFieldTypeString(mActivity, fieldType));
            mCardFieldListLayout.addView(startSection);

            // Entries after the first are separated by a sub-section divider.
            for (int indexOfField = 0 ; indexOfField < fields.size() ; ++indexOfField) {
                CardFieldModel field = fields.get(indexOfField);

                // + The next entry if exist
                if (indexOfField > 0) {
                    // Create section sub
                    FrameLayout subSection = (FrameLayout)mLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_sub,
                        new FrameLayout(mActivity),
                        false
                    );
                    mCardFieldListLayout.addView(subSection);
                }
                // - The next entry if exist

                // Create entry
                switch (field.mType) { // It depends on "field type"
                // Single-value entries: a remove button, a subtype spinner and one text box whose
                // ID carries the value flag, so typing goes to mValue.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    {
                        LinearLayout entry = (LinearLayout)mLayoutInflater.inflate(
                            R.layout.item_cardeditor_entry,
                            new LinearLayout(mActivity),
                            false
                        );

                        FrameLayout removeButton = (FrameLayout)entry.findViewById(R.id.frameLayout_RemoveButton);
                        removeButton.setVisibility(View.VISIBLE);
                        // Remove buttons use slot 50 with the value flag; group 6, entry 1 gives
                        // 6000000 + 10000 + 5000 + 1 = 6015001.
                        removeButton.setId(calcViewID(indexOfFields, indexOfField, REMOVE_BUTTON_ID, true));
                        removeButton.setOnClickListener(mRemoveButtonListener);

                        Spinner subTypeSpinner = (Spinner) entry.findViewById(R.id.spinner_SubType);
                        // Spinners use slot 51, which only mSpinnerListener decodes.
                        subTypeSpinner.setId(calcViewID(indexOfFields, indexOfField, SPINNER_ID, true));

                        ArrayList<String> spinnerArray = new ArrayList<String>();
                        int currentSelection = 0;
                        // The spinner starts at the row whose subtype matches the entry, or row 0
                        // when none matches; mSubtype itself is changed only by mSpinnerListener.
                        for(CardFieldSubTypeItem item : getSubTypeItems(fieldType, false)) {
                            if (field.mSubtype == item.mSubTypeID) {
                                currentSelection = item.mSpinnerID;
                            }
                            spinnerArray.add(CardModelManager.getCardFieldSubTypeString(
                                mActivity,
                                field.mType,
                                item.mSubTypeID
                            ));
                        }
                        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, spinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subTypeSpinner.setAdapter(spinnerArrayAdapter);
                        subTypeSpinner.setSelection(currentSelection);
                        // The listener is attached in a posted runnable, after the adapter and the
                        // starting selection are set.
                        subTypeSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                subTypeSpinner.setOnItemSelectedListener(mSpinnerListener);
                            }
                        });

                        ClearableEditText valueText = (ClearableEditText) entry.findViewById(R.id.editText_Value);
                        // Slot 52 with the flag set sends edits to mValue and lets findFieldRect
                        // match the box.
                        valueText.setId(calcViewID(indexOfFields, indexOfField, FIELD_ID, true));
                        valueText.setHint(CardModelManager.getCardFieldTypeString(mActivity, field.mType));

                        // Input type follows the group's type; date entries show a formatted date
                        // and get no key listener, so they change only through the date dialog
                        // opened by mEditTextTouchListener.
                        switch(fieldType) {
                            case 6:
                                valueText.setInputType(InputType.TYPE_CLASS_PHONE);
                                valueText.setText(field.mValue);
                                break;
                            case 7:
                            case 9:
                                valueText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                valueText.setText(field.mValue);
                                break;
                            case 8:
                                valueText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
                                valueText.setText(field.mValue);
                                break;
                            case 10: // Date field
                                valueText.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
                                valueText.setKeyListener(null);
                                break;
                            default:
                                valueText.setText(field.mValue);
                                break;
                        }
                        // The watcher is added in a posted runnable, after the setText above has
                        // run, so filling the box does not write back to the model or mark the
                        // card edited; every text box below follows the same pattern.
                        valueText.post(new Runnable() {
                            @Override
                            public void run() {
                                valueText.addTextChangedListener(new CustomTextWatcher(valueText));
                            }
                        });

                        // The touch listener handles the date dialog and records the focus target;
                        // the focus listener drives the image highlight.
                        valueText.setOnTouchListener(mEditTextTouchListener);
                        valueText.setOnFocusChangeListener(mFocusChangeListener);

                        // Date entries never request focus; others do when they match the stored
                        // focus target and no tips are showing.
                        if (field.mType != 10) {
                            if (field.mType == mTypeToFocus
                                && !mIsTipsShowing
                                && indexOfField == mIndexOfFieldToFocus
                            ) {
                                valueText.requestFocus();
                            }
                        }

                        mCardFieldListLayout.addView(entry);
                    }
                    break;
                // Five boxes bound to data slots 0 street, 1 city, 2 state, 4 country and 3 postal
                // code in display order; their hints depend on the country code in slot 5, which
                // is why a country change rebuilds the list.
                case 3:
                    {
                        LinearLayout addressEntry = (LinearLayout)mLayoutInflater.inflate(
                            R.layout.item_cardeditor_entry_address,
                            new LinearLayout(mActivity),
                            false
                        );

                        // +++ Set remove button listener
                        FrameLayout removeButton = (FrameLayout)addressEntry.findViewById(R.id.frameLayout_RemoveButton);
                        removeButton.setVisibility(View.VISIBLE);
                        removeButton.setId(calcViewID(indexOfFields, indexOfField, REMOVE_BUTTON_ID, true));
                        removeButton.setOnClickListener(mRemoveButtonListener);
                        // --- Set remove button listener

                        // +++ Set spinner
                        Spinner addressSpinner = (Spinner)addressEntry.findViewById(R.id.spinner_SubType);
                        addressSpinner.setId(calcViewID(indexOfFields, indexOfField, SPINNER_ID, true));

                        ArrayList<String> addressSpinnerArray = new ArrayList<String>();
                        ArrayList<CardFieldSubTypeItem> list = getSubTypeItems(field.mType, false);

                        int currentSelection = 0;
                        for (CardFieldSubTypeItem item : list) {
                            if (field.mSubtype == item.mSubTypeID) {
                                currentSelection = item.mSpinnerID;
                            }
                            addressSpinnerArray.add(
                                CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, item.mSubTypeID)
                            );
                        }

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, addressSpinnerArray);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        addressSpinner.setAdapter(spinnerArrayAdapter);
                        addressSpinner.setSelection(currentSelection);
                        addressSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                addressSpinner.setOnItemSelectedListener(mSpinnerListener);
                            }
                        });
                        // --- Set spinner

                        // +++ Set EditText
                        String countrycode = field.mData[5];

                        // Street
                        ClearableEditText textStreet = (ClearableEditText) addressEntry.findViewById(R.id.editText_Street);
                        // Address boxes use the flag false, so edits go to mData at the slot held
                        // in the ID.
                        textStreet.setId(calcViewID(indexOfFields, indexOfField, 0, false));
                        textStreet.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 0, countrycode)
                        );
                        textStreet.setText(field.mData[0]);
                        textStreet.post(new Runnable() {
                            @Override
                            public void run() {
                                textStreet.addTextChangedListener(new CustomTextWatcher(textStreet));
                            }
                        });
                        textStreet.setOnTouchListener(mEditTextTouchListener);
                        textStreet.setOnFocusChangeListener(mFocusChangeListener);


                        // Only the street box takes focus for a targeted address entry.
                        if (field.mType == mTypeToFocus && !mIsTipsShowing && indexOfField == mIndexOfFieldToFocus) {
                            textStreet.requestFocus();
                        }

                        // City
                        ClearableEditText textCity = (ClearableEditText) addressEntry.findViewById(R.id.editText_City);
                        textCity.setId(calcViewID(indexOfFields, indexOfField, 1, false));
                        textCity.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 1, countrycode)
                        );
                        textCity.setText(field.mData[1]);
                        textCity.post(new Runnable() {
                            @Override
                            public void run() {
                                textCity.addTextChangedListener(new CustomTextWatcher(textCity));
                            }
                        });
                        textCity.setOnTouchListener(mEditTextTouchListener);
                        textCity.setOnFocusChangeListener(mFocusChangeListener);

                        // State
                        ClearableEditText textState = (ClearableEditText) addressEntry.findViewById(R.id.editText_State);
                        textState.setId(calcViewID(indexOfFields, indexOfField, 2, false));
                        textState.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 2, countrycode)
                        );
                        textState.setText(field.mData[2]);
                        textState.post(new Runnable() {
                            @Override
                            public void run() {
                                textState.addTextChangedListener(new CustomTextWatcher(textState));
                            }
                        });
                        textState.setOnTouchListener(mEditTextTouchListener);
                        textState.setOnFocusChangeListener(mFocusChangeListener);

                        // Country
                        ClearableEditText textCountry = (ClearableEditText) addressEntry.findViewById(R.id.editText_Country);
                        // Touches on the country box are consumed by mEditTextTouchListener, so
                        // its value comes from the country dialogs rather than typing.
                        textCountry.setId(calcViewID(indexOfFields, indexOfField, 4, false));
                        textCountry.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 4, countrycode)
                        );
                        textCountry.setText(field.mData[4]);
                        textCountry.post(new Runnable() {
                            @Override
                            public void run() {
                                textCountry.addTextChangedListener(new CustomTextWatcher(textCountry));
                            }
                        });
                        textCountry.setOnTouchListener(mEditTextTouchListener);
                        textCountry.setOnFocusChangeListener(mFocusChangeListener);

                        // Postal code
                        ClearableEditText textPostalCode = (ClearableEditText) addressEntry.findViewById(R.id.editText_PostalCode);
                        textPostalCode.setId(calcViewID(indexOfFields, indexOfField, 3, false));
                        textPostalCode.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 3, countrycode)
                        );
                        textPostalCode.setText(field.mData[3]);
                        textPostalCode.post(new Runnable() {
                            @Override
                            public void run() {
                                textPostalCode.addTextChangedListener(new CustomTextWatcher(textPostalCode));
                            }
                        });
                        textPostalCode.setOnTouchListener(mEditTextTouchListener);
                        textPostalCode.setOnFocusChangeListener(mFocusChangeListener);
                        // --- Set EditText

                        mCardFieldListLayout.addView(addressEntry);
                    }
                    break;
                // Name entries bind slots 0 to 4 to prefix, first, middle, last and suffix with no
                // touch listener on those five; slots 5 and 7 are the phonetic boxes.
                case 1:
                    {
                        // Create entry
                        LinearLayout nameEntry = (LinearLayout)mLayoutInflater.inflate(
                            R.layout.item_cardeditor_entry_name,
                            new LinearLayout(mActivity),
                            false
                        );

                        // +++ Set remove button listener
                        FrameLayout nameRemoveButton = (FrameLayout)nameEntry.findViewById(R.id.frameLayout_RemoveButton);
                        nameRemoveButton.setVisibility(View.VISIBLE);
                        nameRemoveButton.setId(calcViewID(indexOfFields, indexOfField, REMOVE_BUTTON_ID, true));
                        nameRemoveButton.setOnClickListener(mRemoveButtonListener);
                        // --- Set remove button listener

                        // +++ Set EditText
                        // Prefix name
                        final ClearableEditText prefixNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_PrefixName);
                        prefixNameText.setId(calcViewID(indexOfFields, indexOfField, 0, false));
                        prefixNameText.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 0, null)
                        );
                        prefixNameText.setText(field.mData[0]);
                        prefixNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                prefixNameText.addTextChangedListener(new CustomTextWatcher(prefixNameText));
                            }
                        });
                        prefixNameText.setOnFocusChangeListener(mFocusChangeListener);

                        // First name
                        final ClearableEditText firstNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_FirstName);
                        firstNameText.setId(calcViewID(indexOfFields, indexOfField, 1, false));
                        firstNameText.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 1, null)
                        );
                        firstNameText.setText(field.mData[1]);
                        firstNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                firstNameText.addTextChangedListener(new CustomTextWatcher(firstNameText));
                            }
                        });
                        firstNameText.setOnFocusChangeListener(mFocusChangeListener);

                        // First name also takes focus for an empty new card through
                        // mToFocusFirstNameIfNull when the entry index matches
                        // mIndexOfFieldToFocus, which starts at 0; the flag is then cleared so
                        // this happens once.
                        if ((field.mType == mTypeToFocus || ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull)
                                && !mIsTipsShowing
                                && indexOfField == mIndexOfFieldToFocus
                        ) {
                            ((CardEditorActivity)mActivity).mToFocusFirstNameIfNull = false;
                            firstNameText.requestFocus();
                        }

                        // Middle name
                        final ClearableEditText middleNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_MiddleName);
                        middleNameText.setId(calcViewID(indexOfFields, indexOfField, 2, false));
                        middleNameText.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 2, null)
                        );
                        middleNameText.setText(field.mData[2]);
                        middleNameText.post(new Runnable() {

                            @Override
                            public void run() {
                                middleNameText.addTextChangedListener(new CustomTextWatcher(middleNameText));
                            }
                        });
                        middleNameText.setOnFocusChangeListener(mFocusChangeListener);

                        // Last name
                        final ClearableEditText lastNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_LastName);
                        lastNameText.setId(calcViewID(indexOfFields, indexOfField, 3, false));
                        lastNameText.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 3, null)
                        );
                        lastNameText.setText(field.mData[3]);
                        lastNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                lastNameText.addTextChangedListener(new CustomTextWatcher(lastNameText));
                            }
                        });
                        lastNameText.setOnFocusChangeListener(mFocusChangeListener);

                        // Suffix name
                        final ClearableEditText suffixNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_SuffixName);
                        suffixNameText.setId(calcViewID(indexOfFields, indexOfField, 4, false));
                        suffixNameText.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 4, null)
                        );
                        suffixNameText.setText(field.mData[4]);
                        suffixNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                suffixNameText.addTextChangedListener(new CustomTextWatcher(suffixNameText));
                            }
                        });
                        suffixNameText.setOnFocusChangeListener(mFocusChangeListener);

                        // For UI language support phonetic name
                        int uiLanguage = VersionManager.getUILanguage(mActivity);
                        final ClearableEditText firstPhoneticNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_FirstPhoneticName);
                        // Phonetic boxes appear only for UI languages 2 and 3; hidden ones keep
                        // the layout's ID and get no listeners, so their slots are never written
                        // from here.
                        if(uiLanguage != 2 && uiLanguage != 3) {
                            firstPhoneticNameText.setVisibility(View.GONE);
                        } else {
                            firstPhoneticNameText.setVisibility(View.VISIBLE);

                            // First phonetic name
                            firstPhoneticNameText.setId(calcViewID(indexOfFields, indexOfField, 5, false));
                            firstPhoneticNameText.setHint(
                                CardModelManager.getCardFieldDataString(mActivity, field.mType, 5, null)
                            );
                            firstPhoneticNameText.setText(field.mData[5]);
                            firstPhoneticNameText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        firstPhoneticNameText.addTextChangedListener(new CustomTextWatcher(firstPhoneticNameText));
                                    }
                                });
                            firstPhoneticNameText.setOnTouchListener(mEditTextTouchListener);
                            firstPhoneticNameText.setOnFocusChangeListener(mFocusChangeListener);
                        }
                        final ClearableEditText lastPhoneticNameText = (ClearableEditText)nameEntry.findViewById(R.id.editText_LastPhoneticName);
                        if(uiLanguage != 2 && uiLanguage != 3) {
                            lastPhoneticNameText.setVisibility(View.GONE);
                        } else {
                            lastPhoneticNameText.setVisibility(View.VISIBLE);

                            // Last phonetic name
                            lastPhoneticNameText.setId(calcViewID(indexOfFields, indexOfField, 7, false));
                            lastPhoneticNameText.setHint(
                                CardModelManager.getCardFieldDataString(mActivity, field.mType, 7, null)
                            );
                            lastPhoneticNameText.setText(field.mData[7]);
                            lastPhoneticNameText.post(new Runnable() {
                                @Override
                                public void run() {
                                    lastPhoneticNameText.addTextChangedListener(new CustomTextWatcher(lastPhoneticNameText));
                                }
                            });
                            lastPhoneticNameText.setOnTouchListener(mEditTextTouchListener);
                            lastPhoneticNameText.setOnFocusChangeListener(mFocusChangeListener);
                        }
                        // --- Set EditText

                    mCardFieldListLayout.addView(nameEntry);
                }
                break;
            // Organization entries bind company name to slot 1, department to slot 4 and job title
            // to slot 6; the company phonetic box at slot 2 is shown only for UI language 2, while
            // the name phonetic boxes also appear for language 3.
            case 100:
                {
                    // Create entry
                    LinearLayout organizationEntry = (LinearLayout)mLayoutInflater.inflate(
                            R.layout.item_cardeditor_entry_organization,
                            new LinearLayout(mActivity),
                            false
                    );

                    // +++ Set remove button listener
                    FrameLayout removeButton = (FrameLayout)organizationEntry.findViewById(R.id.frameLayout_RemoveButton);
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setId(calcViewID(indexOfFields, indexOfField, REMOVE_BUTTON_ID, true));
                    removeButton.setOnClickListener(mRemoveButtonListener);
                    // --- Set remove button listener

                    // Company name
                    final ClearableEditText textCompanyName = (ClearableEditText)organizationEntry.findViewById(R.id.editText_CompanyName);
                    textCompanyName.setId(calcViewID(indexOfFields, indexOfField, 1, false));
                    textCompanyName.setHint(
                        CardModelManager.getCardFieldDataString(mActivity, field.mType, 1, null)
                    );
                    textCompanyName.setText(field.mData[1]);
                    textCompanyName.post(new Runnable() {
                        @Override
                        public void run() {
                            textCompanyName.addTextChangedListener(new CustomTextWatcher(textCompanyName));
                        }
                    });
                    textCompanyName.setOnFocusChangeListener(mFocusChangeListener);

                    // A focus target of 100 selects the company box, 4 the department and 5 the
                    // job title.
                    if (mTypeToFocus == 100 && !mIsTipsShowing && indexOfField == mIndexOfFieldToFocus) {
                        textCompanyName.requestFocus();
                    }

                    // Company phonetic name
                    int uiLanguage = VersionManager.getUILanguage(mActivity);
                    final ClearableEditText textCompanyPhoneticName = (ClearableEditText)organizationEntry.findViewById(R.id.editText_CompanyPhoneticName);
                    if (uiLanguage == 2) {
                        textCompanyPhoneticName.setVisibility(View.VISIBLE);
                        textCompanyPhoneticName.setId(calcViewID(indexOfFields, indexOfField, 2, false));
                        textCompanyPhoneticName.setHint(
                            CardModelManager.getCardFieldDataString(mActivity, field.mType, 2, null)
                        );
                        textCompanyPhoneticName.setText(field.mData[2]);
                        textCompanyPhoneticName.post(new Runnable() {
                            @Override
                            public void run() {
                                textCompanyPhoneticName.addTextChangedListener(new CustomTextWatcher(textCompanyPhoneticName));
                            }
                        });
                        textCompanyPhoneticName.setOnTouchListener(mEditTextTouchListener);
                        textCompanyPhoneticName.setOnFocusChangeListener(mFocusChangeListener);
                    } else {
                        textCompanyPhoneticName.setVisibility(View.GONE);
                    }

                    // Department
                    final ClearableEditText textDepartment = (ClearableEditText)organizationEntry.findViewById(R.id.editText_Department);
                    textDepartment.setId(calcViewID(indexOfFields, indexOfField, 4, false));
                    textDepartment.setHint(
                        CardModelManager.getCardFieldDataString(mActivity, field.mType, 4, null)
                    );
                    textDepartment.setText(field.mData[4]);
                    textDepartment.post(new Runnable() {
                        @Override
                        public void run() {
                            textDepartment.addTextChangedListener(new CustomTextWatcher(textDepartment));
                        }
                    });
                    textDepartment.setOnFocusChangeListener(mFocusChangeListener);

                    if (mTypeToFocus == 4 && !mIsTipsShowing && indexOfField == mIndexOfFieldToFocus) {
                        textDepartment.requestFocus();
                    }

                    // Job title
                    final ClearableEditText textJobTitle = (ClearableEditText)organizationEntry.findViewById(R.id.editText_JobTitle);
                    textJobTitle.setId(calcViewID(indexOfFields, indexOfField, 6, false));
                    textJobTitle.setHint(
                        CardModelManager.getCardFieldDataString(mActivity, field.mType, 6, null)
                    );
                    textJobTitle.setText(field.mData[6]);
                    textJobTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            textJobTitle.addTextChangedListener(new CustomTextWatcher(textJobTitle));
                        }
                    });
                    textJobTitle.setOnFocusChangeListener(mFocusChangeListener);

                    if (mTypeToFocus == 5 && !mIsTipsShowing && indexOfField == mIndexOfFieldToFocus) {
                        textJobTitle.requestFocus();
                    }

                    mCardFieldListLayout.addView(organizationEntry);
                }
                break;
            // Entries of type 104 show a formatted date in one box that cannot be typed into; the
            // value changes only through the date dialog.
            case 104:
                {
                    // Create entry
                    LinearLayout entry = (LinearLayout)mLayoutInflater.inflate(
                            R.layout.item_cardeditor_entry_singletext,
                            new LinearLayout(mActivity),
                            false
                    );

                    // +++ Set remove button listener
                    FrameLayout removeButton = (FrameLayout)entry.findViewById(R.id.frameLayout_RemoveButton);
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setId(calcViewID(indexOfFields, indexOfField, REMOVE_BUTTON_ID, true));
                    removeButton.setOnClickListener(mRemoveButtonListener);
                    // --- Set remove button listener

                    ClearableEditText valueText = (ClearableEditText) entry.findViewById(R.id.editText_Value);
                    // Built with slot 52 and the value flag, like the other single-value boxes.
                    valueText.setId(calcViewID(indexOfFields, indexOfField, FIELD_ID, true));
                    valueText.setHint(CardModelManager.getCardFieldTypeString(mActivity, field.mType));
                    valueText.setSingleLine(field.mType != 11);

                    switch(fieldType) {
                        case 104: // Date field
                            valueText.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
                            // Both branches remove the key listener, so this box never accepts
                            // typing.
                            valueText.setKeyListener(null);
                            break;
                        default:
                            valueText.setText(field.mValue);
                            valueText.setKeyListener(null);
                            break;
                    }
                    valueText.post(new Runnable() {
                        @Override
                        public void run() {
                            valueText.addTextChangedListener(new CustomTextWatcher(valueText));
                        }
                    });

                    // No focus listener is set, so this box never triggers a highlight.
                    valueText.setOnTouchListener(mEditTextTouchListener);

                    mCardFieldListLayout.addView(entry);
                }
                break;
            }
            }

            // An add row appears only while the group holds fewer entries than
            // getMaxNumberOfCardField allows, with a divider above it when entries exist.
            if (fields.size() < CardModelManager.getMaxNumberOfCardField(fieldType)) {
                if (fields.size() > 0) {
                    // Create section sub
                    FrameLayout subSection = (FrameLayout)mLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_sub,
                        new FrameLayout(mActivity),
                        false
                    );
                    mCardFieldListLayout.addView(subSection);
                }

                // Create add button
                LinearLayout addItemEntry = (LinearLayout)mLayoutInflater.inflate(
                    R.layout.item_cardeditor_entry_additem,
                    new LinearLayout(mActivity),
                    false
                );
                // Only the group is encoded; group 6 gives 6000001, which mAddButtonListener
                // decodes back to group 6.
                addItemEntry.setId(calcViewID(indexOfFields, 0, 0, true));
                addItemEntry.setOnClickListener(mAddButtonListener);
                TextView textViewAdd = (TextView)addItemEntry.findViewById(R.id.textView_AddItem);
                textViewAdd.setText(
                    mActivity.getResources().getString(R.string.Data_Add)
                    + CardModelManager.getCardFieldTypeString(mActivity, fieldType)
                );
                mCardFieldListLayout.addView(addItemEntry);
            }

            // Create section end
            FrameLayout endSection = (FrameLayout)mLayoutInflater.inflate(
                R.layout.item_cardeditor_section_end,
                new FrameLayout(mActivity),
                false
            );
            // Every shown group section ends with an end divider, whether or not it had entries or
            // an add row.
            mCardFieldListLayout.addView(endSection);
        }

        // Create groups section
        FrameLayout startSectionGroups = (FrameLayout)mLayoutInflater.inflate(
            R.layout.item_cardeditor_section_start,
            new FrameLayout(mActivity),
            false
        );
        TextView titleTextGroups = (TextView) startSectionGroups.findViewById(R.id.title);
        titleTextGroups.setText(mActivity.getResources().getString(R.string.Com_Category));
        mCardFieldListLayout.addView(startSectionGroups);

        LinearLayout entryGroups = (LinearLayout)mLayoutInflater.inflate(
            R.layout.item_cardviewer_entry_singletext,
            new LinearLayout(mActivity),
            false
        );
        // Both the row and its chevron button open the category picker.
        entryGroups.setOnClickListener(mGroupsOnClickListener);

        FrameLayout avatarGroups = (FrameLayout)entryGroups.findViewById(R.id.frameLayout_Avatar);
        avatarGroups.setVisibility(View.GONE);

        TextView textGroups = (TextView) entryGroups.findViewById(R.id.textView_Text);
        String contents = "";
        // Each name is refreshed through GroupManager before joining; the comma separator is added
        // only once contents is non-empty, and a card with no groups shows an empty line.
        for(GroupModel group : CardEditorActivity.mCard.mGroups) {
            GroupManager.updateGroupName(mActivity, group);

            if (StringUtil.isValid(contents))
                contents += ", ";

            contents += group.mNameExt;
        }

        textGroups.setText(contents);
        ImageView imageActionCategory = (ImageView)entryGroups.findViewById(R.id.imageView_ActionIcon);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            imageActionCategory.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        } else {
            imageActionCategory.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
        }

        FrameLayout buttonAction = (FrameLayout)entryGroups.findViewById(R.id.frameLayout_ActionButton);
        buttonAction.setVisibility(View.VISIBLE);
        buttonAction.setOnClickListener(mGroupsOnClickListener);
        mCardFieldListLayout.addView(entryGroups);

        // Others section
        FrameLayout startSection = (FrameLayout)mLayoutInflater.inflate(
            R.layout.item_cardeditor_section_start,
            new FrameLayout(mActivity),
            false
        );
        TextView titleTextOthers = (TextView) startSection.findViewById(R.id.title);
        titleTextOthers.setText(mActivity.getResources().getString(R.string.Com_FieldType_Other));
        mCardFieldListLayout.addView(startSection);

        // Group 10 always gets one entry, so the single box below can read its first entry; the
        // box ID 10 × 1000000 + 1 = 10000001 routes edits to that entry's mValue.
        if (CardEditorActivity.mCard.mNormalizedFields.get(10).size()==0) {
            CardEditorActivity.mCard.mNormalizedFields
                .get(10)
                .add(
                    CardModelManager.createDefaultNormalizedField(10)
                );
        }
        LinearLayout entryCompanyNumber = (LinearLayout)mLayoutInflater.inflate(
                R.layout.item_cardeditor_entry_singletext,
                new LinearLayout(mActivity),
                false
        );

        // Remove button is not used here
        FrameLayout removeButtonCompanyNumber = (FrameLayout)entryCompanyNumber.findViewById(R.id.frameLayout_RemoveButton);
        removeButtonCompanyNumber.setVisibility(View.INVISIBLE);

        ClearableEditText valueTextCompanyNumber = (ClearableEditText) entryCompanyNumber.findViewById(R.id.editText_Value);
        valueTextCompanyNumber.setId(calcViewID(10, 0, 0, true));
        valueTextCompanyNumber.setHint(CardModelManager.getCardFieldTypeString(mActivity, 14));
        valueTextCompanyNumber.setSingleLine(true);

        valueTextCompanyNumber.setText(CardEditorActivity.mCard
            .mNormalizedFields
            .get(10)
            .get(0)
            .mValue
        );
        valueTextCompanyNumber.post(new Runnable() {
            @Override
            public void run() {
                valueTextCompanyNumber.addTextChangedListener(new CustomTextWatcher(valueTextCompanyNumber));
            }
        });
        valueTextCompanyNumber.setOnTouchListener(mEditTextTouchListener);
        valueTextCompanyNumber.setOnFocusChangeListener(mFocusChangeListener);

        mCardFieldListLayout.addView(entryCompanyNumber);

        // Section sub
        FrameLayout subSection = (FrameLayout)mLayoutInflater.inflate(
            R.layout.item_cardeditor_section_sub,
            new FrameLayout(mActivity),
            false
        );
        mCardFieldListLayout.addView(subSection);

        // Nickname
        if (CardEditorActivity.mCard.mNormalizedFields.get(9).size()==0) {
            // Group 9 likewise gets one entry, and its box ID is 9000001; unlike the box above it
            // has no focus listener, so focusing it does not move the highlight.
            CardEditorActivity.mCard.mNormalizedFields
                .get(9)
                .add(CardModelManager.createDefaultNormalizedField(9));
        }
        LinearLayout entryNickname = (LinearLayout)mLayoutInflater.inflate(
                R.layout.item_cardeditor_entry_singletext,
                new LinearLayout(mActivity),
                false
        );

        // Remove button is not used here
        FrameLayout removeButtonNickname = (FrameLayout)entryNickname.findViewById(R.id.frameLayout_RemoveButton);
        removeButtonNickname.setVisibility(View.INVISIBLE);

        ClearableEditText valueTextNickname = (ClearableEditText) entryNickname.findViewById(R.id.editText_Value);
        valueTextNickname.setId(calcViewID(9, 0, 0, true));
        valueTextNickname.setHint(CardModelManager.getCardFieldTypeString(this.mActivity, 105));

        valueTextNickname.setSingleLine(true);
        valueTextNickname.setText(CardEditorActivity.mCard
            .mNormalizedFields
            .get(9)
            .get(0)
            .mValue
        );
        valueTextNickname.post(new Runnable() {
            @Override
            public void run() {
                valueTextNickname.addTextChangedListener(new CustomTextWatcher(valueTextNickname));
            }
        });
        valueTextNickname.setOnTouchListener(mEditTextTouchListener);

        mCardFieldListLayout.addView(entryNickname);

        // Export
        if (mEditMode != CardEditorActivity.CARD_EDIT_MODE.GENERAL) {
            // Building this section also assigns the static label views that ExportAccountFragment
            // updates.
            LinearLayout exportSection = (LinearLayout)mLayoutInflater.inflate(
                R.layout.item_cardeditor_entry_export,
                new FrameLayout(mActivity),
                false
            );

            LinearLayout accountButton = (LinearLayout)exportSection.findViewById(R.id.account_change);
            accountButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ExportAccountFragment exportAccountDialog = new ExportAccountFragment();
                    // Shown through the activity's platform FragmentManager because
                    // ExportAccountFragment extends the platform DialogFragment, not the support
                    // one.
                    exportAccountDialog.show(mActivity.getFragmentManager(), "export_account");

                }
            });

            TextView titleTextExport = (TextView) exportSection.findViewById(R.id.title);
            titleTextExport.setText(mActivity.getResources().getString(R.string.Com_FieldType_Export));

            // An empty stored account name is shown as phone contacts.
            String getAccountName = AppPreferenceManager.getInstance().getTargetAccountName(mActivity);
            if(getAccountName.length() == 0) {
                getAccountName = mActivity.getResources().getString(R.string.Com_PhoneContacts);
            }
            mAccountNameTextView = (TextView) exportSection.findViewById(R.id.account_name);
            mAccountNameTextView.setText(getAccountName);

            String getCategoryName = AppPreferenceManager.getInstance().getTargetAccountCategory(mActivity);
            if(AppPreferenceManager.getInstance().getTargetAccountCategoryID(mActivity).longValue() == GroupDefs.LOCAL_CATEGORY_INDEX) {
                getCategoryName = mActivity.getResources().getString(R.string.Com_AllContacts);
            }
            mAccountGroupTextView = (TextView) exportSection.findViewById(R.id.account_group);
            mAccountGroupTextView.setText(getCategoryName);

            final CheckBox checkBoxExport = (CheckBox)exportSection.findViewById(R.id.checkBox_ExportButton);
            checkBoxExport.setChecked(AppPreferenceManager.getExportToContact(mActivity));

            FrameLayout exportButton = (FrameLayout)exportSection.findViewById(R.id.frameLayout_ExportButton);
            // Flips the stored export preference, then reads it back into the checkbox, so after
            // each click the box mirrors the preference.
            exportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggle the export-to-contact setting
                    AppPreferenceManager.setExportToContact(
                            mActivity,
                            !AppPreferenceManager.getExportToContact(mActivity)
                    );
                    checkBoxExport.setChecked(AppPreferenceManager.getExportToContact(mActivity));
                }
            });
            // In EXPORT_CONTACT mode the toggle is disabled, leaving the stored preference as the
            // checkbox shows it.
            if (mEditMode == CardEditorActivity.CARD_EDIT_MODE.EXPORT_CONTACT) {
                exportButton.setEnabled(false);
            }

            ImageView imageActionExport = (ImageView)exportSection.findViewById(R.id.imageView_ActionIcon);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                imageActionExport.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
            } else {
                imageActionExport.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
            }
            mCardFieldListLayout.addView(exportSection);
        }
    }

    /**
     * Finds the model entry that owns a view ID by regenerating, for every entry, the IDs its
     * editor would have and comparing. Organization, address and name entries match through their
     * data-slot boxes; other types match only through the slot-52 value box, so remove buttons,
     * spinners and the others-section boxes built with slot 0 return null. The cost grows with
     * entries times boxes per entry.
     */
    private CardFieldModel findFieldRect(int aViewID) {
        for (int indexOfFields = 0 ; indexOfFields < CardEditorActivity.mCard.mNormalizedFields.size() ; indexOfFields++) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(indexOfFields);
            for (int indexOfField = 0 ; indexOfField < fields.size() ; ++indexOfField) {
                switch (fields.get(indexOfField).mType) {
                case 100:
                    int getViewID = calcViewID(indexOfFields, indexOfField, 1, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 2, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 4, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 6, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    break;
                case 3:
                    getViewID = calcViewID(indexOfFields, indexOfField, 0, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 1, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 2, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 4, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 3, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    break;
                case 1:
                    getViewID = calcViewID(indexOfFields, indexOfField, 0, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 1, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 2, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 3, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 4, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 5, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);
                    getViewID = calcViewID(indexOfFields, indexOfField, 7, false);
                    if (aViewID == getViewID) return fields.get(indexOfField);

                    break;
                default:
                    // Everything else matches only through its value box at slot 52 with the flag
                    // set.
                    int getViewID1 = calcViewID(indexOfFields, indexOfField, FIELD_ID, true);
                    if (aViewID == getViewID1) return fields.get(indexOfField);
                    break;
                }
            }
        }
        // null when no entry owns the ID; both callers then leave the highlight as it was.
        return null;
    }

    /**
     * Writes each text change straight into the model, reading the box's ID at every call. A box
     * whose ID has the value flag writes mValue, others write the decoded data slot, and every
     * change, including clearing the box, marks the card edited.
     */
    private class CustomTextWatcher implements TextWatcher {
        public ClearableEditText mView;

        CustomTextWatcher(ClearableEditText aView) {
            mView = aView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NA
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(mView.getId()));
            final CardFieldModel field = fields.get(getFieldPosition(mView.getId()));

            if (checkIsChangingValueNotData(mView.getId())) {
                field.mValue = s.toString();
            } else {
                field.mData[getDataPosition(mView.getId())] = s.toString();
            }

            ((CardEditorActivity)mActivity).mIsContentsEdited = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // NA
        }
    }

    // Orientation and keyboard ------------------------------------------
    private void lockOrientation() {
        //To lock current orientation
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The sensor variants keep the current portrait or landscape class while still
            // allowing the 180-degree flip.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Hands orientation back to the user's setting once a tip is dismissed.
     */
    private void unlockOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Hides the soft keyboard for the window holding the given view; the view must be attached,
     * because its window token is used.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}
