/*
 * Shows one stored card: its front or back image, a toolbar with back, favorites, note, turn-over
 * and a menu sheet, and a bar of five action buttons that open a list of the card's phone, SMS,
 * email, website or address entries. The card model is loaded in onCreate from the id in the
 * arguments. onActivityCreated then wires the controls, arranges the layout for the current
 * orientation and starts the first image load. A shared selection index tells the field-list click
 * handler which list is showing, and each button toggle re-runs refreshCardImage so the image is
 * resized around the list. Image loading and favorite toggling run as background tasks that write
 * their results back into the fragment's fields.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardFieldImage;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 *  Fragment showing a single card with its image, toolbar and field actions.
 **/
public class CoverFlowViewerFragment extends Fragment {

	private static final String TAG = "CoverFlowViewerFragment";
	/**
	 * Adapter behind the field list; its contents are replaced by whichever action button was
	 * pressed last. It is created in onActivityCreated after the button listeners that use it, so
	 * it is set before any of them can be clicked.
	 */
	public ActionAdapter mFieldAdapter;

	private LayoutInflater mLayoutInflater;

	/**
	 * Host set in onAttach; used as the context for the dialogs, toasts, intents, resource lookups
	 * and database calls in this class.
	 */
	private Activity mActivity;
	private View mRootView;
    /**
     * Card loaded in onCreate. Its mNormalizedFields lists are read by position: 0 gives name
     * parts, 1 feeds phone and SMS, 2 email, 4 address, 5 website, 3 a search fallback, and 15 is
     * rewritten by the favorites task.
     */
    private CardModel mCard;
    /**
     * Target image box in pixels, computed by calcCardImageSize; it sizes the image view and
     * bounds both the load and the sample-size calculation. Kept as float so the 3/5 reduction
     * keeps its fraction until the int cast.
     */
    private float mCardImageWidth;
    private float mCardImageHeight;

    private RelativeLayout mToolBar;
    private ImageView mImageViewFavorites;
    private LinearLayout mLayoutContainer;
    private LinearLayout mLayoutAction;
    private ImageView mLayoutImageView;
    /**
     * List showing the entries of the selected action button, GONE when nothing is selected. It is
     * found on the first setLayoutContainer call, and calcCardImageSize reads its visibility, so
     * that call must come before any image refresh.
     */
    private RecyclerView mRecyclerViewFieldList;
    /**
     * The five action buttons, captured once from the action bar's children so they can be
     * detached and re-added when the orientation changes.
     */
    private View[] mButtonList;

    /**
     * Menu sheet of six extra actions; rebuilt on rotation with a column count that suits the new
     * orientation.
     */
    private TopSheet mTopSheet;
    private CardFieldImage mImageViewCardImage;

    /**
     * Which action list is showing: -1 for none, then 0 phone, 1 SMS, 2 email, 3 website, 4
     * address. Each button sets its own value, and the item click handler switches on it to pick
     * the source list.
     */
    private int mIndexOfSelectedActionButton = -1;
    /**
     * Side of the card that is shown; the turn-over button flips it only when the image file for
     * the other side exists.
     */
    private boolean mIsFrontImage = true;

	private String mCardID;
    /**
     * Bitmap last handed to the image view by the load task; recycled in onDestroy, after
     * onDestroyView has already cleared it from the view.
     */
    private Bitmap mImageBitmap = null;
    /**
     * Most recent image load; refreshCardImage cancels it before starting another, so an older,
     * slower load cannot overwrite a newer result.
     */
    private LoadCardImageTask mLoadCardImageTask;

	/**
	 * The card id is set on the instance and kept in the arguments. It must be set before
	 * onCreate, which loads the card with it.
	 */
	public static synchronized CoverFlowViewerFragment newInstance(String aCardID) {
		CoverFlowViewerFragment result = new CoverFlowViewerFragment();
		result.mCardID = aCardID;
		// The field assignment only covers use before onCreate. The Bundle copy is what survives
		// when the framework re-creates the fragment through its no-argument constructor, because
		// onCreate reads the id back from it.
		Bundle args = new Bundle();
		args.putString("card_id", aCardID);
		result.setArguments(args);
		return result;
	}

	@Override
	public void onAttach(Context context) {
		Log.d(TAG, "onAttach");
		super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity; any other Context type
        // throws ClassCastException here.
        mActivity = (Activity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The arguments take precedence over the field, so a fragment restored by the system,
        // whose field starts out null, still finds its card id.
        if(getArguments() != null) {
            mCardID = getArguments().getString("card_id");
        }
        // Runs the query synchronously on the calling thread. Later setup reads mCard and its
        // field lists with no null checks, so this query has to return a card for
        // onActivityCreated to complete.
        mCard = Card.queryCompletedCard(mActivity, mCardID);
	}

	@Nullable
	@Override
	public View onCreateView(	LayoutInflater inflater,
								@Nullable ViewGroup container,
								@Nullable Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// Kept for createTopSheet, which passes this inflater to the sheet it builds.
		mLayoutInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_coverflowviewer, container, false);
		return mRootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

        // This callback runs only when the host handles the change itself instead of being
        // re-created, so the existing views are rearranged and the image resized in place.
        setLayoutContainer(newConfig.orientation);
        refreshCardImage();

        // An existing sheet is dismissed and rebuilt with 3 columns in portrait and 6 in
        // landscape. Any other orientation value leaves the old sheet untouched.
        if(mTopSheet != null) {
            switch(newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mTopSheet.dismiss();
                    createTopSheet(3);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mTopSheet.dismiss();
                    createTopSheet(6);
                    break;
            }
        }

		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the bitmap from the view before onDestroy recycles it, so the view is not left
        // drawing a recycled bitmap.
        if(mImageViewCardImage != null) {
            mImageViewCardImage.setImageBitmap(null);
        }
    }

