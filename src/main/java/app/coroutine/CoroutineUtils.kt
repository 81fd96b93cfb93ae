@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutine

import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Resumes this already created coroutine through its interceptor.
 * If that fails, [fatalCompletion] is resumed with the error and the error is rethrown.
 */
public fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failAndRethrow(fatalCompletion, e)
    }
}

/**
 * Creates the coroutine with an additional [receiver] and starts it through its interceptor,
 * calling [onCancellation] if it is cancelled before it runs.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        failAndRethrow(completion, e)
    }
}

/**
 * Creates the coroutine without a receiver and starts it through its interceptor.
 */
public fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failAndRethrow(completion, e)
    }
}

/**
 * Resumes [completion] with [e], then rethrows [e].
 */
public fun failAndRethrow(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}
