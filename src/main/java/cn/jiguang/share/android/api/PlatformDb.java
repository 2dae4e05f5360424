/*
 * Wraps one SharedPreferences and one Editor made at construction, so every put collects in that
 * editor and reaches the file, and get, only after commit.
 */
package cn.jiguang.share.android.api;

import android.content.SharedPreferences;

/** A platform's store of the signed-in user (token, uid, name): put, then commit. */
public class PlatformDb {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    PlatformDb(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public String get(String key) {
        // Null for a key that was never committed.
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public String getUserName() {
        return get("screen_name");
    }

    public void putUserName(String name) {
        put("screen_name", name);
    }

    public void commit() {
        // Writes synchronously on the calling thread.
        editor.commit();
    }
}
