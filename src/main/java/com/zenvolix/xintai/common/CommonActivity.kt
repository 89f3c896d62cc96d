/*
 * Shared base for the app's activities, built on Fragmentation's SupportActivity. onCreate sets
 * the layout before any hook runs, so subclasses can find views from handleSavedInstanceState on.
 * It keeps one blocking progress dialog that the activity and its fragments share, app bar helpers
 * that do nothing when a layout has no app bar, and a system image picker.
 */
package com.zenvolix.xintai.common

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.zenvolix.xintai.R
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of the app's activities. onCreate sets the content to [setViewLayout], then calls
 * [handleSavedInstanceState], [initialize], [bindEvent] and [doExtra] in that order.
 */
abstract class CommonActivity : SupportActivity() {

    /**
     * Made on the first showProgressDialog and reused after that; until then it is null, so
     * setting text or dismissing does nothing.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Registered while the activity is constructed, because the Activity Result API needs
     * registration before the activity is started.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { onImagePick(it) }

    abstract fun setViewLayout(): Int

    open fun handleSavedInstanceState(savedInstanceState: Bundle?) {}

    open fun initialize() {}

    open fun bindEvent() {}

    open fun doExtra() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setViewLayout())
        // The app bar's back button goes back unless the screen sets its own listener.
        findViewById<View>(R.id.appBarLeftButton)?.setOnClickListener { onBackPressedSupport() }
        handleSavedInstanceState(savedInstanceState)
        initialize()
        bindEvent()
        doExtra()
    }

    fun setAppBarTitle(@StringRes id: Int) {
        findViewById<TextView>(R.id.appBarTitle)?.setText(id)
    }

    fun setAppBarTitle(title: String) {
        findViewById<TextView>(R.id.appBarTitle)?.text = title
    }

    /** Colours the status bar with the colour the theme attribute [attr] points to. */
    fun setStatusBarColor(@AttrRes attr: Int) {
        val value = TypedValue()
        // With resolveRefs true a reference is followed to its final colour, so value.data holds
        // the colour and not a resource id.
        theme.resolveAttribute(attr, value, true)
        window.statusBarColor = value.data
    }

    fun showProgressDialog(@StringRes id: Int) {
        // Not cancelable, so Back or an outside tap cannot close it and only dismissProgressDialog
        // hides it.
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setMessage(getString(id))
        dialog.show()
    }

    fun setProgressDialogText(text: String) {
        progressDialog?.setMessage(text)
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /** Opens the system picker for an image; the choice (null when cancelled) goes to [onImagePick]. */
    fun pickImage() {
        imagePicker.launch("image/*")
    }

    open fun onImagePick(uri: Uri?) {}
}
