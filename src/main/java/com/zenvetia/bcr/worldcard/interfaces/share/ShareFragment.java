/*
 * Lets the user pick a data format for a set of cards and either share them through the system
 * chooser or export them to local or cloud storage. onCreateView builds the format rows and the
 * text-field check boxes from stored preferences and saves each new choice back. The action button
 * starts UriTask to share or ExportTask to export. For cloud targets, ExportTask hands its file
 * paths to UploadTask, which creates a folder, uploads the files one after another and deletes the
 * local copies. The view handlers and all three tasks share mFileFormat, mSharedCardIDs and
 * mExportProgressDialog, and the static ExportActivity.mClickedPosition decides between local and
 * cloud handling.
 */
package com.zenvetia.bcr.worldcard.interfaces.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * A single fragment serves both modes, chosen by mActionType. Most view setup branches on that
 * mode to pick titles, to show or hide rows and to decide which preference key a format choice is
 * stored under.
 */
public class ShareFragment extends Fragment {
    /**
     * Log tag used by the cloud listeners in UploadTask.
     */
    private static final String TAG = "ShareFragment";

    /**
     * represents the action this fragment performs.
     */
    public static class ACTION_TYPE {
        /**
         * Share mode hides nothing but the Excel row on old devices. Its back button finishes the
         * host activity, and the action runs UriTask.
         */
        public static final int SHARE = 0;
        /**
         * Export mode hides the image and text rows. Its back button removes only this fragment,
         * and the action runs ExportTask.
         */
        public static final int EXPORT = 1;
    }

    /**
     * IDs of the cards to share or export. Every task walks this list in order, and the index of
     * each ID sets the output order and the vCard index passed to exportVCardAndGetPath.
     */
    private ArrayList<String> mSharedCardIDs = new ArrayList<String>();
    private int mActionType;
    /**
     * Format code for the selected row. The same number means different formats per mode. In share
     * mode 0 is WCXF, 1 CSV for Gmail, 2 VCF, 3 images, 4 text, 5 CSV for Outlook and 6 XLSX. In
     * export mode 0 is WCXF, 1 CSV for Gmail, 2 VCF, 3 CSV for Outlook and 4 XLSX.
     */
    private int mFileFormat;

    private RadioButton mCheckBoxWCXF;
    private RadioButton mCheckBoxCSVGmail;
    private RadioButton mCheckBoxCSVOutlook;
    private RadioButton mCheckBoxXLSX;
    private RadioButton mCheckBoxVCF;
    private RadioButton mCheckBoxImage;
    private RadioButton mCheckBoxText;
    /**
     * Holds the per-field check boxes for plain-text sharing. It is shown only while the text row
     * is selected in share mode.
     */
    private LinearLayout mLinearLayoutTextSelector;
    private CheckBox mCheckBoxTextName;
    private CheckBox mCheckBoxTextCompany;
    private CheckBox mCheckBoxTextEmail;
    private CheckBox mCheckBoxTextPhone;
    private CheckBox mCheckBoxTextWeb;
    private CheckBox mCheckBoxTextIM;
    private CheckBox mCheckBoxTextAddress;
    /**
     * Host activity, captured in onAttach. Handlers and tasks use it as their Context, and they
     * finish it once the work ends.
     */
    private Activity mActivity;
    /**
     * Horizontal progress dialog owned by the export flow. ExportTask creates it, UploadTask keeps
     * updating and finally dismisses it, so it must outlive the first task.
     */
    private ProgressDialog mExportProgressDialog;

    /**
     * Share of the export progress bar given to the cloud upload. The remaining 0.30 covers
     * writing the local files, so a cloud export reaches 30 at the end of the local step and 100
     * after the last upload.
     */
    private final double PERCENTAGE_OF_CLOUD_PROGRESS = 0.70;

    /**
     * Stores the card list and mode straight into fields of the new instance; nothing is placed in
     * an arguments Bundle.
     */
    public static synchronized ShareFragment newInstance(ArrayList<String> aSharedCardIDs, int aActionType) {
        ShareFragment fragmentShareFragment = new ShareFragment();
        fragmentShareFragment.mSharedCardIDs = aSharedCardIDs;
        fragmentShareFragment.mActionType = aActionType;
        return fragmentShareFragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        // Kept so the click handlers and background tasks can reach the activity without calling
        // getActivity each time.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must supply every view ID looked up below. The casts assume the matching
        // widget types, RadioButton for format rows and CheckBox for text fields.
        View currentView = aInflater.inflate(R.layout.fragment_share, container, false);

        // The button to go back
        FrameLayout frameLayoutBack = (FrameLayout) currentView.findViewById(R.id.frameLayout_BackButton);
        // The back control works differently per mode. Share mode lives in its own activity, so it
        // closes that activity. Export mode is a fragment added over ExportActivity, so only this
        // fragment is removed and the export screen stays.
        frameLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mActivity.finish();
                        break;
                    case ACTION_TYPE.EXPORT:
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ShareFragment.this).commit();
                        break;
                    default:

