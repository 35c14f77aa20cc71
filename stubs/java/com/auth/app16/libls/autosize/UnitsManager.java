// Stand-in for AndroidAutoSize's UnitsManager: which units (dp, sp) adaptation rescales.
package com.auth.app16.libls.autosize;

public class UnitsManager {
    private boolean mSupportDP = true, mSupportSP = true;

    public UnitsManager setSupportDP(boolean support) { mSupportDP = support; return this; }
    public UnitsManager setSupportSP(boolean support) { mSupportSP = support; return this; }
    boolean isSupportDP() { return mSupportDP; }
    boolean isSupportSP() { return mSupportSP; }
}
