// Stand-in for xUtils3's Callback: the image loader's result callbacks.
package com.auth.app16.libls.xutils.common;

/**
 * This stub declares only CommonCallback and CancelledException; xUtils3's Callback also holds
 * Cancelable, ProgressCallback, CacheCallback and other callback kinds.
 */
public interface Callback {
    interface CommonCallback<ResultType> {
        void onSuccess(ResultType result);
        void onError(Throwable ex, boolean isOnCallback);
        void onCancelled(CancelledException cex);
        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) { super(detailMessage); }
    }
}
