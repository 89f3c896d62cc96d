/*
 * Every overload ends in launchTask, which launches the coroutine and runs the callbacks around
 * block. The LifecycleOwner forms use lifecycleScope, so the task is cancelled when the owner is
 * destroyed and its callbacks run on the main thread. The named overloads collapse their many
 * aliases to one before callback and one after callback before delegating.
 */
package com.zenvolix.xintai.network

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * runTask runs block in a coroutine of the owner's lifecycleScope (or the given scope): before first, then block,
 * then after (also on failure). A failure goes to onError; without one it is only logged.
 *
 * The callers name the before/after callbacks in many ways, so the named forms are separate overloads. Their
 * callbacks are typed () -> Any? so that a positional call picks the plain overload (() -> Unit is more specific).
 */

fun LifecycleOwner.runTask(block: suspend CoroutineScope.() -> Unit) = launchTask(lifecycleScope, block, null, null, null)

fun LifecycleOwner.runTask(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)?,
    before: () -> Unit,
    after: () -> Unit
) = launchTask(lifecycleScope, block, onError, before, after)

/**
 * When several aliases are set, the first non-null in declaration order wins. For example, onStart
 * and loading both set runs only onStart. The after aliases follow the same rule, from
 * hideProgress down to complete.
 */
@JvmName("runTaskNamed")
fun LifecycleOwner.runTask(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)? = null,
    showProgress: (() -> Any?)? = null,
    onStart: (() -> Any?)? = null,
    action: (() -> Any?)? = null,
    loading: (() -> Any?)? = null,
    hideProgress: (() -> Any?)? = null,
    onEnd: (() -> Any?)? = null,
    finalBlock: (() -> Any?)? = null,
    onCompleted: (() -> Any?)? = null,
    onFinally: (() -> Any?)? = null,
    finish: (() -> Any?)? = null,
    finally: (() -> Any?)? = null,
    complete: (() -> Any?)? = null
) = launchTask(
    lifecycleScope, block, onError,
    showProgress ?: onStart ?: action ?: loading,
    hideProgress ?: onEnd ?: finalBlock ?: onCompleted ?: onFinally ?: finish ?: finally ?: complete
)

/**
 * routineBlock and eventLaunch are only other names for block and before.
 */
fun LifecycleOwner.runTask(routineBlock: suspend CoroutineScope.() -> Unit, eventLaunch: () -> Unit, after: () -> Unit) =
    launchTask(lifecycleScope, routineBlock, null, eventLaunch, after)

/**
 * Owner-first form for callers that pass the owner as an argument. The JVM name avoids a clash
 * with the extension it forwards to.
 */
@JvmName("runTaskOf")
fun runTask(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = owner.runTask(block)

fun runTask(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit, onError: ((Throwable) -> Unit)?) =
    launchTask(owner.lifecycleScope, block, onError, null, null)

/**
 * Owner-first form of the four-callback extension, under the same JVM name as the single-block
 * form; their parameter lists differ.
 */
@JvmName("runTaskOf")
fun runTask(
    owner: LifecycleOwner,
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)?,
    before: () -> Unit,
    after: () -> Unit
) = owner.runTask(block, onError, before, after)

/**
 * Uses the same first-non-null choice: onStart, then onProgress, beforeInvoke and
 * onWhenRequestBefore. After callbacks go onResult, then onFinally, afterInvoke and
 * onWhenRequestAfter. onResult is an after callback here and receives no result.
 */
@JvmName("runTaskNamedOf")
fun runTask(
    owner: LifecycleOwner,
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)? = null,
    onStart: (() -> Any?)? = null,
    onProgress: (() -> Any?)? = null,
    beforeInvoke: (() -> Any?)? = null,
    onWhenRequestBefore: (() -> Any?)? = null,
    onResult: (() -> Any?)? = null,
    onFinally: (() -> Any?)? = null,
    afterInvoke: (() -> Any?)? = null,
    onWhenRequestAfter: (() -> Any?)? = null
) = launchTask(
    owner.lifecycleScope, block, onError,
    onStart ?: onProgress ?: beforeInvoke ?: onWhenRequestBefore,
    onResult ?: onFinally ?: afterInvoke ?: onWhenRequestAfter
)

/**
 * For a caller-owned scope, where cancellation follows that scope instead of a lifecycle.
 */
fun runTask(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = launchTask(scope, block, null, null, null)

private fun launchTask(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)?,
    before: (() -> Any?)?,
    after: (() -> Any?)?
) {
    // Returns at once without handing back the Job, so the task can be stopped only by cancelling
    // its scope.
    scope.launch {
        try {
            // before runs inside the coroutine. If it throws, block is skipped, the exception goes
            // to onError, and after still runs.
            before?.invoke()
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Catches every other Throwable, errors included. If onError itself throws, after
            // still runs and the exception then escapes to the scope.
            if (onError != null) onError(e) else Log.w("runTask", e)
        } finally {
            // Once the body has started, after runs on success, failure and cancellation alike, so
            // progress UI opened in before gets closed.
            after?.invoke()
        }
    }
}
