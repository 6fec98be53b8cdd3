/*
 * Thin wrapper over one named, private SharedPreferences file. Each putValue overload writes a
 * single key with apply(), and each getValue overload reads a key, returning the given default
 * when the key is absent. The file is looked up through the Context on every call, so the only
 * state kept is the context and the file name.
 */
package com.seltarix.sound.zsix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {

    private final Context mContext;
    private final String mName;

    public SharedPreferencesUtils(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public void putValue(String key, String obj) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards already sees the new value.
        getEditor().putString(key, obj).apply();
    }

    public String getValue(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public void putValue(String key, int obj) {
        getEditor().putInt(key, obj).apply();
    }

    /**
     * The overload is chosen by the type of the default: getValue(key, 0) reads an int and
     * getValue(key, 0L) a long; reading a key that was stored as another type throws
     * ClassCastException.
     */
    public int getValue(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public void putValue(String key, boolean obj) {
        getEditor().putBoolean(key, obj).apply();
    }

    public boolean getValue(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void putValue(String key, float obj) {
        getEditor().putFloat(key, obj).apply();
    }

    public float getValue(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    public long getValue(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public void putValue(String key, long obj) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, obj);
        editor.apply();
    }

    public void putValue(String key, Set<String> obj) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(key, obj);
        editor.apply();
    }

    public Set<String> getValue(String key, Set<String> obj) {
        return getSharedPreferences().getStringSet(key, obj);
    }

    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    /**
     * Removes every key in this named file, including keys written by other users of the same
     * name.
     */
    public void clear() {
        getEditor().clear().apply();
    }

    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }

    private SharedPreferences getSharedPreferences() {
        // Context.getSharedPreferences returns the same cached instance for a given name within a
        // process, so looking it up on every call does not reload the file.
        return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
