/*
 * A plain object, not an Activity, that acts as a screen. show parks it in the static
 * PluginHostActivity.pending and starts the host, which then sets activity and calls onCreate;
 * until then activity is null. A second show before the host is created replaces the first.
 */
package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** A screen of a platform plug-in, shown inside {@link PluginHostActivity}. */
public class PluginActivity {

    public Activity activity;

    public Context getContext() {
        return activity;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onBackPress() {
        activity.finish();
    }

    public void show(Context context) {
        PluginHostActivity.pending = this;
        Intent intent = new Intent(context, PluginHostActivity.class);
        if (!(context instanceof Activity)) {
            // A start from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