    @Override
    public void onDestroy() {

        // Only the bitmap held in this field is recycled; earlier ones were simply dropped from
        // the field when a new load started.
        if(mImageBitmap != null) {
            mImageBitmap.recycle();
        }

        super.onDestroy();
    }

    /**
     * Builds the overflow sheet. The icon and label arrays line up by index, and the click
     * position picks the action in the same order: 0 edit, 1 recognize, 2 share, 3 save to
     * contacts, 4 social search, 5 delete.
     */
    private void createTopSheet(int aNumColumns) {

        mTopSheet = new TopSheet(	mActivity,
                                    mLayoutInflater,
                                    new int[] {
                                            R.drawable.selector_sheet_item_edit,
                                            R.drawable.selector_sheet_item_recognize,
                                            R.drawable.selector_sheet_item_share,
                                            R.drawable.selector_sheet_item_save_sys_contacts,
                                            R.drawable.selector_sheet_item_search_social,
                                            R.drawable.selector_sheet_item_delete
                                    },
                                    new int[] {
                                            R.string.Data_Edit,
                                            R.string.Data_Recognize,
                                            R.string.Data_Share,
                                            R.string.Data_SaveToContacts,
                                            R.string.Data_SocialSearch,
                                            R.string.Data_Delete
                                    },
                                    aNumColumns,
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aID) {

                                            // Positions 0 to 3 check that the card still exists in
                                            // the database before acting and show the deleted-card
                                            // toast when it does not. The social search and delete
                                            // entries open their dialogs without that check.
                                            switch(aPosition) {
                                                case 0:
                                                    if(Card.queryCardExist(mCardID, 1)) {
                                                        Intent intentEdit = new Intent(mActivity, CardEditorActivity.class);
                                                        intentEdit.putExtra("card_id", mCardID);
                                                        intentEdit.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.GENERAL);
                                                        // Started from the host activity, so the result with
                                                        // this request code arrives in the activity's
                                                        // onActivityResult, not in this fragment's.
                                                        mActivity.startActivityForResult(intentEdit, CardEditorActivity.REQUEST_CODE_EDITOR);
                                                    }
                                                    else {
                                                        Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                    }
                                                    break;
                                                case 1:
                                                    // The recognize action first regenerates the virtual
                                                    // card image file from the current card data, then
                                                    // opens the card viewer on that file.
                                                    OutputStream outStream = null;
                                                    try {
                                                        File imgFile = new File(ImageManager.getVirtualImagePath(mCardID));
                                                        if (imgFile.exists()) {
                                                            // Any previous file is removed first, so the newly
                                                            // written JPEG fully replaces it.
                                                            imgFile.delete();
                                                        }
                                                        outStream = new FileOutputStream(imgFile);
                                                        Bitmap bmpBackground = ImageManager.createFakeCardImage(    mActivity,
                                                                                                                    mActivity.getLayoutInflater(),
                                                                                                                    mCard,
                                                                                                                    true);
                                                        // Quality 100 is the top of the JPEG scale. Errors
                                                        // while creating or writing the file are only
                                                        // logged, and the code below still builds and starts
                                                        // the viewer intent either way.
                                                        bmpBackground.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                                        outStream.close();
                                                    }
                                                    catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                        Log.d(TAG, "FileNotFoundException: " + e.getMessage());
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                        Log.d(TAG, "Exception: " + e.getMessage());
                                                    }
                                                    finally {
                                                        // Closes the stream whenever it was opened, which
                                                        // also covers the paths where an exception skipped
                                                        // the close inside the try.
                                                        if(outStream != null) {
                                                            try {
                                                                outStream.close();
                                                            }
                                                            catch (Exception e) {
                                                                Log.d(TAG, "Exception: " + e.getMessage());
                                                            }
                                                        }
                                                    }

                                                    ArrayList<CardCount> cardcount = new ArrayList<>();
                                                    // Both branches pass the same three paths (virtual,
                                                    // front and back image); only the final flag
                                                    // differs, telling the viewer which side was showing
                                                    // here.
                                                    if(mIsFrontImage) {
                                                        cardcount.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                                                ImageManager.getCardImagePath(mCardID, true),
                                                                ImageManager.getCardImagePath(mCardID, false), CardCount.POSITIVE));
                                                    }
                                                    else
                                                    {
                                                        cardcount.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                                                ImageManager.getCardImagePath(mCardID, true),
                                                                ImageManager.getCardImagePath(mCardID, false), CardCount.NEGATIVE));
                                                    }
                                                    // Packed as a Serializable extra under "CARDVIEWER",
                                                    // next to the card id, for the viewer activity named
                                                    // below.
                                                    CardViewerPref CardViewerPref = new CardViewerPref(cardcount);
                                                    Intent intent = new Intent();// 建立Bundle物件
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("CARDVIEWER", CardViewerPref);// 寫入Bundle物件

                                                    intent.putExtras(bundle);// 將Bundle物件放入Intent
                                                    intent.putExtra("card_id", mCardID);
                                                    intent.setClass(mActivity,
                                                            CardViewerMain.class);

                                                    // Request code 2001 sends the result to the host
                                                    // activity. The image file above has already been
                                                    // written by the time this existence check runs.
                                                    if(Card.queryCardExist(mCardID, 1))
                                                        mActivity.startActivityForResult(intent,
                                                                    2001);
                                                    else
                                                        Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                    break;
                                                case 2:
                                                    if(Card.queryCardExist(mCardID, 1)) {
                                                        // Share takes a list of ids even for one card, sent
                                                        // as a string array list extra.
                                                        ArrayList<String> cardIDsShare = new ArrayList<>();
                                                        cardIDsShare.add(mCardID);

                                                        Intent intentShare = new Intent(mActivity, ShareActivity.class);
                                                        intentShare.putStringArrayListExtra("card_id_list", cardIDsShare);
                                                        mActivity.startActivityForResult(intentShare, ShareActivity.REQUEST_CODE_SHARE);
                                                    }
                                                    else
                                                        Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                    break;
                                                case 3:
                                                    if(Card.queryCardExist(mCardID, 1)) {
                                                        // The export dialog reports back through
                                                        // mExportHandler, which stores the returned contact
                                                        // id on success. It is shown with the activity's
                                                        // framework fragment manager rather than a support
                                                        // one.
                                                        CardViewerFragment.ExportAccountFragment frg = CardViewerFragment.ExportAccountFragment.newInstance(mCardID, mExportHandler);
                                                        frg.show(mActivity.getFragmentManager(), "export_account");
                                                    }
                                                    else
                                                        Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                                    break;
                                                case 4:
                                                    // Facebook, Twitter and LinkedIn search
                                                    AlertDialog dlg = new AlertDialog.Builder(mActivity)
                                                            .setCancelable(true)
                                                            .setTitle(R.string.Data_SocialSearch)
                                                            .setItems(new String[] {
                                                                                    mActivity.getResources().getString(R.string.Com_Facebook),
                                                                                    mActivity.getResources().getString(R.string.Com_Twitter),
                                                                                    mActivity.getResources().getString(R.string.Com_LinkedIn)},
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface aDialog, int aWhich)
                                                                                        {
                                                                                            // The name comes from the first entry of list 0,
                                                                                            // using mData positions 1, 2 and 3. It stays empty
                                                                                            // when that list is empty, and the options below
                                                                                            // then fall back to other fields.
                                                                                            String name = "";
                                                                                            if(mCard.mNormalizedFields.get(0).size() > 0) {
                                                                                                name = CardModelManager.getCombinedFullName(	mActivity,
                                                                                                                                                mCard.mNormalizedFields.get(0).get(0).mData[1],
                                                                                                                                                mCard.mNormalizedFields.get(0).get(0).mData[2],
                                                                                                                                                mCard.mNormalizedFields.get(0).get(0).mData[3]);
                                                                                            }

                                                                                            switch(aWhich) {
                                                                                                case 0:
                                                                                                    // Fallback order for the first option: the name,
                                                                                                    // then the first list 2 field with subtype 702, then
                                                                                                    // the first with subtype 701, then mData[1] of the
                                                                                                    // first list 3 entry. For example, with an empty
                                                                                                    // name and list 2 fields of subtypes 701 then 702,
                                                                                                    // the 702 value wins, because the whole list is
                                                                                                    // searched for 702 before 701.
                                                                                                    String keyword = name;

                                                                                                    // Find email address
                                                                                                    if(!StringUtil.isValid(keyword)) {
                                                                                                        for(CardFieldModel field: mCard.mNormalizedFields.get(2)) {
                                                                                                            if(field.mSubtype == 702) {
                                                                                                                keyword = field.mValue;
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                    if(!StringUtil.isValid(keyword)) {
                                                                                                        for(CardFieldModel field: mCard.mNormalizedFields.get(2)) {
                                                                                                            if(field.mSubtype == 701) {
                                                                                                                keyword = field.mValue;
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                    if(!StringUtil.isValid(keyword)) {
                                                                                                        if(mCard.mNormalizedFields.get(3).size() > 0) {
                                                                                                            keyword = mCard.mNormalizedFields.get(3).get(0).mData[1];
                                                                                                        }
                                                                                                    }

                                                                                                    if(StringUtil.isValid(keyword)) {
                                                                                                        Log.d(TAG, keyword);
                                                                                                        // Opened with ACTION_VIEW, so the system chooses the
                                                                                                        // app that handles the link.
                                                                                                        Uri uri = Uri.parse("http://www.facebook.com/search/results.php?init=quick&q=" + keyword);
                                                                                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                                                                        mActivity.startActivity(it);
                                                                                                    }
                                                                                                    else
                                                                                                        Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
                                                                                                    break;
                                                                                                case 1:
                                                                                                    // Same order as the first option but without the
                                                                                                    // list 3 fallback, so a card that has only list 3
                                                                                                    // data gets the toast here.
                                                                                                    keyword = name;

                                                                                                    // Find email address
                                                                                                    if(!StringUtil.isValid(keyword)) {
                                                                                                        for(CardFieldModel field: mCard.mNormalizedFields.get(2)) {
                                                                                                            if(field.mSubtype == 702) {
                                                                                                                keyword = field.mValue;
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                    if(!StringUtil.isValid(keyword)) {
                                                                                                        for(CardFieldModel field: mCard.mNormalizedFields.get(2)) {
                                                                                                            if(field.mSubtype == 701) {
                                                                                                                keyword = field.mValue;
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    if(StringUtil.isValid(keyword)) {
                                                                                                        Log.d(TAG, keyword);
                                                                                                        Uri uri = Uri.parse("http://mobile.twitter.com/search?q=" + keyword);
                                                                                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                                                                        mActivity.startActivity(it);
                                                                                                    }
                                                                                                    else
                                                                                                        Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
                                                                                                    break;
                                                                                                case 2:
                                                                                                    // Uses mData[1] and mData[3] of the first name entry
                                                                                                    // as the first and last name. Both stay null when
                                                                                                    // list 0 is empty, and both are set from the same
                                                                                                    // entry otherwise.
                                                                                                    String firstName = null, lastName = null;
                                                                                                    if(mCard.mNormalizedFields.get(0).size() > 0) {
                                                                                                        firstName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[1]);
                                                                                                    }
                                                                                                    if(mCard.mNormalizedFields.get(0).size() > 0) {
                                                                                                        lastName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[3]);
                                                                                                    }
                                                                                                    // A valid value in either part is enough to open the
                                                                                                    // search.
                                                                                                    if(StringUtil.isValid(firstName) || StringUtil.isValid(lastName)) {
                                                                                                        Uri uri = Uri.parse("http://www.linkedin.com/pub/dir/?first="	+ firstName + "&last=" + lastName);
                                                                                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                                                                        mActivity.startActivity(it);
                                                                                                    }
                                                                                                    else
                                                                                                        Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
                                                                                                    break;
                                                                                            }
                                                                                        }
                                                                            }).show();
                                                    break;

                                                case 5:
                                                    // The delete action asks for confirmation first;
                                                    // cancelling the dialog removes nothing.
                                                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                                            .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                                            .setPositiveButton(R.string.Data_Delete, new android.app.AlertDialog.OnClickListener() {
                                                                @Override
                                                                public void onClick(android.content.DialogInterface arg0, int arg1) {
                                                                    // The broadcast announcing the deletion is sent
                                                                    // before the card, its sync record and its images
                                                                    // are removed.
                                                                    String[] cardDeleted = new String[] { mCardID };
                                                                    Intent intent = new Intent();
                                                                    intent.setAction("com.zenvetia.update");
                                                                    intent.putExtra("card_deleted", cardDeleted);
                                                                    mActivity.sendBroadcast(intent);

                                                                    Card.deleteCompletedCard(mCardID);
                                                                    Sync.deleteSyncContact(mCardID);
                                                                    ImageManager.deleteCardAllImage(mCardID);

                                                                    // Only a CardViewerActivity host is closed, with
                                                                    // RESULT_OK; any other host keeps showing this
                                                                    // fragment.
                                                                    if(mActivity instanceof CardViewerActivity) {
                                                                        mActivity.setResult(Activity.RESULT_OK);
                                                                        mActivity.finish();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.Com_Button_Cancel, new android.app.AlertDialog.OnClickListener() {
                                                                @Override
                                                                public void onClick(android.content.DialogInterface arg0, int arg1) {
                                                                }
                                                            }).show();
                                                    break;
                                            }

                                            // Runs after every position, including those that only
                                            // opened a dialog, so the sheet closes once any item
                                            // is chosen.
                                            if(mTopSheet != null && mTopSheet.isShowing()) {
                                                mTopSheet.dismiss();
                                            }
                                        }
                                    }
        );
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Setup order matters here. setLayoutContainer must run before refreshCardImage and before
        // the adapter is attached, because it is the call that finds mRecyclerViewFieldList.
        mToolBar = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBar);

        // Back Button
        FrameLayout buttonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_OK to the caller, the same result the delete path sets.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        // Favorites Button
        mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
        FrameLayout buttonFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);
        buttonFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current favorite state. The task removes the favorite when this is
                // true and adds it when false.
                if(Card.queryCardExist(mCardID, 1))
                    new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardModelManager.isFavorite(mCard.mGroups));
                else
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }
        });
        // Sets the initial icon from the groups loaded in onCreate.
        refreshFavoritesTag();

        // Note Button
        FrameLayout buttonNote = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);
        buttonNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Card.queryCardExist(mCardID, 1)) {
                    Intent intent = new Intent(mActivity, NoteActivity.class);
                    intent.putExtra("edit_mode", NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY);
                    intent.putExtra("card_id", mCardID);
                    mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                }
                else
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }
        });

        // Built with 6 columns at first whatever the current orientation is; only
        // onConfigurationChanged switches to 3.
        createTopSheet(6);

        // Turn Over Button
        FrameLayout buttonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
        buttonTurnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only when the image file for the other side exists, so a card without a
                // back image stays on its front.
                if(Card.queryCardExist(mCardID, 1) &&
                        FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, !mIsFrontImage))) {
                    mIsFrontImage = !mIsFrontImage;
                    refreshCardImage();
                }
            }
        });

        // Other Button (edit/recognize/share/saveToContacts/searchSocial/Delete)
        FrameLayout buttonOther = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown anchored to the toolbar with an offset of 0.
                mTopSheet.show(mToolBar, 0);
            }
        });

		// Phone Button
		FrameLayout buttonPhone = (FrameLayout) mRootView.findViewById(R.id.frameLayout_PhoneButton);
        // A button whose list is empty is disabled, gets a disabled-look background and gets no
        // click listener at all.
        ImageView imageViewPhone = (ImageView) mRootView.findViewById(R.id.imageView_PhoneButton);

        if(mCard.mNormalizedFields.get(1).size() <= 0) {
            buttonPhone.setEnabled(false);
            imageViewPhone.setBackgroundResource(R.drawable.ic_category_selector_d);
        }
        else {
            buttonPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle rule: pressing the same button while its list is visible hides the
                    // list. Otherwise the list is filled with this button's entries and shown,
                    // even if another button's list was up. Example: with the phone list open
                    // (index 0), pressing email sets index 2 and shows the email entries.
                    if(mRecyclerViewFieldList != null) {
                        if(mRecyclerViewFieldList.getVisibility() != View.GONE &&  mIndexOfSelectedActionButton == 0)
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(1));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 0;
                        }
                        // Resizes the image to 3/5 of the space while the list shows, or to the
                        // full space once it is hidden.
                        refreshCardImage();
                    }
                }

            });
        }

		// SMS Button
		FrameLayout buttonSMS = (FrameLayout) mRootView.findViewById(R.id.frameLayout_SMSButton);
        ImageView imageViewSMS = (ImageView) mRootView.findViewById(R.id.imageView_SMSButton);
        // The SMS list keeps phone entries that have a valid value, a subtype other than 606, 607
        // or 608, and no extension. Example: entries with an empty value, with subtype 607, and a
        // plain number leave one entry.
        ArrayList<CardFieldModel> fieldListPhone = mCard.mNormalizedFields.get(1);
        ArrayList<CardFieldModel> fieldListSMS = new ArrayList<>();
        for(CardFieldModel field: fieldListPhone) {
            boolean isValid;
            isValid = StringUtil.isValid(field.mValue) &&
                    field.mSubtype != 608 &&
                    field.mSubtype != 607 &&
                    field.mSubtype != 606 &&
                    !ActionManager.hasPhoneExtension(field.mValue);
            if(isValid) {
                fieldListSMS.add(field);
            }
        }

        // Whether the button is enabled depends on this list, built once here; the click handler
        // below rebuilds the same filtered list from the same source on each press.
        if(fieldListSMS.size() <= 0) {
            buttonSMS.setEnabled(false);
            imageViewSMS.setBackgroundResource(R.drawable.ic_sms_selector_d);
        }
        else {
            buttonSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 1)
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        else {
                            // Positions in this rebuilt list must line up with the fieldListSMS
                            // captured at setup, because the item click handler indexes that
                            // captured list with the clicked position.
                            ArrayList<CardFieldModel> fieldListPhone = mCard.mNormalizedFields.get(1);
                            ArrayList<CardFieldModel> fieldListSMS = new ArrayList<>();
                            for(CardFieldModel field: fieldListPhone) {
                                boolean isValid;
                                isValid = StringUtil.isValid(field.mValue) &&
                                        field.mSubtype != 608 &&
                                        field.mSubtype != 607 &&
                                        field.mSubtype != 606 &&
                                        !ActionManager.hasPhoneExtension(field.mValue);
                                if(isValid) {
                                    fieldListSMS.add(field);
                                }
                            }

                            mFieldAdapter.putItems(fieldListSMS);
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 1;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

		// Email Button
		FrameLayout buttonEmail = (FrameLayout) mRootView.findViewById(R.id.frameLayout_EmailButton);
        ImageView imageViewEmail = (ImageView) mRootView.findViewById(R.id.imageView_EmailButton);

        // Same toggle pattern as the phone button, using index 2 over list 2.
        if(mCard.mNormalizedFields.get(2).size() <= 0) {
            buttonEmail.setEnabled(false);
            imageViewEmail.setBackgroundResource(R.drawable.ic_email_selector_d);
        }
        else {
            buttonEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 2)
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(2));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 2;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        // Website Button
        FrameLayout buttonWeb = (FrameLayout) mRootView.findViewById(R.id.frameLayout_WebButton);
        ImageView imageViewWeb = (ImageView) mRootView.findViewById(R.id.imageView_WebButton);

        // Same toggle pattern, using index 3 over list 5.
        if(mCard.mNormalizedFields.get(5).size() <= 0) {
            buttonWeb.setEnabled(false);
            imageViewWeb.setBackgroundResource(R.drawable.ic_share_selector_d);
        }
        else {
            buttonWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 3)
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(5));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 3;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

		// Map Button
		FrameLayout buttonMap = (FrameLayout) mRootView.findViewById(R.id.frameLayout_MapButton);
        ImageView imageViewMap = (ImageView) mRootView.findViewById(R.id.imageView_MapButton);

        // Same toggle pattern, using index 4 over list 4.
        if(mCard.mNormalizedFields.get(4).size() <= 0) {
            buttonMap.setEnabled(false);
            imageViewMap.setBackgroundResource(R.drawable.ic_more_selector_d);
        }
        else {
            buttonMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 4)
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(4));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 4;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        // Layout
        setLayoutContainer(mActivity.getResources().getConfiguration().orientation);

        // Card Image
        mImageViewCardImage = (CardFieldImage) mRootView.findViewById(R.id.imageView_CardImage);
        mImageViewCardImage.setCenterImage(true, true);
        // First image load. It runs after setLayoutContainer, so calcCardImageSize sees the list
        // as GONE and computes the full-size box.
        refreshCardImage();

        // Card Field
        mFieldAdapter = new ActionAdapter(mActivity, null);
        // aTypePosition is the index into the list currently showing; aType and aPosition are not
        // used.
        mFieldAdapter.setOnItemClickListener(new ActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition)
            {
                CardFieldModel field;
                int action = 0;
                // No case matches -1, so a click before any list has been chosen does nothing.
                switch(mIndexOfSelectedActionButton)
                {
                    case 0: // Phone
                        field = mCard.mNormalizedFields.get(1).get(aTypePosition);
                        // A zero action means the field's type and subtype have no action, and
                        // nothing is recorded or launched. Otherwise the action is stored as the
                        // card's last action before the intent is sent.
                        action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if(action != 0) {
                            Card.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentPhone(mActivity, field.mValue);
                        }
                        break;
                    case 1: // SMS
                        // Unlike the other cases, SMS skips the type lookup and always records
                        // action 2.
                        field = fieldListSMS.get(aTypePosition);
                        Card.updateLastAction(mCardID, 2);
                        ActionManager.doActionIntentSMS(mActivity, field.mValue);
                        break;
                    case 2: // Email
                        field = mCard.mNormalizedFields.get(2).get(aTypePosition);
                        action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if(action != 0) {
                            Card.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentEmail(mActivity, field.mValue);
                        }
                        break;
                    case 3: // Website
                        field = mCard.mNormalizedFields.get(5).get(aTypePosition);
                        action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if(action != 0) {
                            Card.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentWebsite(mActivity, field.mValue);
                        }
                        break;
                    case 4: // Address
                        field = mCard.mNormalizedFields.get(4).get(aTypePosition);
                        action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                        if(action != 0) {
                            Card.updateLastAction(mCardID, action);
                            // The field's raw data parts are turned into a searchable address
                            // string before the map intent is sent.
                            String address = CardModelManager.getMapSearchableAddress(field.mData);
                            ActionManager.doActionIntentAddress(mActivity, address);
                        }
                        break;
                }
            }
            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
        // Attached last, after setLayoutContainer has found mRecyclerViewFieldList.
        mRecyclerViewFieldList.setAdapter(mFieldAdapter);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment, and its messages are handled on that thread.
	 */
	private Handler mExportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg!=null){
				switch (msg.what) {
					case CardViewerFragment.EXPORT_SUCCESS:
						// On success msg.arg1 carries the new raw contact id, which updates both
						// the in-memory card and the database. Other message codes are ignored.
						mCard.mRawContactID = String.valueOf(msg.arg1);
						Card.updateCardRawContactID(mCardID, mCard.mRawContactID);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

    /**
     * Lays out the image, the field list and the action bar in one line: stacked top to bottom in
     * portrait, side by side in landscape.
     */
    private void setLayoutContainer(int aOrientation) {

        // The first call caches the views and captures the five action buttons before any of them
        // is detached. Later calls reuse these references, because after removeAllViews the
        // buttons are no longer children of the action bar.
        if(mLayoutContainer == null)
        {
            mLayoutContainer = (LinearLayout)mRootView.findViewById(R.id.linearLayout_Container);
            mLayoutImageView = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);
            mRecyclerViewFieldList = (RecyclerView)mRootView.findViewById(R.id.recyclerView_FieldList);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerViewFieldList.setLayoutManager(layoutManager);
            // A hidden list and index -1 start the screen with no action list selected; only the
            // first call resets them.
            mRecyclerViewFieldList.setVisibility(View.GONE);
            mIndexOfSelectedActionButton = -1;

            mLayoutAction = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Action);
            // The array's runtime type is FrameLayout, so the first five children of the action
            // bar must be FrameLayouts, or storing them throws ArrayStoreException.
            mButtonList = new FrameLayout[5];
            for(int i = 0; i < mButtonList.length; i ++) {
                mButtonList[i] = mLayoutAction.getChildAt(i);
            }
        }

        if(mLayoutContainer != null) {

            // Every view is detached and added back in order, so the same views are rearranged
            // without inflating a new layout.
            mLayoutAction.removeAllViews();
            mLayoutContainer.removeAllViews();

            switch(aOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:

                    // In portrait the image and the list get full width and zero height, the
                    // action bar gets the toolbar dimension as its height, and each button gets
                    // zero width. The zero side always lies along its parent's stacking direction.
                    ViewGroup.LayoutParams paramsImage = mLayoutImageView.getLayoutParams();
                    paramsImage.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsImage.height = 0;
                    mLayoutImageView.setLayoutParams(paramsImage);

                    ViewGroup.LayoutParams paramsItemList = mRecyclerViewFieldList.getLayoutParams();
                    paramsItemList.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsItemList.height = 0;
                    mRecyclerViewFieldList.setLayoutParams(paramsItemList);

                    ViewGroup.LayoutParams paramsAction = mLayoutAction.getLayoutParams();
                    paramsAction.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsAction.height = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
                    mLayoutAction.setLayoutParams(paramsAction);
                    mLayoutAction.setOrientation(LinearLayout.HORIZONTAL);

                    for(int i = 0; i < mButtonList.length; i ++) {
                        ViewGroup.LayoutParams paramButton = mButtonList[i].getLayoutParams();
                        paramButton.width = 0;
                        paramButton.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mButtonList[i].setLayoutParams(paramButton);
                        mLayoutAction.addView(mButtonList[i]);
                    }

                    // The add order fixes the on-screen order: image, then list, then action bar.
                    mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:

                    // Landscape mirrors portrait: the zero side becomes the width, and the toolbar
                    // dimension becomes the action bar's width.
                    paramsImage = mLayoutImageView.getLayoutParams();
                    paramsImage.width = 0;
                    paramsImage.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutImageView.setLayoutParams(paramsImage);

                    paramsItemList = mRecyclerViewFieldList.getLayoutParams();
                    paramsItemList.width = 0;
                    paramsItemList.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mRecyclerViewFieldList.setLayoutParams(paramsItemList);

                    paramsAction = mLayoutAction.getLayoutParams();
                    paramsAction.width = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
                    paramsAction.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutAction.setLayoutParams(paramsAction);
                    mLayoutAction.setOrientation(LinearLayout.VERTICAL);

                    for(int i = 0; i < mButtonList.length; i ++) {
                        ViewGroup.LayoutParams paramButton = mButtonList[i].getLayoutParams();
                        paramButton.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        paramButton.height = 0;
                        mButtonList[i].setLayoutParams(paramButton);
                        mLayoutAction.addView(mButtonList[i]);
                    }

                    mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                    break;
            }
        }
    }

    /**
     * Computes the image box from the full display size. Portrait example: a 1080x1920 display, a
     * toolbar dimension of 144 and a status bar of 72 give a width of 1080 and a height of
     * 1920-288-72 = 1560, or 3*1560/5 = 936 while the list shows.
     */
    private void calcCardImageSize(int aOrientation) {

        // The toolbar height dimension also serves as a width in landscape, matching the action
        // bar width set in setLayoutContainer.
        int widthToolbar = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);

        // Only portrait and landscape are handled; any other value leaves the previous box in
        // place.
        switch(aOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                // Portrait subtracts the toolbar dimension twice, once for the toolbar and once
                // for the action bar stacked in the same column, plus the status bar.
                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - (widthToolbar * 2) - getStatusBarHeight();
                if(mRecyclerViewFieldList.getVisibility() != View.GONE)
                    mCardImageHeight = 3 * mCardImageHeight / 5;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape example with a 1920x1080 display and the same values: width 1920-144 =
                // 1776, or 1065.6 with the list showing, and height 1080-144-72 = 864. Only one
                // toolbar height is taken from the height here, because the action bar sits at the
                // side.
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels - widthToolbar;
                if(mRecyclerViewFieldList.getVisibility() != View.GONE)
                    mCardImageWidth = 3 * mCardImageWidth / 5;
                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - widthToolbar - getStatusBarHeight();
                break;
        }
    }

    private void refreshCardImage() {

        // Card Size
        calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
        // Skipped until onActivityCreated has found the image view, which also keeps an early
        // onConfigurationChanged from starting a load.
        if(mImageViewCardImage != null) {
            // Sets the new size at once so the layout matches the box before the bitmap arrives;
            // onPostExecute sets it again.
            mImageViewCardImage.setLayoutParams(new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight));
            if(mLoadCardImageTask != null) {
                // cancel(false) does not interrupt a running load, but a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so its bitmap is never shown.
                mLoadCardImageTask.cancel(false);
            }
            mLoadCardImageTask = new LoadCardImageTask();
            // The thread pool executor runs the load in parallel with other tasks instead of
            // queueing it behind them on AsyncTask's serial default executor.
            mLoadCardImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

	private void refreshFavoritesTag() {

		if(mCard != null && mImageViewFavorites != null) {
			// The icon reflects the in-memory group list, so it changes only after the favorites
			// task has reloaded the groups.
			mImageViewFavorites.setBackgroundResource(	CardModelManager.isFavorite(mCard.mGroups) ?
						R.drawable.selector_toolbar_button_favorites_checked :
						R.drawable.selector_toolbar_button_favorites_unchecked );
		}
	}

    /**
     * Toggles the card's favorite state off the main thread: updates its groups and preference,
     * marks the sync entry, rewrites the list 15 fields and broadcasts the change, then updates
     * the icon and shows a toast on the main thread.
     */
    public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... arg0) {

            // The caller's state decides the direction; the database is not read again to decide
            // it.
            boolean isFavoritesNow = arg0[0];
            boolean isModify = false;

            // A card missing from the database yields false, with no changes, sync update or
            // broadcast.
            if (Card.queryCardExist(mCardID, 1)) {
                if (isFavoritesNow) // Delete favorites from the card
                {
                    // isModify becomes true if either removing the group or removing the favorite
                    // preference reports a change.
                    isModify = Card.deleteGroupOfCard(mCardID,
                            2);

                    if (Card.deleteFavoritePref(mCardID))
                        isModify = true;
                }
                else // Add favorites to the card
                {
                    // Group 2 is the ID the hasFavorites check below looks for. Its name is filled
                    // in before it is appended to the in-memory group list and written as the
                    // card's groups.
                    GroupModel category = new GroupModel();
                    category.mID = 2;

                    // Give name to this category
                    GroupManager.updateGroupName(mActivity, category);

                    mCard.mGroups.add(category);

                    if (Card.updateGroupsOfCard(mCard, mCard.mGroups))
                        isModify = true;

                    // The preference row is added only when the group update reported a change.
                    if (isModify) {
                        Card.insertFavoritePrefIfNotExist(mCardID);
                    }
                }

                // Set sync status
                SyncEntry getSyncEntry = Sync.querySyncContact(mCardID);
                // The sync entry is marked with action 1, status 1 and the current time whether or
                // not anything changed.
                getSyncEntry.mAction = 1;
                getSyncEntry.mStatus = 1;
                getSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
                Sync.updateSyncContactByLocal(getSyncEntry);

                // Reloaded from the database only after a change, which replaces the list that was
                // appended to above.
                if (isModify) {
                    mCard.mGroups = Card.queryGroupsOfCard(mCardID);
                }

                // Flags are recomputed from the current group list: ID 2 sets hasFavorites and ID
                // 3 sets hasUnverified.
                boolean hasFavorites = false, hasUnverified = false;
                for (GroupModel ptr : mCard.mGroups) {
                    if (2 == ptr.mID) {
                        hasFavorites = true;
                    } else if (3 == ptr.mID) {
                        hasUnverified = true;
                    }
                }

                // Each field in list 15 is rebuilt from its parsed account part and the new flags,
                // then saved; a null list is skipped.
                ArrayList<CardFieldModel> aFields = mCard.mNormalizedFields
                        .get(15);

                if (aFields != null) {
                    for (CardFieldModel ptr : aFields) {

                        String ppAccount = SyncUtil
                                .parserHideFieldInfo(ptr.mValue);

                        // Overwrites mValue on the in-memory field before it is saved.
                        ptr.mValue = SyncUtil.getHideField(mCard,
                                hasFavorites, hasUnverified, ppAccount);
                        Card.updateField(ptr);
                    }
                }

                // Update UI by broadcast
                String[] aCardModified = new String[] { mCardID };
                // Sent from the background thread. The same action string is used by the delete
                // path, with a "card_deleted" extra instead.
                Intent intent = new Intent();
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", aCardModified);
                mActivity.sendBroadcast(intent);
            }

            // Also false when the card no longer exists.
            return isModify;
        }

        @Override
        protected void onPostExecute(Boolean aIsModify) {

            // Runs on the main thread. The icon is refreshed only when something changed, but a
            // toast shows in every case, with its message chosen by a fresh existence check.
            if(aIsModify)
                refreshFavoritesTag();

            if(Card.queryCardExist(mCardID, 1))
                Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();

            super.onPostExecute(aIsModify);
        }
    }

    /**
     * Loads the visible side of the card at the size computed for the current layout, then hands
     * the bitmap and a sample scale to the image view on the main thread.
     */
    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Drops the reference to the old bitmap without recycling it; the view keeps showing
            // it until the new one arrives.
            mImageBitmap = null;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // Reads the size fields that calcCardImageSize set just before this task started; a
            // null result means no image could be loaded.
            return ImageManager.loadCardImageForLayout(mCardID, mIsFrontImage, (int)mCardImageWidth, (int)mCardImageHeight);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {

            // Runs on the main thread and does nothing while the image view has not been found.
            if(mImageViewCardImage != null) {

                if(aBitmap != null) {
                    // Get original size
                    BitmapFactory.Options options = BitmapUtils.getSizeOptions(ImageManager.getCardImagePath(mCardID, mIsFrontImage));

                    // The scale comes from the original file's dimensions measured against the
                    // target box, and is passed to the view together with the bitmap.
                    int calcScale = BitmapUtils.computeSampleSizeTwoSide(options.outWidth, options.outHeight, (int)mCardImageWidth, (int)mCardImageHeight);

                    mImageBitmap = aBitmap;
                    mImageViewCardImage.initial(mActivity, mImageBitmap, calcScale);
                    mImageViewCardImage.setFrontImage(mIsFrontImage);
                }
                else if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                    // Get original size
                    BitmapFactory.Options options = BitmapUtils.getSizeOptions(ImageManager.getCardImagePath(mCardID, mIsFrontImage));

                    int calcScale = BitmapUtils.computeSampleSizeTwoSide(options.outWidth, options.outHeight, (int)mCardImageWidth, (int)mCardImageHeight);

                    // Reached only when no bitmap came back and the device is in landscape: a
                    // placeholder image is generated instead, while the scale is still derived
                    // from the card's image path. In portrait a null result leaves the view as it
                    // was.
                    mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                    mImageViewCardImage.initial(mActivity, mImageBitmap, calcScale);
                    mImageViewCardImage.setFrontImage(mIsFrontImage);
                }

                // Reapplied on every path, including when no new bitmap was set.
                mImageViewCardImage.setLayoutParams(new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight));
            }

            super.onPostExecute(aBitmap);
        }
    }

    /**
     * True only while the host is set and not finishing, and the fragment is added, not being
     * removed and not detached.
     */
    private boolean isFragmentAlive() {
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0. getResources requires the fragment to be attached.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
