/*
 * Static helpers, all overloads of the name m told apart only by their parameter types, that each
 * build one Android platform object or forward one call to the given receiver and return its
 * result unchanged.
 */
package com.alipay.sdk.m.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.session.MediaSessionManager;
import android.view.WindowManager;

import com.auth.app16.libls.shape.drawable.ShapeDrawable;
import com.blankj.utilcode.util.UtilsTransActivity;

public final class b$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    /**
     * Changes the passed params object in place and returns nothing, so the caller keeps working
     * with its own instance.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int value) {
        layoutParams.layoutInDisplayCutoutMode = value;
    }

    /**
     * The permission request and the rationale check both go through the given activity, so the
     * result arrives in that activity's own permission callback, matched by requestCode.
     */
    public static void m(UtilsTransActivity utilsTransActivity, String[] permissions, int requestCode) {
        utilsTransActivity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns whatever the drawable reports from setLayoutDirection, which under the platform
     * contract tells whether the direction change altered its appearance.
     */
    public static boolean m(ShapeDrawable shapeDrawable, int layoutDirection) {
        return shapeDrawable.setLayoutDirection(layoutDirection);
    }

    public static boolean m(UtilsTransActivity utilsTransActivity, String permission) {
        return utilsTransActivity.shouldShowRequestPermissionRationale(permission);
    }
}
