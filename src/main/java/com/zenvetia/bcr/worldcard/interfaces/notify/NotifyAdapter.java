/*
 * Builds a sectioned notification list for a RecyclerView and binds its rows. putItems sorts
 * NotifyModel records into four groups by notify type (0 backup, 1 birthday, 2 anniversary, 3
 * contact) and flattens them into mItems, with each group's section header followed by its entries
 * and their display text. onBindViewHolder fills each row, highlights the entry selected in the
 * host NotifyActivity, shows past entries in red, and loads the card thumbnail at once and again
 * through a serial AsyncTask tracked per holder in mTaskMap. Delete and close buttons remove
 * records through Notify, then either finish the activity or reload NotifyActivity.mNotifyList and
 * rebuild. The context must be a NotifyActivity, since binding casts it.
 */
package com.zenvetia.bcr.worldcard.interfaces.notify;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.NotifyActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows are positions in mItems, where SectionItem headers and EntryItem rows are mixed in display
 * order.
 */
public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.ViewHolder>
{
  /**
   * View type codes stored in Item.mViewType, returned by getItemViewType and switched on in
   * onCreateViewHolder and onBindViewHolder.
   */
  public static final int TYPE_ENTRY   = 0;
  public static final int TYPE_SECTION = 1;

  /**
   * Used for resources, preferences and thumbnails, and cast to NotifyActivity while binding and
   * on delete.
   */
  private Context         mContext;
  private List<Item>      mItems       = new ArrayList<Item>();

  private OnItemClickListener mOnItemClickListener;

  /**
   * At most one pending thumbnail task per holder; it is replaced on rebind and removed on recycle
   * or when the task finishes.
   */
  private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();

  public static class Item
  {
    public int mViewType;
  }

  public static class SectionItem extends Item
  {
    public String mText;
    /**
     * Notify type of the section (0 to 3); it decides whether the close button shows and which
     * type a close deletes.
     */
    public int    mType;

    public SectionItem(String aText, int aType)
    {
      mViewType = TYPE_SECTION;
      mText = aText;
      mType = aType;
    }
  }

  public static class EntryItem extends Item
  {
    public String mNotifyID;
    public String mCardID;
    public String mPrimaryText;
    public String mSecondaryText;
    public String mTertiaryText;
    /**
     * Notify type of the entry; 0 (backup) hides the profile image.
     */
    public int    mType;
    /**
     * Raw creation timestamp, parsed with a millisecond UTC pattern when binding to decide the red
     * colouring.
     */
    public String mCreateDate;

    public EntryItem(String aNotifyID, String aCardID, String aName, String aCompany, String aJobTitle,
        int aType, String aCreateDate)
    {
      mViewType = TYPE_ENTRY;
      mNotifyID = aNotifyID;
      mCardID = aCardID;
      mPrimaryText = aName;
      mSecondaryText = aCompany;
      mTertiaryText = aJobTitle;
      mType = aType;
      mCreateDate = aCreateDate;
    }
  }

  /**
   * Items are built right away, so the adapter is ready to bind once constructed.
   */
  public NotifyAdapter(Context aContext, ArrayList<NotifyModel> aNotifyList)
  {
    mContext = aContext;
    putItems(aNotifyList);
  }

  /**
   * Rebuilds mItems from scratch. For input types 1, 3, 1 the result is [birthday header, entry,
   * entry, contact header, entry]. Types outside 0 to 3 are dropped, and empty groups get no
   * header.
   */
  public void putItems(ArrayList<NotifyModel> aNotifyList)
  {
    ArrayList<NotifyModel> backupNotify = null;
    ArrayList<NotifyModel> birthdayNotify = null;
    ArrayList<NotifyModel> anniversaryNotify = null;
    ArrayList<NotifyModel> contactNotify = null;
    List<Item> cloneItems = null;

    // Clearing first means a null list leaves the adapter empty rather than showing stale rows.
    mItems.clear();

    if (null == aNotifyList) {
      return;
    }

    backupNotify = new ArrayList<NotifyModel>();
    birthdayNotify = new ArrayList<NotifyModel>();
    anniversaryNotify = new ArrayList<NotifyModel>();
    contactNotify = new ArrayList<NotifyModel>();

    // Notify types: 0 backup, 1 birthday, 2 anniversary, 3 contact
    for (NotifyModel notifyModel : aNotifyList) {
      // A model whose type matches none of these branches falls into no group and is never shown.
      if (notifyModel.mNotifyType == 0) {
        backupNotify.add(notifyModel);
      } else if (notifyModel.mNotifyType == 1) {
        birthdayNotify.add(notifyModel);
      } else if (notifyModel.mNotifyType == 2) {
        anniversaryNotify.add(notifyModel);
      } else if (notifyModel.mNotifyType == 3) {
        contactNotify.add(notifyModel);
      }
    }

    cloneItems = new ArrayList<Item>();

    // Backup entries keep their input order; only the other three groups are sorted.
    if (backupNotify.size() > 0) {
      String sectionTitle = null;
      String firstTitle = null;
      String secondTitle = null;
      String thirdTitle = null;
      String lastBackupTime = "";

      sectionTitle = mContext.getResources().getString(R.string.Com_notify_backup_title);
      cloneItems.add(new SectionItem(sectionTitle, 0));

      for (NotifyModel notifyModel : backupNotify) {
        // The text comes from the stored last backup time in preferences, not from the model, so
        // every backup entry shows the same line.
        firstTitle = mContext.getResources().getString(R.string.Com_LastBackupTime) + " : ";
        lastBackupTime = AppPreferenceManager.getInstance().getLastBackupTime(mContext);
        if (StringUtil.isValid(lastBackupTime)) {
          try {
            // Converts the stored UTC timestamp to local time in a slash-separated pattern; on a
            // parse failure the no-backup tip is appended instead.
            firstTitle += DateTimeUtil.changeDateFormat(lastBackupTime, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                TimeZone.getTimeZone("UTC"),
                "yyyy'/'MM'/'dd' 'HH':'mm':'ss", TimeZone.getDefault());
          } catch (ParseException e) {
            e.printStackTrace();
            firstTitle += mContext.getResources().getString(R.string.Tip_NoLastBackupTime);
          }
        } else {
          firstTitle += mContext.getResources().getString(R.string.Tip_NoLastBackupTime);
        }
        secondTitle = mContext.getResources().getString(R.string.Com_notify_backup_content);
        thirdTitle = "";
        cloneItems.add(new EntryItem(notifyModel.mNotifyID, notifyModel.mNotifyCardID, firstTitle,
            secondTitle, thirdTitle, notifyModel.mNotifyType, notifyModel.mCreateDate));
      }
    }

    if (birthdayNotify.size() > 0) {
      // Newest first, per CreateDateComparator.
      Collections.sort(birthdayNotify, new CreateDateComparator());
      String sectionTitle = null;
      String firstTitle = null;
      String secondTitle = null;
      String thirdTitle = null;

      sectionTitle = mContext.getResources().getString(R.string.Com_notify_birthday);
      cloneItems.add(new SectionItem(sectionTitle, 1));

      for (NotifyModel notifyModel : birthdayNotify) {
        // Name and company come from mCardModel, so birthday, anniversary and contact models need
        // a card model attached.
        firstTitle = notifyModel.mCardModel.mDisplayName;
        secondTitle = notifyModel.mCardModel.mDisplayCompany;
        thirdTitle = mContext.getResources().getString(R.string.Com_notify_birthday) + " : ";
        // mNotifyValue holds the date being celebrated, formatted for display by DateTimeUtil.
        thirdTitle += DateTimeUtil.convertViewerDateToString(notifyModel.mNotifyValue);
        cloneItems.add(new EntryItem(notifyModel.mNotifyID, notifyModel.mNotifyCardID, firstTitle, secondTitle, thirdTitle,
            notifyModel.mNotifyType, notifyModel.mCreateDate));
      }
    }

    if (anniversaryNotify.size() > 0) {
      // Same shape as the birthday group; only the header and label strings differ.
      Collections.sort(anniversaryNotify, new CreateDateComparator());
      String sectionTitle = null;
      String firstTitle = null;
      String secondTitle = null;
      String thirdTitle = null;

      sectionTitle = mContext.getResources().getString(R.string.Com_notify_anniversary);
      cloneItems.add(new SectionItem(sectionTitle, 2));

      for (NotifyModel notifyModel : anniversaryNotify) {
        firstTitle = notifyModel.mCardModel.mDisplayName;
        secondTitle = notifyModel.mCardModel.mDisplayCompany;
        thirdTitle = mContext.getResources().getString(R.string.Com_notify_anniversary) + " : ";
        thirdTitle += DateTimeUtil.convertViewerDateToString(notifyModel.mNotifyValue);
        cloneItems.add(new EntryItem(notifyModel.mNotifyID, notifyModel.mNotifyCardID, firstTitle, secondTitle, thirdTitle,
            notifyModel.mNotifyType, notifyModel.mCreateDate));
      }
    }

    if (contactNotify.size() > 0) {
      Collections.sort(contactNotify, new CreateDateComparator());
      String sectionTitle = null;
      String firstTitle = null;
      String secondTitle = null;
      String thirdTitle = null;
      String createdTime = null;

      sectionTitle = mContext.getResources().getString(R.string.Com_notify_contact_title);
      cloneItems.add(new SectionItem(sectionTitle, 3));

      for (NotifyModel notifyModel : contactNotify) {
        firstTitle = notifyModel.mCardModel.mDisplayName;
        secondTitle = notifyModel.mCardModel.mDisplayCompany;
        // Reset per entry so that if both patterns fail the line ends with the label and nothing
        // after it.
        createdTime = "";
        try {
          // Tries the pattern without milliseconds first, then the .SSS variant, and converts the
          // UTC time to a local date.
          createdTime = DateTimeUtil.changeDateFormat(notifyModel.mCardModel.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'",
              TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd", TimeZone.getDefault());
        } catch (ParseException e) {
          e.printStackTrace();
          try {
            createdTime = DateTimeUtil.changeDateFormat(notifyModel.mCardModel.mCreatedTime,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd", TimeZone.getDefault());
          } catch (ParseException e1) {
            e1.printStackTrace();
          }
        }
        thirdTitle = mContext.getResources().getString(R.string.Com_CreatedTime) + " : ";
        thirdTitle += createdTime;
        cloneItems.add(new EntryItem(notifyModel.mNotifyID, notifyModel.mNotifyCardID, firstTitle, secondTitle, thirdTitle,
            notifyModel.mNotifyType, notifyModel.mCreateDate));
      }
    }

    // mItems is only refilled after the whole new list is built.
    mItems.clear();
    for (Item item : cloneItems) {
      mItems.add(item);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return mItems.get(position).mViewType;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = null;

    // Any other view type leaves view null.
    switch (viewType)
    {
      case TYPE_ENTRY:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_entry, parent, false);
        break;
      case TYPE_SECTION:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_section, parent, false);
        break;
    }

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder viewHolder, final int position)
  {
    // Index among rows of the same view type, computed at bind time and handed to the long-click
    // listener.
    final int typePosition = positionToTypePosition(position);

    viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only entries report a plain click, passing the entry's view type, card ID and notify ID.
        if (null != mOnItemClickListener && mItems.get(position) instanceof EntryItem) {
        	EntryItem entryItem = (EntryItem)mItems.get(position);
          mOnItemClickListener.onItemClick(v, entryItem.mViewType, entryItem.mCardID,
              entryItem.mNotifyID);
        }
      }
    });

    viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (null != mOnItemClickListener) {
          // Long clicks are reported for headers and entries alike; the listener's return value
          // decides whether the event is consumed.
          return mOnItemClickListener.onItemLongClick(v,
              mItems.get(position).mViewType, position,
              typePosition);
        } else {
          return false;
        }
      }
    });

    switch (mItems.get(position).mViewType)
    {
      case TYPE_ENTRY:
        EntryItem entryItem = (EntryItem)mItems.get(position);
        // Highlights the entry matching the activity's selected notify ID while its card viewer
        // layout exists. The else branch resets the background, because holders are reused across
        // rows.
        if (((NotifyActivity)mContext).mIsCardViewerLayoutExist &&
             ((NotifyActivity)mContext).mSelectedNotifyID.equals(entryItem.mNotifyID)) {
          viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
        } else {
          viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        String name = entryItem.mPrimaryText;
        // An empty or invalid name falls back to the no-name string.
        if (StringUtil.isValid(name)) {
          viewHolder.mTextViewPrimaryText.setText(name);
        } else {
          viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
        }
        viewHolder.mTextViewSecondaryText.setText(entryItem.mSecondaryText);
        viewHolder.mTextViewTertiaryText.setText(entryItem.mTertiaryText);

        // Entries created before today are shown in red
        String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
        // Both dates end up as yyyy-MM-dd strings, so comparing them as strings matches
        // chronological order. The current date is taken in UTC, while the stored date goes
        // through the three-argument changeDateFormat.
        String notifyDate = "";
        try {
          notifyDate = DateTimeUtil.changeDateFormat(entryItem.mCreateDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
        } catch (ParseException e) {
          e.printStackTrace();
        }

        if (notifyDate.compareToIgnoreCase(currentDate) < 0) {
          // The red branch also forces normal weight and clears fake bold on all three lines.
          viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
          viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
          viewHolder.mTextViewPrimaryText.setTextColor(mContext.getResources().getColor(R.color.red));
          viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
          viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
          viewHolder.mTextViewSecondaryText.setTextColor(mContext.getResources().getColor(R.color.red));
          viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
          viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
          viewHolder.mTextViewTertiaryText.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
          // Restores the colours captured when the holder was created, so a reused holder that was
          // red returns to normal.
          viewHolder.mTextViewPrimaryText.setTextColor(viewHolder.mDefaultTextColors[0]);
          viewHolder.mTextViewSecondaryText.setTextColor(viewHolder.mDefaultTextColors[1]);
          viewHolder.mTextViewTertiaryText.setTextColor(viewHolder.mDefaultTextColors[2]);
        }

        if (entryItem.mType == 0) {
          // Backup entries have no card, so both the image and its frame are hidden.
          viewHolder.mImageViewProfile.setVisibility(View.GONE);
          viewHolder.mFrameLayoutProfile.setVisibility(View.GONE);
        } else {
          viewHolder.mImageViewProfile.setVisibility(View.VISIBLE);
          viewHolder.mFrameLayoutProfile.setVisibility(View.VISIBLE);
          // Synchronous load on the UI thread for immediate display; a null result, including
          // after an out-of-memory error, shows the placeholder.
          Bitmap bitmap = loadBitmap(((EntryItem)mItems.get(position)).mCardID);
          if (null == bitmap) {
            viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext,
                R.drawable.bg_no_card));
          } else {
            viewHolder.mImageViewProfile.setImageBitmap(bitmap);
          }
        }

        // Cancels the holder's previous task so a late result cannot overwrite this row's image.
        AsyncTask oldTask = mTaskMap.get(viewHolder);
        if (null != oldTask) {
          oldTask.cancel(true);
        }
        // A task is started for every entry bind, including backup entries whose image is hidden.
        LoadImageTask loadImageTask = new LoadImageTask(viewHolder, position);
        // SERIAL_EXECUTOR runs these loads one at a time in submission order.
        loadImageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        mTaskMap.put(viewHolder, loadImageTask);

        viewHolder.mImageViewActionButton.setId(position);
        viewHolder.mTextViewSecondaryText.setSingleLine();
        ImageView backgroundImageView = (ImageView) viewHolder.mImageViewActionButton.findViewById(R.id.imageView_ActionIcon);
        backgroundImageView.setBackgroundResource(R.drawable.selector_list_entry_remove);

        viewHolder.mImageViewActionButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Deletes this entry's record. If none remain the activity is finished; otherwise
                // the shared list is re-queried and the whole adapter is rebuilt and redrawn.
                Notify.deleteNotifyByNotifyID(((EntryItem)mItems.get(position)).mNotifyID);

                if (Notify.queryNotifyCount() <= 0) {
                  ((NotifyActivity)mContext).finish();
                } else {
                  NotifyActivity.mNotifyList = Notify.queryNotify(mContext);
                  putItems(NotifyActivity.mNotifyList);
                  notifyDataSetChanged();
                }
              }
            }
        );
        break;
      case TYPE_SECTION:
        SectionItem sectionItem = (SectionItem)mItems.get(position);
        viewHolder.mTextViewText.setText(sectionItem.mText);

        // The backup section cannot be closed
        if (sectionItem.mType == 0) {
          // INVISIBLE rather than GONE keeps the header layout the same width for every section.
          viewHolder.mTextViewClose.setVisibility(View.INVISIBLE);
        } else {
          viewHolder.mTextViewClose.setVisibility(View.VISIBLE);
        }

        viewHolder.mTextViewClose.setId(position);

        viewHolder.mTextViewClose.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Closing a section deletes every record of its type; type 0 has no branch here, and
              // its button is hidden anyway.
              SectionItem sectionItem = (SectionItem)mItems.get(position);
              if (sectionItem.mType == 1) {
                Notify.deleteNotifyByType(1);
              } else if (sectionItem.mType == 2) {
                Notify.deleteNotifyByType(2);
              } else if (sectionItem.mType == 3) {
                Notify.deleteNotifyByType(3);
              }

              // Same refresh as after deleting a single entry.
              if (Notify.queryNotifyCount() <= 0) {
                ((NotifyActivity)mContext).finish();
              } else {
                NotifyActivity.mNotifyList = Notify.queryNotify(mContext);
                putItems(NotifyActivity.mNotifyList);
                notifyDataSetChanged();
              }
            }
          }
        );
        break;
    }
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
    mOnItemClickListener = aOnItemClickListener;
  }

  /**
   * Counts rows of the same view type from 0 up to aPosition, starting at -1. For [header, entry,
   * entry, header, entry], position 4 gives 2 and position 3 gives 1. The cost grows with the
   * position.
   */
  public int positionToTypePosition(int aPosition) {
    int targetType = mItems.get(aPosition).mViewType;
    int typePosition = -1;

    for (int i = 0; i <= aPosition; i++) {
      if (targetType == mItems.get(i).mViewType) {
        typePosition++;
      }
    }

    return typePosition;
  }

  /**
   * Serves both layouts; findViewById returns null for views that a layout lacks, so some fields
   * are null for header rows.
   */
  public class ViewHolder extends RecyclerView.ViewHolder
  {
    public final FrameLayout mContainer;
    public final TextView    mTextViewText;
    public final TextView    mTextViewClose;
    public final FrameLayout mFrameLayoutProfile;
    public final ImageView   mImageViewProfile;
    public final TextView    mTextViewPrimaryText;
    public final TextView    mTextViewSecondaryText;
    public final TextView    mTextViewTertiaryText;
    public final ImageView   mImageViewActionIcon;
    public final FrameLayout mImageViewActionButton;
    /**
     * Colours captured at creation, in primary, secondary, tertiary order, and restored for
     * entries that are not past.
     */
    private final ColorStateList[] mDefaultTextColors = new ColorStateList[3];

    public ViewHolder(View view)
    {
      super(view);
      mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
      mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
      mTextViewClose = (TextView) view.findViewById(R.id.textView_Close);
      mFrameLayoutProfile = (FrameLayout) view.findViewById(R.id.FrameLayout_Profile);
      mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
      mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
      mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
      mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
      mImageViewActionIcon = (ImageView) view.findViewById(R.id.imageView_ActionIcon);
      mImageViewActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
      // These guards skip layouts without the text views, leaving those slots null.
      if (null != mTextViewPrimaryText) {
        mDefaultTextColors[0] = mTextViewPrimaryText.getTextColors();
      }
      if (null != mTextViewSecondaryText) {
        mDefaultTextColors[1] = mTextViewSecondaryText.getTextColors();
      }
      if (null != mTextViewTertiaryText) {
        mDefaultTextColors[2] = mTextViewTertiaryText.getTextColors();
      }
    }
  }

  /**
   * Implemented by the host to react to rows; see the click handlers in onBindViewHolder for what
   * each argument carries.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int viewType, String cardID, String notifyID);
    boolean onItemLongClick(View view, int viewType, int position, int typePosition);
  }

  /**
   * Cancels and forgets the holder's pending load, and clears its image so a reused row never
   * shows the previous card.
   */
  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);

    AsyncTask task = mTaskMap.get(holder);
    if (task != null) {
      task.cancel(true);
    }
    mTaskMap.remove(holder);

    if (null != holder.mImageViewProfile) {
      holder.mImageViewProfile.setImageDrawable(null);
      holder.mImageViewProfile.setImageBitmap(null);
    }
  }

  /**
   * Catches OutOfMemoryError and returns null. It is called both on the UI thread and from
   * LoadImageTask's background thread.
   */
  private Bitmap loadBitmap(String aCardID) {
    Bitmap bitmapCard = null;

    try {
  	  bitmapCard = ImageManager.loadThumbnailForLayout(mContext, aCardID);
    } catch (OutOfMemoryError e) {
  	  e.printStackTrace();
    }

    return bitmapCard;
  }

  class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
	private ViewHolder mViewHolder = null;
	private String     mCardID     = null;

	public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
	  mViewHolder = aViewHolder;
	  // The card ID is read on the UI thread at construction, so the background step does not
	  // touch mItems.
	  mCardID = ((EntryItem)mItems.get(aPosition)).mCardID;
	}

	@Override
	protected Bitmap doInBackground(Void... aParams) {
	  return loadBitmap(mCardID);
	}

	@Override
	protected void onPostExecute(Bitmap aBitmap) {
	  // A null result keeps whatever image is already set, either the placeholder or the
	  // synchronous bitmap.
	  if (null != aBitmap) {
	    mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
	  }
	  // Drops the finished task from the map for this holder.
	  mTaskMap.remove(mViewHolder);
	}
  }

}
