// Stand-in for AndroidAutoSize's AutoSize: hooks adaptation into activity creation and config changes.
package com.auth.app16.libls.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public final class AutoSize {
    private static boolean sInit;

    // One process here, so this is the plain init.
    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        if (sInit) return;
        // AndroidAutoSize's init reads the design width and height from manifest meta-data; this
        // stub reads nothing. Until the setters supply a design size, adaptation returns without
        // any change.
        sInit = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                DefaultAutoAdaptStrategy strategy = AutoSizeConfig.getInstance().getStrategy();
                if (strategy != null) strategy.applyAdapt(activity, activity);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override public void onConfigurationChanged(Configuration newConfig) {
                onAdaptListener listener = AutoSizeConfig.getInstance().getListener();
                if (listener != null) listener.onConfigurationChanged(newConfig);
            }
            @Override public void onLowMemory() { }
        });
    }
}
