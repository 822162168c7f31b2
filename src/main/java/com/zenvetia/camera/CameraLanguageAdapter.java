package com.zenvetia.camera;

import android.content.Context;

import com.zenvetia.imageprocess.LanguageAdapter;

import java.util.ArrayList;

/**
 * The recognition-language list of the camera: the image-process list (string resource ids).
 */
public class CameraLanguageAdapter extends LanguageAdapter {

    public CameraLanguageAdapter(Context aContext, ArrayList<Integer> aLanguage) {
        super(aContext, aLanguage);
    }
}
