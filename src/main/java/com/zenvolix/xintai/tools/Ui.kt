/*
 * UI helpers shared by screens: confirm, input and permission dialogs, retry wiring for
 * LoadService list states, list decorations, a transparent status bar, and running code on the app
 * activity in front. That last one relies on TopActivityCallbacks, which keeps the latest resumed
 * activity in a weak reference. doSomethingOnTopActivity reads it and posts the block to that
 * activity's UI thread.
 */
package com.zenvolix.xintai.tools

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.loadinglayout.LoadService
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.loadsir.ListEmptyCallback
import com.zenvolix.xintai.loadsir.ListErrorCallback
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

/**
 * Asks to confirm the message: the left button runs clickHandler, the right one (or dismissing)
 * runs cancelHandler.
 */
fun Activity.newAlertDialog(
    @StringRes message: Int,
    clickHandler: () -> Unit,
    cancelHandler: (() -> Unit)? = null,
    @StringRes buttonLeftStringID: Int = android.R.string.ok,
    @StringRes buttonRightStringID: Int = R.string.cancel
) {
    // A button tap dismisses the dialog rather than cancelling it, so at most one handler runs.
    // Back or an outside tap counts as cancelling and runs cancelHandler.
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(buttonLeftStringID) { _, _ -> clickHandler() }
        .setNegativeButton(buttonRightStringID) { _, _ -> cancelHandler?.invoke() }
        .setOnCancelListener { cancelHandler?.invoke() }
        .show()
}

fun Fragment.newAlertDialog(
    @StringRes message: Int,
    clickHandler: () -> Unit,
    cancelHandler: (() -> Unit)? = null,
    @StringRes buttonLeftStringID: Int = android.R.string.ok,
    @StringRes buttonRightStringID: Int = R.string.cancel
) {
    requireActivity().newAlertDialog(message, clickHandler, cancelHandler, buttonLeftStringID, buttonRightStringID)
}

/**
 * Asks for one line of text; OK hands it over as typed, empty or not.
 */
fun Fragment.newInputDialog(@StringRes title: Int, @StringRes hint: Int, onInput: (CharSequence) -> Unit) {
    val input = EditText(requireContext()).apply { setHint(hint) }
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> onInput(input.text) }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

/**
 * Runs onGranted at once when every permission is held; otherwise explains why they are needed and
 * asks for them, then runs onGranted or onDenied.
 */
fun Fragment.showPermissionGuide(
    @StringRes rationale: Int,
    permissions: List<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit
) {
    val activity = requireActivity()
    // An empty permissions list passes all() and runs onGranted at once.
    if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
        onGranted()
        return
    }
    AlertDialog.Builder(activity)
        .setMessage(rationale)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            // Registering on the registry by key, rather than through registerForActivityResult,
            // is allowed at any point in the lifecycle. The callback unregisters the launcher, so
            // the same key can be registered again on the next call.
            launcher = activity.activityResultRegistry.register(
                "permissionGuide", ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher.unregister()
                // An empty result map counts as denied, as does any single refusal.
                if (result.isNotEmpty() && result.values.all { it }) onGranted() else onDenied()
            }
            launcher.launch(permissions.toTypedArray())
        }
        .setNegativeButton(R.string.cancel) { _, _ -> onDenied() }
        .setCancelable(false)
        .show()
}

/**
 * The action button of the empty and error views runs onRetry.
 */
fun LoadService<*>.setListRetry(onRetry: () -> Unit) {
    // Each layout is expected to hold a view with id action; the result of findViewById is used
    // without a null check.
    setCallBack(ListEmptyCallback::class.java) { _, view -> view.findViewById<View>(R.id.action).setOnClickListener { onRetry() } }
    setCallBack(ListErrorCallback::class.java) { _, view -> view.findViewById<View>(R.id.action).setOnClickListener { onRetry() } }
}

/**
 * Leaves a 10dp gap below every item.
 */
fun RecyclerView.addPaddingItemDecoration() {
    // 10dp in pixels: at density 3 the gap is 30 px. The last item gets it too.
    val gap = (10 * resources.displayMetrics.density).toInt()
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, gap)
        }
    })
}

/**
 * On the JVM this and the extension above would both be static
 * addPaddingItemDecoration(RecyclerView), so this one takes another JVM name.
 */
@JvmName("addPaddingItemDecorationTo")
fun addPaddingItemDecoration(recyclerView: RecyclerView) = recyclerView.addPaddingItemDecoration()

/**
 * A thin divider between items.
 */
fun RecyclerView.addItemDecoration() {
    // The member addItemDecoration(ItemDecoration) takes an argument, so this call resolves to it
    // and not to this extension.
    addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
}

/**
 * Lets the content run under a transparent status bar; darkText picks dark status-bar icons for a
 * light background.
 */
fun transparentStatusBar(activity: Activity, darkText: Boolean) {
    activity.window.apply {
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The layout
        // flags let content start under the bar, and LAYOUT_STABLE keeps the insets steady.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                if (darkText) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}

fun isRunning(job: Job?): Boolean = job?.isActive == true

/**
 * Runs the block on the main thread on the activity in front, when that is one of the app's own.
 */
fun doSomethingOnTopActivity(block: CommonActivity.() -> Unit) {
    // Does nothing when no activity has resumed yet, when the reference has been cleared, or when
    // the front activity is not a CommonActivity.
    val activity = TopActivityCallbacks.top?.get() as? CommonActivity ?: return
    activity.runOnUiThread { activity.block() }
}

/**
 * Remembers the resumed activity for doSomethingOnTopActivity; the app registers it when it starts.
 */
object TopActivityCallbacks : Application.ActivityLifecycleCallbacks {
    var top: WeakReference<Activity>? = null

    override fun onActivityResumed(activity: Activity) {
        // Only resumes are recorded. After a pause, top still names that activity until another
        // one resumes or it is garbage collected.
        top = WeakReference(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