                        break;
                }
            }
        });

        // Title
        TextView textViewTitle = (TextView) currentView.findViewById(R.id.textView_Title);
        // The same two subtitle views carry different text per mode. In share mode the format
        // subtitle holds a text-info hint rather than a format hint.
        TextView textViewSubTitleFormat = (TextView) currentView.findViewById(R.id.textView_SubTitle_Format);
        TextView textViewSubTitleTextInfo = (TextView) currentView.findViewById(R.id.textView_SubTitle_TextInfo);
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                textViewTitle.setText(R.string.Data_Share);
                textViewSubTitleFormat.setText(R.string.Tip_SelectSharedTextInfo);
                textViewSubTitleTextInfo.setText(R.string.Tip_sentence_SelectSharedTextInfo);
                break;
            case ACTION_TYPE.EXPORT:
                textViewTitle.setText(R.string.Data_Export);
                textViewSubTitleFormat.setText(R.string.Tip_SelectExportFileFormat);
                textViewSubTitleTextInfo.setText(R.string.Tip_sentence_SelectExportTextInfo);
                break;
            default:
                break;
        }

        // item list
        final ScrollView scrollView = (ScrollView) currentView.findViewById(R.id.scrollView_ItemList);

        // Checkbox WCXF
        mCheckBoxWCXF = (RadioButton) currentView.findViewById(R.id.checkBox_WCXF);
        // Each radio starts unchecked. The stored preference later checks exactly one of them, or
        // none if the stored code has no row.
        mCheckBoxWCXF.setChecked(false);
        FrameLayout frameLayoutWCXF = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareWCXF);
        // Each format row works the same way. It clears all radios, checks its own, hides the text
        // field selector, and then stores its mode-specific code under the share or export
        // preference.
        frameLayoutWCXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxWCXF.setChecked(true);

                // mLinearLayoutTextSelector is assigned further down in onCreateView. This works
                // because the handler runs only on a later click, after the whole view has been
                // built.
                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // WCXF is code 0 in both modes.
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, mFileFormat);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checkbox XLSX
        mCheckBoxXLSX = (RadioButton) currentView.findViewById(R.id.checkBox_Excel);
        mCheckBoxXLSX.setChecked(false);
        FrameLayout frameLayoutExcel = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareExcel);
        frameLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxXLSX.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // XLSX has a different code per mode: 6 in the share numbering and 4 in
                        // the export numbering. UriTask and ExportTask each switch on their own
                        // numbering.
                        mFileFormat = 6;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 4;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, mFileFormat);
                        break;
                    default:
                        break;
                }
            }
        });
        // the Excel option is shown only on API 21 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frameLayoutExcel.setVisibility(View.VISIBLE);
        } else {
            frameLayoutExcel.setVisibility(View.GONE);
        }

        // Checkbox CSV Outlook
        mCheckBoxCSVOutlook = (RadioButton) currentView.findViewById(R.id.checkBox_CSVOutlook);
        mCheckBoxCSVOutlook.setChecked(false);
        FrameLayout frameLayoutCSVOutlook = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareCSVOutlook);
        frameLayoutCSVOutlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxCSVOutlook.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // CSV for Outlook is 5 when sharing and 3 when exporting. Those are the
                        // values the two tasks switch on.
                        mFileFormat = 5;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 3;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, mFileFormat);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checkbox CSV Gmail
        mCheckBoxCSVGmail = (RadioButton) currentView.findViewById(R.id.checkBox_CSVGmail);
        mCheckBoxCSVGmail.setChecked(false);
        FrameLayout frameLayoutCSVGmail = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareCSVGmail);
        frameLayoutCSVGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxCSVGmail.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // CSV for Gmail is code 1 in both modes.
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, mFileFormat);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checkbox VCF
        mCheckBoxVCF = (RadioButton) currentView.findViewById(R.id.checkBox_VCF);
        mCheckBoxVCF.setChecked(false);
        FrameLayout frameLayoutVCF = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareVCF);
        frameLayoutVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxVCF.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        // VCF is code 2 in both modes.
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, mFileFormat);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checkbox Image
        mCheckBoxImage = (RadioButton) currentView.findViewById(R.id.checkBox_Image);
        mCheckBoxImage.setChecked(false);
        FrameLayout frameLayoutImage = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareImage);
        // Image sharing exists only in share mode.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                frameLayoutImage.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                frameLayoutImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        frameLayoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheckAllRadioButton();
                mCheckBoxImage.setChecked(true);

                mLinearLayoutTextSelector.setVisibility(View.GONE);

                // Only the share preference is written here because the image row is hidden in
                // export mode. Code 3 selects the image case in UriTask.
                mFileFormat = 3;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
            }
        });

        // Checkbox Text
        mCheckBoxText = (RadioButton) currentView.findViewById(R.id.checkBox_Text);
        mCheckBoxText.setChecked(false);
        FrameLayout frameLayoutText = (FrameLayout) currentView.findViewById(R.id.frameLayout_ShareText);
        // Plain text sharing, like images, is offered only in share mode.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                frameLayoutText.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                frameLayoutText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        frameLayoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text row, unlike the others, shows the field selector.
                mLinearLayoutTextSelector.setVisibility(View.VISIBLE);
                // The checked state is read before unCheckAllRadioButton clears it. That way the
                // scroll happens only when the text row is newly selected, not on repeat taps.
                if (!mCheckBoxText.isChecked()) {
                    // Posting the scroll to the selector's message queue delays it until after the
                    // new layout pass. The scroll view then measures its full height, including
                    // the just-shown selector, and can reach the bottom.
                    mLinearLayoutTextSelector.post(new Runnable() {
                        @Override public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

                unCheckAllRadioButton();
                mCheckBoxText.setChecked(true);

                // Code 4 selects the plain-text case in UriTask.
                mFileFormat = 4;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, mFileFormat);
            }
        });

        // pre-set the format selection
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                // load file format setting
                int shareFileFormat = AppPreferenceManager.getInstance().getSharedFileFormat(mActivity);

                // The stored share code maps back to its row with the same numbering the click
                // handlers write. A code with no row checks nothing, but mFileFormat still takes
                // that value, and UriTask then builds no Intent for it.
                switch (shareFileFormat) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxImage.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxText.setChecked(true);
                        break;
                    case 5:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 6:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    default:
                        break;
                }
                // mFileFormat must be seeded here so that pressing the action button without
                // touching a row uses the stored format.
                mFileFormat = shareFileFormat;
                break;
            case ACTION_TYPE.EXPORT:
                // load file format setting
                int exportFileFormat = AppPreferenceManager.getInstance().getExportedFileFormat(mActivity);

                // The export numbering differs from share: code 3 is CSV for Outlook and code 4 is
                // XLSX, matching the export branches of the click handlers.
                switch (exportFileFormat) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    default:
                        break;
                }
                mFileFormat = exportFileFormat;
                break;
            default:
                break;
        }

        // Show/Hide the text info selector
        mLinearLayoutTextSelector = (LinearLayout)
                currentView.findViewById(R.id.linearLayout_TextSelector);

        // The selector is looked up only after the preset above. Its visibility can therefore
        // follow the preset: in share mode it is shown when text was the stored format, and in
        // export mode it is always hidden.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                mLinearLayoutTextSelector.setVisibility(mCheckBoxText.isChecked() ?
                        View.VISIBLE : View.GONE);
                break;
            case ACTION_TYPE.EXPORT:
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Checkbox Text (Name)
        mCheckBoxTextName = (CheckBox) currentView.findViewById(R.id.checkBox_TextName);
        // Each field check box starts from its own stored flag. These flags are shared settings
        // for plain-text sharing and are read in both modes.
        mCheckBoxTextName.setChecked(AppPreferenceManager.getInstance().getSharedTextFromName(mActivity));
        FrameLayout frameLayoutTextName = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextName);
        frameLayoutTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row flips the box and saves the new state right away. The
                // choice therefore survives until the next time the screen opens.
                mCheckBoxTextName.setChecked(!mCheckBoxTextName.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromName(mActivity, mCheckBoxTextName.isChecked());
            }
        });

        // Checkbox Text (Company)
        mCheckBoxTextCompany = (CheckBox) currentView.findViewById(R.id.checkBox_TextCompany);
        mCheckBoxTextCompany.setChecked(AppPreferenceManager.getInstance().getSharedTextFromCompany(mActivity));
        FrameLayout frameLayoutTextCompany = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextCompany);
        frameLayoutTextCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextCompany.setChecked(!mCheckBoxTextCompany.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromCompany(mActivity, mCheckBoxTextCompany.isChecked());
            }
        });

        // Checkbox Text (Phone)
        mCheckBoxTextPhone = (CheckBox) currentView.findViewById(R.id.checkBox_TextPhone);
        mCheckBoxTextPhone.setChecked(AppPreferenceManager.getInstance().getSharedTextFromPhone(mActivity));
        FrameLayout frameLayoutTextPhone = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextPhone);
        frameLayoutTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextPhone.setChecked(!mCheckBoxTextPhone.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromPhone(mActivity, mCheckBoxTextPhone.isChecked());
            }
        });

        // Checkbox Text (Address)
        mCheckBoxTextAddress = (CheckBox) currentView.findViewById(R.id.checkBox_TextAddress);
        mCheckBoxTextAddress.setChecked(AppPreferenceManager.getInstance().getSharedTextFromAddress(mActivity));
        FrameLayout frameLayoutTextAddress = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextAddress);
        frameLayoutTextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextAddress.setChecked(!mCheckBoxTextAddress.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromAddress(mActivity, mCheckBoxTextAddress.isChecked());
            }
        });

        // Checkbox Text (Email)
        mCheckBoxTextEmail = (CheckBox) currentView.findViewById(R.id.checkBox_TextEmail);
        mCheckBoxTextEmail.setChecked(AppPreferenceManager.getInstance().getSharedTextFromEmail(mActivity));
        FrameLayout frameLayoutTextEmail = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextEmail);
        frameLayoutTextEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextEmail.setChecked(!mCheckBoxTextEmail.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromEmail(mActivity, mCheckBoxTextEmail.isChecked());
            }
        });

        // Checkbox Text (Web)
        mCheckBoxTextWeb = (CheckBox) currentView.findViewById(R.id.checkBox_TextWeb);
        mCheckBoxTextWeb.setChecked(AppPreferenceManager.getInstance().getSharedTextFromWeb(mActivity));
        FrameLayout frameLayoutTextWeb = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextWeb);
        frameLayoutTextWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextWeb.setChecked(!mCheckBoxTextWeb.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromWeb(mActivity, mCheckBoxTextWeb.isChecked());
            }
        });

        // Checkbox Text (IM)
        mCheckBoxTextIM = (CheckBox) currentView.findViewById(R.id.checkBox_TextIM);
        mCheckBoxTextIM.setChecked(AppPreferenceManager.getInstance().getSharedTextFromIM(mActivity));
        FrameLayout frameLayoutTextIM = (FrameLayout) currentView.findViewById(R.id.frameLayout_TextIM);
        frameLayoutTextIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxTextIM.setChecked(!mCheckBoxTextIM.isChecked());
                AppPreferenceManager.getInstance().
                        setSharedTextFromIM(mActivity, mCheckBoxTextIM.isChecked());
            }
        });

        // action icon
        ImageView iconAction = (ImageView) currentView.findViewById(R.id.imageView_ActionIcon);
        // The action button shows a share or export icon to match the mode.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT < 16) {
                    iconAction.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                } else {
                    iconAction.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                }
                break;
            case ACTION_TYPE.EXPORT:
                if (Build.VERSION.SDK_INT < 16) {
                    iconAction.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                } else {
                    iconAction.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                }
                break;
            default:
                break;
        }

        // The button to execute the action
        FrameLayout frameLayoutAction = (FrameLayout) currentView.findViewById(R.id.frameLayout_ActionButton);
        // Runs the chosen action. It first checks image sharing for available data, then collects
        // the selected text fields and starts the task for the mode.
        frameLayoutAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canAction = true;
                // Image sharing needs at least one card with a front image file on disk. The loop
                // stops at the first card that has one. If none do, a toast is shown and no task
                // starts. Back images alone do not satisfy this check.
                if (mCheckBoxImage.isChecked()) {
                    canAction = false;
                    for (String id : mSharedCardIDs) {
                        if(FileUtil.isFileExists(ImageManager.getCardImagePath(id, true))) {
                            canAction = true;
                            break;
                        }
                    }
                    if(!canAction) {
                        Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
                    }
                }
                // The field list is built even for formats that ignore it. Only UriTask's
                // plain-text case reads it.
                if (canAction) {
                    // Get selected text info fields
                    ArrayList<Integer> selectedTextInfoFields = new ArrayList<Integer>();

                    // Fields are added in a fixed order: name, company, phone, address, email,
                    // web, IM. That order, not the screen order, sets the line order of each card
                    // in shared text.
                    if (mCheckBoxTextName.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.NAME);
                    }
                    if (mCheckBoxTextCompany.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.COMPANY);
                    }
                    if (mCheckBoxTextPhone.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.PHONE);
                    }
                    if (mCheckBoxTextAddress.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.ADDRESS);
                    }
                    if (mCheckBoxTextEmail.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.EMAIL);
                    }
                    if (mCheckBoxTextWeb.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.WEB);
                    }
                    if (mCheckBoxTextIM.isChecked()) {
                        selectedTextInfoFields.add(CardFieldDefs.TYPE.INSTANT_MESSAGE);
                    }

                    // Both tasks run on the thread pool executor rather than the default serial
                    // one. They therefore do not wait behind other queued AsyncTasks in the app.
                    switch (mActionType) {
                        case ACTION_TYPE.SHARE:
                            new UriTask(selectedTextInfoFields).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case ACTION_TYPE.EXPORT:
                            // The export target comes from the static selection in ExportActivity.
                            // Position 1 writes locally. Positions 2 to 4 also upload, so they
                            // first require a network connection. Any other value does nothing.
                            switch (ExportActivity.mClickedPosition) {
                                case 1: // local storage
                                    new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case 2: // cloud storages
                                case 3:
                                case 4:
                                    if (NetworkUtil.isConnected(mActivity)) {
                                        new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // The returned view has every listener bound. No state is restored from
        // savedInstanceState.
        return currentView;
    }

    /**
     * Makes the seven format radios mutually exclusive by hand. Each row handler calls this before
     * checking its own button, so at most one stays checked.
     */
    void unCheckAllRadioButton() {
        mCheckBoxWCXF.setChecked(false);
        mCheckBoxXLSX.setChecked(false);
        mCheckBoxCSVOutlook.setChecked(false);
        mCheckBoxCSVGmail.setChecked(false);
        mCheckBoxVCF.setChecked(false);
        mCheckBoxImage.setChecked(false);
        mCheckBoxText.setChecked(false);
    }

    /**
     * Builds the share Intent off the main thread and opens the chooser with it. A null result
     * means nothing could be produced, and the user gets a no-data toast instead.
     */
    public class UriTask extends AsyncTask<Void, Integer, Intent> {
        /**
         * Field type codes to include in plain-text sharing, in the order they were collected.
         */
        ArrayList<Integer> mFieldTypesInText;
        /**
         * File URIs gathered for EXTRA_STREAM. The multi-file cases add several entries, the zip
         * and single-file cases add one.
         */
        ArrayList<Parcelable> mUriList = new ArrayList<Parcelable>();
        /**
         * Accumulates the plain text for the text format. It starts empty so the first value gets
         * no leading newline.
         */
        String mUriString = "";
        private ProgressDialog mProgressDialog = null;

        UriTask(ArrayList<Integer> aFieldTypesInText) {
            super();
            mFieldTypesInText = aFieldTypesInText;
        }

        /**
         * The spinner is shown only while the fragment is attached and its activity is not
         * finishing. This avoids showing a dialog on a dying window.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        /**
         * Each case writes its output with no progress handler. The Intent is built only when the
         * expected file or text exists, so a failed export yields null.
         */
        @Override
        protected Intent doInBackground(Void... unused) {
            Intent sharingIntent = null;
            // Switches on the share numbering of mFileFormat, which differs from the export
            // numbering used by ExportTask.
            switch (mFileFormat) {
                case 0: // WCXF
                    // For the file formats, one file holds all selected cards, and it is sent as a
                    // one-item ACTION_SEND_MULTIPLE stream list.
                    String wcxfPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(wcxfPath)) {
                        Uri fileUri = Uri.fromFile(new File(wcxfPath));
                        mUriList.add(fileUri);
                        sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.setType("application/wcxf");
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 1: // CSV for Gmail
                    String csvPathGmail = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs,
                            CSV_IO.FORMAT.GMAIL, null);
                    if (FileUtil.isFileExists(csvPathGmail)) {
                        Uri fileUri = Uri.fromFile(new File(csvPathGmail));
                        mUriList.add(fileUri);
                        sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.setType("application/csv");
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 5: // CSV for Outlook
                    String csvPathOutlook = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs,
                            CSV_IO.FORMAT.OUTLOOK, null);
                    if (FileUtil.isFileExists(csvPathOutlook)) {
                        Uri fileUri = Uri.fromFile(new File(csvPathOutlook));
                        mUriList.add(fileUri);
                        sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.setType("application/csv");
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 6: // XLSX
                    String xlsxPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(xlsxPath)) {
                        Uri fileUri = Uri.fromFile(new File(xlsxPath));
                        mUriList.add(fileUri);
                        sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.setType("application/xlsx");
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 2: // VCF
                    // more than 5 cards are shared as one zip file
                    if (mSharedCardIDs.size() > 5) {
                        // With more than five cards, each vCard is written separately with its
                        // list index. Only files that really exist are zipped into one archive.
                        // Cards whose export failed are silently left out.
                        ArrayList<String> vCardPaths = new ArrayList<String>();
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            String vCardPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(vCardPath)) {
                                vCardPaths.add(vCardPath);
                            }
                        }
                        if (vCardPaths != null && vCardPaths.size() > 0) {
                            // The archive name carries the current local time to the second, for
                            // example Vcf_20240101_093000.zip for 09:30:00. Two shares within the
                            // same second would produce the same name.
                            String fileName = "Vcf_" +
                                    DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                            // The zip is written to FileManager.TEMP_PATH, and the URI is built
                            // from the same folder plus the file name. The two must stay in step.
                            if(FileUtil.zipFiles(vCardPaths, FileManager.TEMP_PATH, fileName, null)) {
                                Uri fileUri = Uri.fromFile(new File(FileManager.TEMP_PATH + fileName));
                                mUriList.add(fileUri);
                                sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                sharingIntent.setType("application/zip");
                                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                            }
                        }
                    } else {
                        // With five cards or fewer, each vCard file is shared directly. For three
                        // cards, for example, up to three URIs go in one ACTION_SEND_MULTIPLE
                        // Intent.
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            String vCardPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(vCardPath)) {
                                Uri fileUri = Uri.fromFile(new File(vCardPath));
                                mUriList.add(fileUri);
                            }
                        }
                        if (mUriList != null && mUriList.size() > 0) {
                            sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            sharingIntent.setType("application/vcf");
                            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }
                    break;
                case 3: // card images
                    // more than 5 cards are shared as one zip file
                    if (mSharedCardIDs.size() > 5) {
                        // Front and back images of every card are collected, skipping missing
                        // files. A card with both sides adds two entries.
                        ArrayList<String> cardImagePaths = new ArrayList<String>();
                        for (String cardID : mSharedCardIDs) {
                            String frontCardImagePath = ImageManager.getCardImagePath(cardID, true);
                            if (FileUtil.isFileExists(frontCardImagePath)) {
                                cardImagePaths.add(frontCardImagePath);
                            }
                            String rearCardImagePath = ImageManager.getCardImagePath(cardID, false);
                            if (FileUtil.isFileExists(rearCardImagePath)) {
                                cardImagePaths.add(rearCardImagePath);
                            }
                        }
                        String fileName = "Img_" +
                                DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                        // The Intent is created only if zipFiles reports success for the collected
                        // list.
                        if(FileUtil.zipFiles(cardImagePaths, FileManager.TEMP_PATH, fileName, null)) {
                            Uri fileUri = Uri.fromFile(new File(FileManager.TEMP_PATH + fileName));
                            mUriList.add(fileUri);
                            sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            sharingIntent.setType("application/zip");
                            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    } else {
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            // Each card's display name is queried to build friendly file names for
                            // the copies.
                            CardModel card = Card.querySimpleCard(mActivity, mSharedCardIDs.get(i));
                            // For 5 cards or fewer, each image is copied to a readable name. A
                            // 1-based two-digit index and the display name with spaces and path
                            // separators turned into underscores are used, e.g. card 1 named "My Card" gives
                            // 01_My_Card_Front.jpg. Cards without a name use the no-name string.
                            String fileName = StringUtil.isValid(card.mDisplayName) ? card.mDisplayName
                                                    : mActivity.getResources().getString(R.string.Com_NoName);
                            fileName = String.format("%02d_", i + 1) + fileName.replace(" ", "_").replace("/", "_").replace("\\", "_");

                            // The copies go into the temp folder under the name built above, with
                            // the side and extension appended. Card 2 named "Acme" therefore gives
                            // 02_Acme_Front.jpg and 02_Acme_Back.jpg.
                            String filePathWithoutExt = FileManager.TEMP_PATH + fileName;
                            String frontCardImagePath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), true);
                            if (FileUtil.isFileExists(frontCardImagePath)) {
                                String filePath = filePathWithoutExt + "_" +
                                        "Front" + ".jpg";
                                // A leftover file with the same name is removed first, so copyFile
                                // writes into a fresh target.
                                FileUtil.deleteFile(filePath);
                                // Each successful copy is recorded in the host's
                                // mSharedFilePathShouldBeDelete list. This needs the host to be a
                                // ShareActivity, which holds only in share mode, the only mode
                                // that reaches this task.
                                if (FileUtil.copyFile(frontCardImagePath, filePath) ) {
                                    ((ShareActivity)mActivity).mSharedFilePathShouldBeDelete.add(filePath);
                                    Uri fileUri = Uri.fromFile(new File(filePath));
                                    mUriList.add(fileUri);
                                }
                            }

                            String rearCardImagePath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), false);
                            if (FileUtil.isFileExists(rearCardImagePath)) {
                                String filePath = filePathWithoutExt + "_" +
                                        "Back" + ".jpg";
                                FileUtil.deleteFile(filePath);
                                if (FileUtil.copyFile(rearCardImagePath, filePath) ) {
                                    ((ShareActivity)mActivity).mSharedFilePathShouldBeDelete.add(filePath);
                                    Uri fileUri = Uri.fromFile(new File(filePath));
                                    mUriList.add(fileUri);
                                }
                            }
                        }
                        // The jpeg Intent is built only when at least one copy succeeded.
                        if (mUriList != null && mUriList.size() > 0) {
                            sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            sharingIntent.setType("image/jpeg");
                            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }
                    break;
                case 4: // plain text
                    // The text is ordered card by card, and within a card by field order. With two
                    // cards and fields name and phone, the four values come out as name1, phone1,
                    // name2 and phone2, one per line.
                    for (String cardID : mSharedCardIDs) {
                        for (int fieldType : mFieldTypesInText) {
                            // A newline goes in only once the text is non-empty. The first value
                            // has no separator, and every later value starts on its own line.
                            if (StringUtil.isValid(mUriString))
                                mUriString += "\n";
                            mUriString += Card.queryFieldValuesByPriorityToString(mActivity, cardID,
                                    true, fieldType, null);
                        }
                    }
                    // Plain text uses ACTION_SEND with EXTRA_TEXT instead of a stream list. If
                    // every queried value was empty, no Intent is made and the no-data toast
                    // follows.
                    if (StringUtil.isValid(mUriString)) {
                        sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, mUriString);
                    }
                    break;
                default:
                    break;
            }
            // A null result reaches onPostExecute whenever the selected case produced no file, no
            // text or an unknown format code.
            return sharingIntent;
        }

        @Override
        protected void onPostExecute(Intent result) {
            // The dismiss runs only while the dialog is still showing and the fragment is alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                // The chooser is started from the host activity with
                // ShareActivity.REQUEST_CODE_URI, so the activity receives the result.
                mActivity.startActivityForResult(Intent.createChooser(result, null), ShareActivity.REQUEST_CODE_URI);
            } else {
                Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the export files and drives mExportProgressDialog. On success it either finishes a
     * local export or starts UploadTask for the cloud, and on failure it reports the reason and
     * closes the activity.
     */
    public class ExportTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        /**
         * Created on the main thread in onPreExecute. Progress messages posted by the exporters
         * from the worker thread are therefore handled on the main thread.
         */
        private Handler mHandler = null;
        /**
         * 0.30 of the bar belongs to writing the files when exporting to the cloud.
         */
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled by back or an outside touch. It stays up until
            // onPostExecute or UploadTask dismisses it.
            mExportProgressDialog = new ProgressDialog(mActivity);
            mExportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // An empty number format hides the current/max counter, so only the bar and percentage
            // remain.
            mExportProgressDialog.setProgressNumberFormat("");
            mExportProgressDialog.setCancelable(false);
            mExportProgressDialog.setCanceledOnTouchOutside(false);
            mExportProgressDialog.show();

            // Only WCXF and CSV step messages move the bar. Every message, handled or not, is
            // still passed to the base Handler.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (ExportActivity.mClickedPosition) {
                        case 1:
                            switch (msg.what) {
                                case WCXF_IO.MESSAGE_WCXF_STEP_COUNT:
                                case CSV_IO.MESSAGE_CSV_STEP_COUNT:
                                    // For a local export the step count in arg1 is used as-is.
                                    mExportProgressDialog.setProgress(msg.arg1);
                                    super.handleMessage(msg);
                                    return;
                                default:
                                    super.handleMessage(msg);
                                    return;
                            }
                        case 2:
                        case 3:
                        case 4:
                            switch (msg.what) {
                                case WCXF_IO.MESSAGE_WCXF_STEP_COUNT:
                                case CSV_IO.MESSAGE_CSV_STEP_COUNT:
                                    // For a cloud export the step count is scaled into the local
                                    // share of the bar. An arg1 of 50, for example, gives
                                    // (int)(0.30 * 50) = 15, which leaves the rest to the upload.
                                    mExportProgressDialog.setProgress(
                                            (int) (PERCENTAGE_OF_LOCAL_PROGRESS * msg.arg1));
                                    super.handleMessage(msg);
                                    return;
                                default:
                                    super.handleMessage(msg);
                                    return;
                            }
                        default:
                            break;
                    }
                    // Reached only for an unknown target position; the message is passed on
                    // without touching the bar.
                    super.handleMessage(msg);
                }
            };
        }

        @Override
        protected ArrayList<String> doInBackground(Void... unused) {
            // Exporting files
            ArrayList<String> returnPathList = new ArrayList<>();
            // Switches on the export numbering, where 3 is CSV for Outlook and 4 is XLSX. The four
            // single-file formats get mHandler for progress and add their one path if the file
            // exists.
            switch (mFileFormat) {
                case 0: // WCXF
                    String wcxfPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(wcxfPath)) {
                        returnPathList.add(wcxfPath);
                    }
                    break;
                case 1: // CSV for Gmail
                    String csvPathGmail = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs,
                            CSV_IO.FORMAT.GMAIL, mHandler);
                    if (FileUtil.isFileExists(csvPathGmail)) {
                        returnPathList.add(csvPathGmail);
                    }
                    break;
                case 3: // CSV for Outlook
                    String csvPathOutlook = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs,
                            CSV_IO.FORMAT.OUTLOOK, mHandler);
                    if (FileUtil.isFileExists(csvPathOutlook)) {
                        returnPathList.add(csvPathOutlook);
                    }
                    break;
                case 4: // XLSX
                    String xlsxPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(xlsxPath)) {
                        returnPathList.add(xlsxPath);
                    }
                    break;
                // VCF gets no handler, so this loop sets the progress itself after each vCard that
                // exists. A card whose file is missing adds no path and leaves the bar unchanged.
                case 2: // VCF
                    for (int i = 0; i < mSharedCardIDs.size(); i++) {
                        String vCardPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                        if (FileUtil.isFileExists(vCardPath)) {
                            returnPathList.add(vCardPath);
                            switch (ExportActivity.mClickedPosition) {
                                case 1:
                                    // Local export maps card count straight to percent. Card index
                                    // 1 of 4 gives (int)(100 * 2 / 4) = 50.
                                    mExportProgressDialog.setProgress((int) (100.0 * (i + 1.0) / mSharedCardIDs.size()));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    // Cloud export fits the same ratio into the local 30 percent.
                                    // Card index 1 of 4 gives (int)(100 * 0.30 * 2 / 4) = 15.
                                    mExportProgressDialog.setProgress(
                                            (int) (100.0 * PERCENTAGE_OF_LOCAL_PROGRESS * (i + 1.0) / mSharedCardIDs.size()));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The list is empty when nothing was written, and onPostExecute treats that as
            // failure.
            return returnPathList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> pathList) {
            // Stays true only if none of the cards still exists. It is used to tell the user why
            // an empty export happened.
            boolean allCardDeleted = true;
            if (pathList != null && pathList.size() > 0) {
                switch (ExportActivity.mClickedPosition) {
                    case 1:
                        if (mExportProgressDialog != null && mExportProgressDialog.isShowing())  {
                            mExportProgressDialog.dismiss();
                        }
                        // A local export hands the written files to the media scanner so other
                        // apps can see them. It then reports success and closes the export screen.
                        FileManager.callMediaScanner(mActivity, pathList.toArray(new String[pathList.size()]));
                        Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // The progress dialog is left open here on purpose, because UploadTask
                        // keeps filling it from 30 percent and dismisses it when done.
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathList.toArray(new String[pathList.size()]));
                        break;
                    default:
                        break;
                }
            } else {
                // When no file was produced, the code checks whether any of the cards still exists
                // with queryCardExist. If none does, the no-card message is shown; otherwise the
                // generic failure message.
                for(String ptrCardID : mSharedCardIDs) {
                    if(Card.queryCardExist(ptrCardID, 1)) {
                        allCardDeleted = false;
                        break;
                    }
                }
                if(allCardDeleted) {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
                }
                if (mExportProgressDialog != null && mExportProgressDialog.isShowing())  {
                    mExportProgressDialog.dismiss();
                }
                // Both failure messages end with the activity finishing, just as local success
                // does.
                mActivity.finish();
            }

            super.onPostExecute(pathList);
        }
    }

    /**
     * Uploads the exported files to the signed-in cloud account. It first creates the
     * data_exchange folder, then uploads the paths one at a time from listener callbacks.
     * doInBackground polls two flags until the callbacks finish, and then deletes the local files.
     */
    public class UploadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Result passed to onPostExecute: 0 reports success, anything else failure. It ends up
         * holding the last upload's result code, or -1 if the login or folder step failed.
         */
        int mReturnCode = 0;
        /**
         * Wait flags set from the cloud callbacks and read by the polling loop on the worker
         * thread. volatile makes each change visible across those threads.
         */
        volatile boolean mIsCreatingFolder = false;
        volatile boolean mIsUploadingFile = false;
        /**
         * mFileListIndex names the file now uploading. It advances only from the upload listener,
         * which keeps the files strictly sequential.
         */
        private int mFileListLength, mFileListIndex;
        /**
         * Share of the cloud part of the bar per file. With 4 files each one covers 0.25 of the 70
         * percent.
         */
        private double mSubPercentage;
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;

        @Override
        protected Integer doInBackground(String... params) {
            // ExportTask starts this task only with a non-empty path list, so the length is at
            // least 1 and the division below is by a positive count.
            mFileListLength = params.length;
            mSubPercentage = 1.0 / (double)mFileListLength;

            final String parentFolderPath;
            // The Huawei DBank provider puts the folder at the root, while every other provider
            // nests it under WorldCard.
            if (CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK) {
                parentFolderPath = "";
            } else {
                parentFolderPath = "WorldCard";
            }
            final CloudStorageManager sdk = CloudStorageManager.getInstance();
            // Without a login nothing is uploaded, and the result is -1. The files are still
            // deleted below.
            if (sdk.isLoggedIn(mActivity)) {
                //create source folder... data_exchange
                mIsCreatingFolder = true;
                // The flag is raised before the call, so the wait loop blocks until the listener
                // answers. If createFolder returns false, no answer is expected, and the flag is
                // cleared at once so the loop can end.
                if (!sdk.createFolder(mActivity, parentFolderPath, "data_exchange",
                        0, new CloudListener() {
                            @Override
                            public void onProgress(int operationType, long current, long total) { }

                            @Override
                            public void onReturn(int operationType, int returnCode, String message, Object obj) {
                                Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);
                                // Codes 0 and -6 both let the upload go ahead. Any other folder
                                // result marks the export failed without uploading.
                                if (returnCode == 0 || returnCode == -6) {
                                    //upload a file
                                    mFileListIndex = 0;
                                    // The returned object is the folder entry, and every file is
                                    // uploaded into it, starting with index 0.
                                    uploadFileList((CloudEntry) obj, params);
                                } else {
                                    mReturnCode = -1;
                                }

                                // This is cleared only after uploadFileList has set
                                // mIsUploadingFile. The polling loop therefore never sees both
                                // flags false between the folder step and the first upload.
                                mIsCreatingFolder = false;
                            }
                        })) {
                    mIsCreatingFolder = false;
                }

                // The worker thread sleeps in 100 ms steps while either the folder creation or the
                // upload chain is still running. All real work happens in the callbacks.
                while(mIsCreatingFolder || mIsUploadingFile) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mReturnCode = -1;
            }

            // remove all temp exported file
            for (String path : params) {
                // The temporary export files are removed after the loop ends, whatever the result,
                // so failed uploads also leave no local copies.
                FileUtil.deleteFile(path);
            }

            return mReturnCode;
        }

        private void uploadFileList(final CloudEntry cloudEntry, final String[] filePathList){
            // Uploads the file at mFileListIndex under its own file name. The flag takes
            // uploadFile's return value, so a call that fails to start clears it and lets the wait
            // loop end. Each later file is started from this listener's onReturn, one after
            // another.
            mIsUploadingFile = CloudStorageManager.getInstance().
                    uploadFile(mActivity, cloudEntry, new File(filePathList[mFileListIndex]).getName(),
                    filePathList[mFileListIndex], 0, new CloudListener() {
                        @Override
                        public void onProgress(int operationType, long current, long total) {
                            if (mExportProgressDialog != null) {
                                // Progress adds the finished files and the fraction of the current
                                // one to the 30 percent base. With 2 files, halfway through the
                                // second (index 1), the bar reads (int)(100 * (0.30 + 0.70 * 0.5 *
                                // 1.5)) = 82.
                                int percentage = (int) (100.0 * (PERCENTAGE_OF_LOCAL_PROGRESS +
                                        PERCENTAGE_OF_CLOUD_PROGRESS * mSubPercentage * (mFileListIndex + (double)current / total)));
                                mExportProgressDialog.setProgress(percentage);
                            }
                        }

                        @Override
                        public void onReturn(int operationType, int resultCode, String message, Object obj) {
                            Log.d(TAG, "returnCode = " + resultCode + ", message: " + message);
                            // Each file's result overwrites the previous one, so a failure in an
                            // earlier file is lost if the last file succeeds.
                            mReturnCode = resultCode;
                            // While files remain, the index moves on and the bar jumps to the
                            // start of the next file. With 2 files, after the first it shows
                            // (int)(100 * (0.30 + 0.70 * 0.5 * 1)) = 65. The next upload then
                            // starts from this callback.
                            if (mFileListIndex < mFileListLength - 1) {
                                mFileListIndex++;
                                if (mExportProgressDialog != null) {
                                    int percentage = (int) (100.0 * (PERCENTAGE_OF_LOCAL_PROGRESS +
                                            PERCENTAGE_OF_CLOUD_PROGRESS * mSubPercentage * mFileListIndex));
                                    mExportProgressDialog.setProgress(percentage);
                                }
                                uploadFileList(cloudEntry, filePathList);
                            } else {
                                // After the last file the flag drops, which releases the wait loop
                                // in doInBackground. The index is reset for any later use.
                                mIsUploadingFile = false;
                                mFileListIndex = 0;
                            }
                            Log.d(TAG, "mIsUploadingFile set false");
                        }
                    });
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            if (mExportProgressDialog != null && mExportProgressDialog.isShowing())  {
                mExportProgressDialog.dismiss();
            }
            // Only code 0 counts as success. -1 and any nonzero upload result show the failure
            // toast, and the activity closes either way.
            switch (returnCode) {
                case 0:
                    Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
                    break;
            }

            mActivity.finish();
            super.onPostExecute(returnCode);
        }
    }

    /**
     * True only while the host activity exists and is not finishing, and the fragment is added,
     * not being removed and not detached. UriTask checks this before touching its dialog.
     */
    private boolean isFragmentAlive() {
        if (mActivity == null || mActivity.isFinishing() ||
                isAdded() == false || isRemoving() || isDetached()) {
            return false;
        }
        return true;
    }
}
