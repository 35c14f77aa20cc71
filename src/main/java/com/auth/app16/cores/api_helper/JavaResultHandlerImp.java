/*
 * Lets Java code pass a callback to postString: a subclass overrides onResultRaw and failure, and
 * invoke routes each result to one of them. A cancelled result, which has no error, reaches
 * neither.
 */
package com.auth.app16.cores.api_helper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Java-side callback for postString: success hands over the raw data, failure the error. */
public class JavaResultHandlerImp<T> implements Function1<HttpResult<T>, Unit> {
    public void onResultRaw(String value) {
    }

    public void failure(Error error) {
    }

    @Override
    public Unit invoke(HttpResult<T> result) {
        if (result.isSuccess()) {
            onResultRaw(result.getRaw());
        } else if (result.getError() != null) {
            failure(result.getError());
        }
        return Unit.INSTANCE;
    }
}
