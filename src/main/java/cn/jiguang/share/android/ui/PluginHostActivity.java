/*
 * In onCreate, picks up the static pending plug-in screen and clears it so a later start cannot
 * reuse it, then forwards create, destroy and back presses to it. A host started with nothing
 * pending finishes at once.
 */
package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.os.Bundle;

/** The Android Activity that hosts the {@link PluginActivity} last shown. */
public class PluginHostActivity extends Activity {

    static PluginActivity pending;

    private PluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = pending;
        pending = null;
        if (plugin == null) {
            finish();
            return;
        }
        plugin.activity = this;
        plugin.onCreate();
    }

    @Override
    protected void onDestroy() {
        if (plugin != null) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        plugin.onBackPress();
    }
}
