/*
 * Contract for a platform plugin: identity and version strings, setup through pluginInit, and
 * teardown. It also has hooks that receive activity lifecycle changes, activity results and new
 * intents, and each hook returns a boolean outcome.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 平台插件，由MOPlatform按類名加載
 */
public interface MOPlugin {
    String pluginId();

    String pluginName();

    String pluginVersion();

    String pluginInVersion();

    boolean pluginInit(Context context);

    void pluginDestory();

    void pluginOnDestroy(Context context);

    boolean pluginActived(Context context);

    boolean pluginInactived(Context context);

    boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean pluginNewIntent(Activity activity, Intent intent);
}
