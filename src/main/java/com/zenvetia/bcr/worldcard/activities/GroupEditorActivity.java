/*
 * Hosts a GroupEditorFragment and keeps a reference to it so that back can ask it to save. With
 * the fragment present, back only calls saveGroup and this activity neither sets a result nor
 * finishes; without it, back returns RESULT_OK and closes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.groupeditor.GroupEditorFragment;

public class GroupEditorActivity extends FragmentActivity
{
    private GroupEditorFragment mGroupEditorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupeditor);

        // The reference always points at the fragment made by this onCreate, since the new one
        // replaces any restored instance.
        mGroupEditorFragment = GroupEditorFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout_GroupEditorFragment, mGroupEditorFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {

            case KeyEvent.KEYCODE_BACK:
                if (mGroupEditorFragment != null)
                    mGroupEditorFragment.saveGroup();
                else
                {
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
