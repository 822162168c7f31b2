/*
 * Screen for managing categories. The static mEditableGroupList holds the shown order; the
 * drag-sort list's drop listener moves entries in it and marks the order as changed.
 * GroupEditorAdapter reads that same list. New categories are written to the database and sync
 * table straight away and broadcast, then added to the list. saveGroup writes the order only if it
 * changed, and always ends the activity with RESULT_OK, so it must run last. The back button calls
 * it.
 */
package com.zenvetia.bcr.worldcard.interfaces.groupeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortListView;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Category editor: add categories, reorder them by dragging, and (through GroupEditorAdapter)
 * rename and delete them. Renames and deletions are saved at once; the order is saved by
 * saveGroup, which also closes the screen.
 */
public class GroupEditorFragment extends Fragment {

	/**
	 * The categories being edited, in their shown order; shared with GroupEditorAdapter.
	 */
	public static ArrayList<GroupModel> mEditableGroupList = new ArrayList<GroupModel>();

	/**
	 * Created in onCreateView; the add dialog uses it after the view exists.
	 */
	private GroupEditorAdapter mGroupEditorAdapter;
	private Activity mActivity;
	/**
	 * Set only by a drop that actually moves an item and cleared after the order is written.
	 */
	private boolean mIsOrderChanged = false;

	public static synchronized GroupEditorFragment newInstance() {
		return new GroupEditorFragment();
	}

	public GroupEditorFragment() {
	}

	/**
	 * The categories the user sees in the drawer, without "All", favourites and unverified.
	 */
	public static ArrayList<GroupModel> loadEditableGroupList(Context aContext) {
		return GroupManager.loadVisibleGroups(aContext);
	}

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);
		// Kept for dialogs, toasts, broadcasts and finishing the screen.
		mActivity = aActivity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_groupeditor, container, false);

		FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always goes through saveGroup, so a changed order is written before the
				// screen closes.
				saveGroup();
			}
		});

		FrameLayout buttonAdd = (FrameLayout) rootView.findViewById(R.id.frameLayout_AddButton);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddGroupDialog();
			}
		});

		mGroupEditorAdapter = new GroupEditorAdapter(mActivity);
		final DragSortListView listViewItemList = (DragSortListView) rootView.findViewById(R.id.listView_ItemList);
		listViewItemList.setAdapter(mGroupEditorAdapter);
		listViewItemList.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					// Remove followed by insert moves the item. Example: [A,B,C] with drop(0,2)
					// becomes [B,C] and then [B,C,A].
					GroupModel group = mEditableGroupList.remove(from);
					mEditableGroupList.add(to, group);
					mIsOrderChanged = true;
					mGroupEditorAdapter.notifyDataSetChanged();
				}
			}
		});
		listViewItemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return rootView;
	}

	/**
	 * Saves the order (after "All" and the other fixed categories, which keep their places) and
	 * closes the editor with RESULT_OK.
	 */
	public void saveGroup() {
		if (mIsOrderChanged) {
			// Builds the full order: groups with IDs 1, 2 and 3 in database order, then the edited
			// list, then every other stored group not yet placed, so no stored group is dropped
			// from the order.
			ArrayList<GroupModel> allGroups = DBManager.mGroup.queryGroups(true);
			ArrayList<GroupModel> ordered = new ArrayList<GroupModel>();
			for (GroupModel group : allGroups) {
				if (group.mID == 1 || group.mID == 2 || group.mID == 3)
					ordered.add(group);
			}
			ordered.addAll(mEditableGroupList);
			for (GroupModel group : allGroups) {
				if (!containsGroupID(ordered, group.mID))
					ordered.add(group);
			}
			DBManager.mGroup.updateGroupsOrder(ordered);
			mIsOrderChanged = false;

			Intent intent = new Intent();
			intent.setAction("com.zenvetia.update");
			// The empty array reports a change without naming any category.
			intent.putExtra("card_category", new String[]{});
			mActivity.sendBroadcast(intent);
		}
		// RESULT_OK is returned even when nothing changed.
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
	}

	private static boolean containsGroupID(ArrayList<GroupModel> aGroups, int aGroupID) {
		for (GroupModel group : aGroups) {
			if (group.mID == aGroupID)
				return true;
		}
		return false;
	}

	/**
	 * Asks for a new category name (1 to 40 characters, not used by another category) and adds it
	 * at the end.
	 */
	private void showAddGroupDialog() {
		final EditText editText = new EditText(mActivity);
		editText.setSingleLine(true);
		// The filter stops typing past 40 characters; the checks below run again on the trimmed
		// text.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setCancelable(false)
				.setMessage(R.string.Data_AddNewGroup)
				.setView(editText)
				.setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
					// These empty handlers only create the buttons; the positive one gets its real
					// handler after show().
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
					}
				})
				.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
					}
				})
				.show();

		// Replaced after show() so the dialog stays open on an invalid name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = editText.getText().toString().trim();
				if (!StringUtil.isValid(newName)) {
					Toast.makeText(mActivity, R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG).show();
					return;
				}
				if (newName.length() > 40) {
					Toast.makeText(mActivity, String.format(getString(R.string.Tip_InvalidCategoryNameLength), 40), Toast.LENGTH_LONG).show();
					return;
				}
				// Names are compared after trimming against the categories listed for the current
				// login sync setting, so names that differ only in spaces count as duplicates.
				for (GroupModel group : DBManager.mGroup.queryGroups(AppPreferenceManager.getLoginSyncValue(mActivity))) {
					if (group.mNameExt.trim().equals(newName)) {
						Toast.makeText(mActivity, R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG).show();
						return;
					}
				}
				GroupModel newGroup = new GroupModel();
				// The new ID is one more than the current highest, so it does not collide with a
				// stored group.
				newGroup.mID = DBManager.mGroup.getMaxGroupID() + 1;
				newGroup.mNameExt = newName;
				GroupManager.updateGroupName(mActivity, newGroup);
				if (DBManager.mGroup.insertGroup(newGroup)) {
					// The sync row and the list entry are added only when the database insert
					// succeeds.
					DBManager.mSync.insertGroupSync(String.valueOf(newGroup.mID), 1, 2);
					mEditableGroupList.add(newGroup);
					mGroupEditorAdapter.notifyDataSetChanged();

					Intent intent = new Intent();
					intent.setAction("com.zenvetia.update");
					intent.putExtra("card_category", new String[]{String.valueOf(newGroup.mID)});
					mActivity.sendBroadcast(intent);
				}
				// The dialog closes even if the insert failed, but only after a name passes all
				// the checks.
				dialog.dismiss();
			}
		});
	}
}
