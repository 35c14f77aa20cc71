// Stand-in for AndroidAutoSize's AutoSizeCompat: rewrites a Resources' display density.
package com.auth.app16.libls.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    // Uses the configured design width (or height) in dp.
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig c = AutoSizeConfig.getInstance();
        autoConvertDensity(resources, c.isBaseOnWidth() ? c.getDesignWidthInDp() : c.getDesignHeightInDp(), c.isBaseOnWidth());
    }

    // Density = screen side in px / design side in dp; sp follows unless font scale is excluded.
    static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig c = AutoSizeConfig.getInstance();
        if (sizeInDp <= 0) return;
        DisplayMetrics sys = Resources.getSystem().getDisplayMetrics(), dm = resources.getDisplayMetrics();
        float density = (isBaseOnWidth ? c.getScreenWidth() : c.getScreenHeight()) / sizeInDp;
        if (c.getUnitsManager().isSupportDP()) {
            dm.density = density;
            dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        // Only this Resources object's metrics change here. AndroidAutoSize also rewrites the
        // application's resources, and sets xdpi when pt, in or mm subunits are enabled.
        if (c.getUnitsManager().isSupportSP()) {
            dm.scaledDensity = c.isExcludeFontScale() ? density : density * sys.scaledDensity / sys.density;
        }
    }
}
