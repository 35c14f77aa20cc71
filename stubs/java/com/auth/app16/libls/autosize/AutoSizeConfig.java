// Stand-in for AndroidAutoSize's AutoSizeConfig: the screen and design sizes density adaptation uses.
package com.auth.app16.libls.autosize;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeConfig {
    private static final AutoSizeConfig sInstance = new AutoSizeConfig();
    private final UnitsManager mUnitsManager = new UnitsManager();
    private int mScreenWidth, mScreenHeight, mDesignWidthInDp, mDesignHeightInDp;
    private boolean mBaseOnWidth = true, mExcludeFontScale;
    private boolean mVertical = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    private DefaultAutoAdaptStrategy mStrategy;
    private onAdaptListener mListener;

    public static AutoSizeConfig getInstance() { return sInstance; }

    // Fragments are not adapted by this stand-in.
    public AutoSizeConfig setCustomFragment(boolean custom) { return this; }
    public AutoSizeConfig setAutoAdaptStrategy(DefaultAutoAdaptStrategy strategy) { mStrategy = strategy; return this; }
    public AutoSizeConfig setExcludeFontScale(boolean exclude) { mExcludeFontScale = exclude; return this; }
    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) { mBaseOnWidth = baseOnWidth; return this; }
    /**
     * These setters accept zero or negative sizes: the screen getters then fall back to the
     * device's sides, and a zero design size stops adaptation. AndroidAutoSize's setters reject
     * any value that is not above zero with an exception.
     */
    public AutoSizeConfig setScreenWidth(int width) { mScreenWidth = width; return this; }
    public AutoSizeConfig setScreenHeight(int height) { mScreenHeight = height; return this; }
    public AutoSizeConfig setDesignWidthInDp(int width) { mDesignWidthInDp = width; return this; }
    public AutoSizeConfig setDesignHeightInDp(int height) { mDesignHeightInDp = height; return this; }
    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) { mListener = listener; return this; }
    public void setVertical(boolean vertical) { mVertical = vertical; }
    // Sizes are read afresh on every adaptation, so there is no cached state to reset.
    public void restart() { }

    public UnitsManager getUnitsManager() { return mUnitsManager; }

    public int getScreenWidth() { return side(true); }
    public int getScreenHeight() { return side(false); }

    // An unset size is the device's; then in portrait the shorter side is the width.
    private int side(boolean width) {
        int set = width ? mScreenWidth : mScreenHeight;
        if (set > 0) return set;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        return (mVertical == (w > h)) == width ? h : w;
    }

    int getDesignWidthInDp() { return mDesignWidthInDp; }
    int getDesignHeightInDp() { return mDesignHeightInDp; }
    boolean isBaseOnWidth() { return mBaseOnWidth; }
    boolean isExcludeFontScale() { return mExcludeFontScale; }
    DefaultAutoAdaptStrategy getStrategy() { return mStrategy; }
    onAdaptListener getListener() { return mListener; }
}
