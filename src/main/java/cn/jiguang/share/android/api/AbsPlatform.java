/*
 * Base of a platform: holds the context and a PlatformDb over the private SharedPreferences file
 * named after the platform, so each name gets its own store.
 */
package cn.jiguang.share.android.api;

import android.content.Context;

public abstract class AbsPlatform {

    protected final Context context;
    private final PlatformDb db;

    protected AbsPlatform(Context context, String name) {
        this.context = context;
        this.db = new PlatformDb(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public PlatformDb getDb() {
        return db;
    }
}
