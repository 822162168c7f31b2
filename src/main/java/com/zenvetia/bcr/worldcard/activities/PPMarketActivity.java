/*
 * Collects a store order on a form, shows a live price from the count field, and submits the order
 * off the UI thread. onCreate wires the views: count edits refresh the total, the checkbox
 * switches the business fields on and off, and the send button runs sendOrder. sendOrder validates
 * the input, builds a PPMarketOrder from the widgets, and hands it to an AsyncTask. That task runs
 * the server check, encodes the order and posts it while a progress dialog that cannot be
 * cancelled covers the screen.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.superstore.PPMarketOrder;
import com.zenvetia.bcr.worldcard.superstore.SuperStoreUtility;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

/**
 * Store order form (from the promotion page): customer name and mobile, count, optional business
 * number and title, store number and memo. The order is encoded by SuperStoreUtility and posted
 * after the server check answers; the screen closes only when the server accepts it.
 */
public class PPMarketActivity extends Activity {

    private EditText mEditTextName;
    private EditText mEditTextPhone;
    private EditText mEditTextCount;
    private TextView mTextViewTotalPrice;
    private CheckBox mCheckBoxNeedBusinessNumber;
    private EditText mEditTextBusinessNumber;
    private EditText mEditTextBusinessTitle;
    private EditText mEditTextStoreNumber;
    private EditText mEditTextNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppmarket);

        findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditTextName = (EditText) findViewById(R.id.editText_CustomerName);
        mEditTextPhone = (EditText) findViewById(R.id.editText_CustomerPhone);
        mEditTextCount = (EditText) findViewById(R.id.editText_ProductCount);
        mTextViewTotalPrice = (TextView) findViewById(R.id.textView_TotalPrice);
        mCheckBoxNeedBusinessNumber = (CheckBox) findViewById(R.id.checkBox_NeedBusinessNumber);
        mEditTextBusinessNumber = (EditText) findViewById(R.id.editText_BusinessNumber);
        mEditTextBusinessTitle = (EditText) findViewById(R.id.editText_BusinessTitle);
        mEditTextStoreNumber = (EditText) findViewById(R.id.editText_FamilyStoreNumber);
        mEditTextNote = (EditText) findViewById(R.id.editText_Note);

        mEditTextCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalPrice();
            }
        });
        mCheckBoxNeedBusinessNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
                mEditTextBusinessNumber.setEnabled(aIsChecked);
                mEditTextBusinessTitle.setEnabled(aIsChecked);
            }
        });
        // The change listener runs only when the box is toggled, so the business fields get their
        // starting state here: disabled until a check event enables them.
        mEditTextBusinessNumber.setEnabled(false);
        mEditTextBusinessTitle.setEnabled(false);
        // Called once so the total shows before any typing; an empty count field gives NT$ 0.
        updateTotalPrice();

        findViewById(R.id.button_Send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SuperStoreUtility.unbindDrawables(findViewById(R.id.linearLayout_PPMarketRoot));
        super.onDestroy();
    }

    /**
     * Blank text, or text that StringUtil.isInteger rejects, counts as 0, so callers never see a
     * parse failure for it; " 3 " is trimmed and gives 3.
     */
    private int getCount() {
        String text = mEditTextCount.getText().toString().trim();
        return StringUtil.isInteger(text) ? Integer.parseInt(text) : 0;
    }

    /**
     * Runs on every edit of the count field: with 3 in the field it shows "NT$ " followed by 3 ×
     * PPMarketOrder.PRICE.
     */
    private void updateTotalPrice() {
        mTextViewTotalPrice.setText("NT$ " + (PPMarketOrder.PRICE * getCount()));
    }

    /**
     * Checks run in the order name, phone, count, network and stop at the first failure; a count
     * below 1 only moves focus to the field and shows no message.
     */
    private void sendOrder() {
        String name = mEditTextName.getText().toString().trim();
        String phone = mEditTextPhone.getText().toString().trim();
        if (!StringUtil.isValid(name)) {
            Toast.makeText(this, R.string.Tip_NoName, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.isValid(phone)) {
            Toast.makeText(this, R.string.Tip_NoPhone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCount() < 1) {
            mEditTextCount.requestFocus();
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            Toast.makeText(this, R.string.Net_network_error_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        // The order is built from the widgets here on the UI thread, before the task starts, so
        // the background work reads only the finished order object.
        PPMarketOrder.Builder builder = new PPMarketOrder.Builder();
        builder.setProductName(getString(R.string.Com_AppName_WorldCardMobile));
        builder.setProductCount(getCount());
        builder.setCustomerName(name);
        builder.setCustomerPhone(phone);
        builder.setIsNeedBusinessNumber(mCheckBoxNeedBusinessNumber.isChecked());
        // Business number and title are sent only while the box is checked; text left in the
        // disabled fields is dropped.
        if (mCheckBoxNeedBusinessNumber.isChecked()) {
            builder.setBusinessNumber(mEditTextBusinessNumber.getText().toString().trim());
            builder.setBusinessName(mEditTextBusinessTitle.getText().toString().trim());
        }
        builder.setFamilyStoreNumber(mEditTextStoreNumber.getText().toString().trim());
        // The note is not trimmed, unlike the other fields, so its spaces and line breaks go as
        // typed.
        builder.setNote(mEditTextNote.getText().toString());
        // Info is the package name and the build time joined by one space.
        builder.setInfo(getPackageName() + " " + SuperStoreUtility.getBuildTime(this));
        // Final so the anonymous task below can read it.
        final PPMarketOrder order = builder.create();

        // onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread.
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = new ProgressDialog(PPMarketActivity.this);
                mProgressDialog.setMessage(getString(R.string.Tip_PleaseWait));
                // Not cancellable, so Back cannot dismiss it and the form stays blocked until the
                // result arrives.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... aParams) {
                // The server check must succeed before anything is encoded; if it fails, the task
                // returns false and nothing is sent.
                if (!SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Check, null))
                    return false;
                // A null encoding counts as a failure and skips the send command.
                byte[] data = SuperStoreUtility.getEncodeData(order);
                return data != null && SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Send_Data, data);
            }

            @Override
            protected void onPostExecute(Boolean aIsSent) {
                // The dialog is closed on both outcomes before the result is shown.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if (aIsSent) {
                    Toast.makeText(PPMarketActivity.this, getString(R.string.Menu_active_code_button_send)
                            + ": " + getString(android.R.string.ok), Toast.LENGTH_LONG).show();
                    // The screen closes only on success.
                    finish();
                } else {
                    // Every failure (failed check, null encoding or failed send) shows the same
                    // network message and leaves the form filled in, so the user can press send
                    // again.
                    Toast.makeText(PPMarketActivity.this, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
