package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Camera preferences in two files: the global one (the app's default preferences: the chosen
 * camera, the preferences version) and a local one per camera id for everything else. Reads of a
 * local key fall back to the global file while the local one lacks it.
 */
public class ComboPreferences implements SharedPreferences {
    private SharedPreferences mPrefGlobal;
    private SharedPreferences mPrefLocal;

    public ComboPreferences(Context aContext) {
        mPrefGlobal = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    private static boolean isGlobal(String aKey) {
        return CameraSettings.KEY_CAMERA_ID.equals(aKey) || CameraSettings.KEY_VERSION.equals(aKey);
    }

    public void setLocalId(Context aContext, int aCameraId) {
        mPrefLocal = aContext.getSharedPreferences(aContext.getPackageName() + "_preferences_" + aCameraId,
                Context.MODE_PRIVATE);
    }

    public SharedPreferences getGlobal() {
        return mPrefGlobal;
    }

    public SharedPreferences getLocal() {
        return mPrefLocal;
    }

    private SharedPreferences readFrom(String aKey) {
        if (isGlobal(aKey) || mPrefLocal == null || !mPrefLocal.contains(aKey)) {
            return mPrefGlobal;
        }
        return mPrefLocal;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>(mPrefGlobal.getAll());
        if (mPrefLocal != null) {
            all.putAll(mPrefLocal.getAll());
        }
        return all;
    }

    @Override
    public String getString(String aKey, String aDefValue) {
        return readFrom(aKey).getString(aKey, aDefValue);
    }

    @Override
    public Set<String> getStringSet(String aKey, Set<String> aDefValues) {
        return readFrom(aKey).getStringSet(aKey, aDefValues);
    }

    @Override
    public int getInt(String aKey, int aDefValue) {
        return readFrom(aKey).getInt(aKey, aDefValue);
    }

    @Override
    public long getLong(String aKey, long aDefValue) {
        return readFrom(aKey).getLong(aKey, aDefValue);
    }

    @Override
    public float getFloat(String aKey, float aDefValue) {
        return readFrom(aKey).getFloat(aKey, aDefValue);
    }

    @Override
    public boolean getBoolean(String aKey, boolean aDefValue) {
        return readFrom(aKey).getBoolean(aKey, aDefValue);
    }

    @Override
    public boolean contains(String aKey) {
        return (mPrefLocal != null && mPrefLocal.contains(aKey)) || mPrefGlobal.contains(aKey);
    }

    @Override
    public Editor edit() {
        return new MyEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener aListener) {
        mPrefGlobal.registerOnSharedPreferenceChangeListener(aListener);
        if (mPrefLocal != null) {
            mPrefLocal.registerOnSharedPreferenceChangeListener(aListener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener aListener) {
        mPrefGlobal.unregisterOnSharedPreferenceChangeListener(aListener);
        if (mPrefLocal != null) {
            mPrefLocal.unregisterOnSharedPreferenceChangeListener(aListener);
        }
    }

    /**
     * Writes each key to the file it belongs to (local keys go global while no local id is set).
     */
    private class MyEditor implements Editor {
        private Editor mEditorGlobal;
        private Editor mEditorLocal;

        MyEditor() {
            mEditorGlobal = mPrefGlobal.edit();
            mEditorLocal = (mPrefLocal != null) ? mPrefLocal.edit() : null;
        }

        private Editor to(String aKey) {
            return (isGlobal(aKey) || mEditorLocal == null) ? mEditorGlobal : mEditorLocal;
        }

        @Override
        public Editor putString(String aKey, String aValue) {
            to(aKey).putString(aKey, aValue);
            return this;
        }

        @Override
        public Editor putStringSet(String aKey, Set<String> aValues) {
            to(aKey).putStringSet(aKey, aValues);
            return this;
        }

        @Override
        public Editor putInt(String aKey, int aValue) {
            to(aKey).putInt(aKey, aValue);
            return this;
        }

        @Override
        public Editor putLong(String aKey, long aValue) {
            to(aKey).putLong(aKey, aValue);
            return this;
        }

        @Override
        public Editor putFloat(String aKey, float aValue) {
            to(aKey).putFloat(aKey, aValue);
            return this;
        }

        @Override
        public Editor putBoolean(String aKey, boolean aValue) {
            to(aKey).putBoolean(aKey, aValue);
            return this;
        }

        @Override
        public Editor remove(String aKey) {
            to(aKey).remove(aKey);
            return this;
        }

        @Override
        public Editor clear() {
            mEditorGlobal.clear();
            if (mEditorLocal != null) {
                mEditorLocal.clear();
            }
            return this;
        }

        @Override
        public boolean commit() {
            boolean result = mEditorGlobal.commit();
            if (mEditorLocal != null) {
                result = mEditorLocal.commit() && result;
            }
            return result;
        }

        @Override
        public void apply() {
            mEditorGlobal.apply();
            if (mEditorLocal != null) {
                mEditorLocal.apply();
            }
        }
    }
}
