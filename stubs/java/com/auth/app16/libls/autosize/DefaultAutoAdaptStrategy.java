// Stand-in for AndroidAutoSize's DefaultAutoAdaptStrategy: adapts an activity as it is created.
package com.auth.app16.libls.autosize;

import android.app.Activity;

import com.auth.app16.libls.autosize.internal.CustomAdapt;

public class DefaultAutoAdaptStrategy {
    public void applyAdapt(Object target, Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        // AndroidAutoSize skips targets that implement CancelAdapt; this stub adapts them anyway.
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            AutoSizeCompat.autoConvertDensity(activity.getResources(), custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
        }
        if (listener != null) listener.onAdaptAfter(target, activity);
    }
}
