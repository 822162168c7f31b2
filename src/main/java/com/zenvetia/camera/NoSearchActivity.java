package com.zenvetia.camera;

import android.app.Activity;

/**
 * Base activity of the camera screens: the search key opens no search.
 */
public class NoSearchActivity extends Activity {

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
