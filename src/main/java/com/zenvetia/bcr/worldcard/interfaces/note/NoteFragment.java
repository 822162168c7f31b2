package com.zenvetia.bcr.worldcard.interfaces.note;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.TimeZone;

/**
 * Defines the Note page class.
 *
 */
public class NoteFragment extends Fragment {
	
	/** The activity which binds to this fragment.*/
	private Activity mActivity;
	/** The text field for displaying and editing note.*/
	private EditText mEditText;
	/** The save button.*/
	private FrameLayout mButtonSave;
	/** The ID of the corresponding card.*/
	private String mCardID;
	
	/**
	 * Creates a NoteFragment instance.
	 * 
	 * @param cardID	The ID of the corresponding card.
	 * 
	 * @return The created NoteFragment instance.
	 */
	public synchronized static NoteFragment newInstance(String cardID) {
		// Creates a new NoteFragment instance.
		NoteFragment noteFragment = new NoteFragment();
		// The card ID is kept in this field and in the fragment arguments.
		noteFragment.mCardID = cardID;
		Bundle arguments = new Bundle();
		arguments.putString("cardID", cardID);
		noteFragment.setArguments(arguments);
		
		return noteFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Pass the activity to onAttach() method.
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.fragment_note, container, false);
		
		/*
		 * Initializes the text field.
		 */
		mEditText = (EditText) currentView.findViewById(R.id.editText_Note);
		// Every change, including each setText() below, is mirrored into the activity's
		// mContentEditing. That keeps the activity copy equal to what is on screen.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			// Called when text is changing.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((NoteActivity) getActivity()).mContentEditing = s.toString();
			}
			
			// Called when text is to be changed.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Called when text is already changed.
			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		
		/*
		 * Initializes the button which is used to back to parent page.
		 */
		FrameLayout buttonBack = (FrameLayout) currentView.findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((NoteActivity) getActivity()).finishChecking();
			}
			
		});
		
		/*
		 * Initializes the button which is used to insert the current date into the text.
		 */
		FrameLayout buttonDate = (FrameLayout) currentView.findViewById(R.id.frameLayout_DateButton);
		buttonDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Gets the current date for the default timezone.
				StringBuilder currentTime = new StringBuilder();
				// A newline comes before the date, so each inserted date starts a new line, for
				// example "\n2024/05/01". The quoted slashes are literal characters.
				currentTime.append("\n").append(DateTimeUtil.getCurrentDate("yyyy'/'MM'/'dd", TimeZone.getDefault()));
				String clockString = currentTime.toString();
				
				// Gets the cursor position.
				int currentPosition = mEditText.getSelectionStart();
				
				// Inserts the date string into the cursor position.
				((NoteActivity) getActivity()).mContentEditing = 
						new StringBuilder(((NoteActivity) getActivity()).mContentEditing)
								.insert(currentPosition, clockString)
								.toString();
				
				// Refreshes the text.
				mEditText.setText(((NoteActivity) getActivity()).mContentEditing);
				// Moves the cursor to just after the inserted text. With the cursor at 10 and an
				// 11-character insert, it ends at 21.
				mEditText.setSelection(currentPosition + clockString.length());
			}
			
		});
		
		/*
		 * Initializes the button which is used to request the save operation to parent page.
		 */
		mButtonSave = (FrameLayout) currentView.findViewById(R.id.frameLayout_SaveButton);
		mButtonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((NoteActivity) getActivity()).finishSaving();
			}
			
		});
		
		return currentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mCardID == null && getArguments() != null) {
			mCardID = getArguments().getString("cardID");
		}
		
		// Initializes the content if it must be queried from database.
		if (((NoteActivity) mActivity).mEditMode == NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY) {
			((NoteActivity) mActivity).mContentEditing = 
					DBManager.mCard.queryCardNote(mCardID);
			// A stored non-empty note gets a line separator in front of it, so the text field
			// opens with an empty first line.
			if (StringUtil.isValid(((NoteActivity) mActivity).mContentEditing)) {
				((NoteActivity) mActivity).mContentEditing = 
						System.getProperty("line.separator") + ((NoteActivity) mActivity).mContentEditing;
			}
			((NoteActivity) mActivity).mContentSaved = ((NoteActivity) mActivity).mContentEditing;
		}
		
		// Sets the text field.
		mEditText.setText(((NoteActivity) mActivity).mContentEditing);
				
		// Controls the visibility of the save button.
		if (((NoteActivity) mActivity).mEditMode == NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY) {
			// If the note is queried from database, the save button is visible and occupies its space.
			mButtonSave.setVisibility(View.VISIBLE);
			// The save button is given back its full toolbar width in database mode.
			mButtonSave.getLayoutParams().width = (int) (getResources().getDimension(R.dimen.width_toolbar_button_area));
		} else {
			// If the note is from other pages, the save button is invisible and shrunk.
			mButtonSave.setVisibility(View.INVISIBLE);
			// The width is cut to 1 pixel on top of INVISIBLE, because an invisible view still
			// takes its layout space.
			mButtonSave.getLayoutParams().width = 1;
		}
	}
	
}
