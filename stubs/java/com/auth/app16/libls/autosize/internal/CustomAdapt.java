// Stand-in for AndroidAutoSize's CustomAdapt: an activity giving its own design size.
package com.auth.app16.libls.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();
    float getSizeInDp();
}
