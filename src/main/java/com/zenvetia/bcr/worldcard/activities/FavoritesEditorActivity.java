/*
 * Hosts a FavoritesEditorFragment in its frame and closes on back with RESULT_OK, so a caller
 * always sees OK when the user leaves by back. The fragment is replaced on every creation,
 * including after a rotation.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.favoriteseditor.FavoritesEditorFragment;

public class FavoritesEditorActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoriteseditor);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout_FavoritesEditorFragment, FavoritesEditorFragment.newInstance());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {

            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
