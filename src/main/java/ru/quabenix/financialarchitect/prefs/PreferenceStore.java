/*
 * Wraps the app's default SharedPreferences in one shared instance with a single Editor that every
 * write goes through. The put*2 methods and removeKey queue changes on that editor and skip a
 * write when nothing is pending and the stored value already matches. commit applies the whole
 * batch and drops the editor, so the next write starts a new one. Nothing queued reaches storage
 * until some caller calls commit.
 */
package ru.quabenix.financialarchitect.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.Set;

public class PreferenceStore {
    private static WeakReference<PreferenceStore> instance;
    private final SharedPreferences preferences;
    /**
     * Non-null only while a batch of edits is pending, and shared by every caller of the instance.
     */
    private SharedPreferences.Editor editor = null;

    private PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates the editor on the first queued change and reuses it until commit clears it.
     */
    private synchronized SharedPreferences.Editor getEditor() {
        if (!hasPendingEdit())
            editor = preferences.edit();
        return editor;
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance != null && instance.get() != null) {
            return instance.get();
        } else {
            if (context instanceof Activity) {
                // use application context
                context = context.getApplicationContext();
            }
            PreferenceStore inst = new PreferenceStore(context);
            instance = new WeakReference<>(inst);
            return inst;
        }
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public Set<String> getStringSet(String key) {
        return preferences.getStringSet(key, null);
    }

    public boolean hasPendingEdit() {
        return editor != null;
    }

    public PreferenceStore removeKey(String key) {
        // Skips making an editor for a key that is not stored, unless a pending edit might have
        // added it.
        if (contains(key) || hasPendingEdit()) {
            getEditor().remove(key);
        }
        return this;
    }

    public synchronized PreferenceStore commit() {
        if (hasPendingEdit()) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // reads through this class see the change immediately.
            editor.apply();
            editor = null;
        }
        return this;
    }

    public PreferenceStore putBoolean2(String key, Boolean value) {
        if (value == null) {
            return delete(key);
        }
        // Skips the write when no edit is pending and the stored value already equals the new one.
        // The new value also serves as the default, but contains() has already ruled out a missing
        // key.
        if (hasPendingEdit() || !contains(key) || !value.equals(getBoolean(key, value))) {
            getEditor().putBoolean(key, value);
        }
        return this;
    }

    public PreferenceStore putInt2(String key, Integer value) {
        if (value == null) {
            return delete(key);
        }
        // While an edit is pending, the stored value may already be overridden, so the write
        // always goes in. With 3 stored, putInt2(k, 5) followed by putInt2(k, 3) must queue the 3
        // to undo the 5.
        if (hasPendingEdit() || !contains(key) || !value.equals(getInt(key, value))) {
            getEditor().putInt(key, value);
        }
        return this;
    }

    public PreferenceStore putLong2(String key, Long value) {
        if (value == null) {
            return delete(key);
        }
        if (hasPendingEdit() || !contains(key) || !value.equals(getLong(key, value))) {
            getEditor().putLong(key, value);
        }
        return this;
    }

    public PreferenceStore delete(String key) {
        removeKey(key);
        return this;
    }

    public PreferenceStore putString2(String key, String value) {
        if (value == null) {
            return delete(key);
        }
        if (hasPendingEdit() || !contains(key) || !value.equals(getString(key, value))) {
            getEditor().putString(key, value);
        }
        return this;
    }

    public PreferenceStore putStringSet2(String key, Set<String> value) {
        if (value == null) {
            return delete(key);
        }
        // Sets are always written, with no comparison against the stored set.
        getEditor().putStringSet(key, value);
        return this;
    }
}
