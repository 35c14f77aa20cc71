// Stand-in for the host's com.nirvana.android.ActivityManager: holds the game's activity.
package com.nirvana.android;

import android.app.Activity;

public class ActivityManager {
    private static Activity sActivity;

    public static Activity getActivity() { return sActivity; }

    public static void setActivity(Activity activity) { sActivity = activity; }
}
