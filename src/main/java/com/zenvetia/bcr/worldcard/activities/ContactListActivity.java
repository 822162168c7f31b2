/*
 * Shows the contacts of one account for import, hosting a ContactListFragment in
 * linearLayout_container and driving it through that fragment's public handler. The select and
 * import buttons each post a message to it, while this activity's own handler takes selection
 * counts and updates the title and check-all icon. The account name and category arrive as intent
 * extras and are passed on as fragment arguments. Back cancels, and an OK from a child activity
 * closes the screen.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.exchange.ContactListFragment;

public class ContactListActivity extends FragmentActivity {
    /**
     * Message code that mHandler acts on; every other code only reaches the base Handler.
     */
    public final static int WHAT_SELECT_NUMBER = 3001;
    private TextView mTitle;



    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        setContentView(R.layout.import_phone_contact_list);

        FrameLayout backButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                ContactListActivity.this.finish();
            }
        });

        mTitle = (TextView) findViewById(R.id.textView_Title);

        // The title starts at zero selected; later counts come only through WHAT_SELECT_NUMBER.
        mTitle.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection), 0));

        FrameLayout selectButton = (FrameLayout) findViewById(R.id.frameLayout_SelectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View aView) {

                // The fragment is looked up by container id on each click, so the instance the
                // manager holds now gets the message; a null lookup makes the click do nothing.
                ContactListFragment fragment = (ContactListFragment) getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);
                if (fragment != null) {
                    // Ask the list fragment to toggle select-all
                    Message m = new Message();
                    m.what = ContactListFragment.WHAT_SELECT_STATUS;
                    m.arg1 = ContactListFragment.ARG1_CHECK;
                    fragment.mHandler.sendMessage(m);
                }

            }
        });

        FrameLayout importButton = (FrameLayout) findViewById(R.id.frameLayout_ImportButton);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View aView) {

                ContactListFragment fragment = (ContactListFragment) getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);

                if (fragment != null) {
                    // Ask the list fragment to import the selected contacts
                    Message m = new Message();
                    m.what = ContactListFragment.WHAT_IMPORT_STATUS;
                    fragment.mHandler.sendMessage(m);
                    // sendMessage only queues the message, so RESULT_OK is set before the fragment
                    // has handled the import, and the activity stays open.
                    setResult(RESULT_OK);
                }
            }
        });

        // getExtras() must be non-null, so the activity has to be started with extras or this line
        // throws a NullPointerException; either string is null when its key is absent.
        String accountName = this.getIntent().getExtras().getString(ImportContactMain.ACCOUNT_NAME);
        String accountCategory = this.getIntent().getExtras().getString(ImportContactMain.ACCOUNT_CATEGORY);

        ContactListFragment contact = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ImportContactMain.ACCOUNT_NAME, accountName);
        bundle.putString(ImportContactMain.ACCOUNT_CATEGORY, accountCategory);

        contact.setArguments(bundle);

        // This runs on every creation, so after a recreation a new fragment built from the same
        // extras replaces the one the manager restored.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.linearLayout_container, contact);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SELECT_NUMBER:
                    mTitle.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection), msg.arg1));
                    ImageView selectIconImg = (ImageView) findViewById(R.id.frameLayout_SelectImage);

                    // arg1: selected count, arg2: total count
                    if (msg.arg1 == msg.arg2) {
                        // Equal counts mean everything is selected, so the button offers
                        // uncheck-all: 5 of 5 shows uncheck-all, 3 of 5 shows check-all, and 0 of
                        // 0 also shows uncheck-all.
                        selectIconImg.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);

                    } else {
                        selectIconImg.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        super.onActivityResult(aRequestCode, aResultCode, aIntent);
        // Any OK from a started child closes this list too; the request code is not checked.
        if (aResultCode == RESULT_OK) {
            finish();
        }
    }
}
