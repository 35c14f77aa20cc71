// Stand-in for AndroidAutoSize's onAdaptListener (this copy adds onConfigurationChanged).
package com.auth.app16.libls.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);
    void onAdaptAfter(Object target, Activity activity);
    void onConfigurationChanged(Configuration newConfig);
}
