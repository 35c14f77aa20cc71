/*
 * Holds one request's outcome and adds chainable handlers. Each runs its block only in its own
 * case and returns the same result, so success, failure and cancel can be chained on one call.
 */
package com.auth.app16.cores.api_helper

/** One request's outcome: success (data and its JSON text), failure (error) or cancel (neither). */
class HttpResult<T>(val data: T?, val raw: String?, val error: Error?, val isSuccess: Boolean)

@Suppress("UNCHECKED_CAST")
fun <T> HttpResult<T>.success(call: (T) -> Unit) = apply { if (isSuccess) call(data as T) }

fun <T> HttpResult<T>.successRaw(call: (String) -> Unit) = apply { if (isSuccess) call(raw ?: "") }

fun <T> HttpResult<T>.failure(call: (Error) -> Unit) = apply { error?.let(call) }

fun <T> HttpResult<T>.cancel(call: () -> Unit) = apply { if (!isSuccess && error == null) call() }
