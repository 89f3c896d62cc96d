// Stand-in for the Fragmentation library (not served here): start/pop with results and visibility callbacks over androidx's FragmentManager.
package me.yokeyword.fragmentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class SupportFragment : Fragment(), ISupportFragment {

    protected val _mActivity: FragmentActivity get() = requireActivity()

    private var savedState: Bundle? = null
    private var lazyInitDone = false

    // Set on a fragment opened with startForResult: whom to tell when it is popped.
    private var resultTo: ISupportFragment? = null
    private var requestCode = 0
    private var resultCode = ISupportFragment.RESULT_CANCELED
    private var resultData: Bundle? = null

    /** Opens [toFragment] in this fragment's container on top of this one; back or [pop] returns here. */
    fun start(toFragment: ISupportFragment) {
        val to = toFragment as Fragment
        parentFragmentManager.beginTransaction()
            .add(id, to, to.javaClass.name)
            .hide(this)
            .addToBackStack(to.javaClass.name)
            .commit()
    }

    /** Like [start]; when [toFragment] is popped, this fragment gets [onFragmentResult] with [requestCode]. */
    fun startForResult(toFragment: ISupportFragment, requestCode: Int) {
        (toFragment as SupportFragment).also {
            it.resultTo = this
            it.requestCode = requestCode
        }
        start(toFragment)
    }

    fun pop() {
        parentFragmentManager.popBackStack()
    }

    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        this.resultCode = resultCode
        resultData = bundle
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    /** Called once, the first time this fragment becomes visible. */
    override fun onLazyInitView(savedInstanceState: Bundle?) {}

    /** Called each time this fragment becomes visible (resumed and not hidden). */
    override fun onSupportVisible() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        // Only this fragment's own resumed and hidden state counts here, whereas Fragmentation
        // also requires the parent fragment to be visible and passes visibility changes on to
        // child fragments.
        if (!isHidden) dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) dispatchVisible()
    }

    private fun dispatchVisible() {
        if (!lazyInitDone) {
            lazyInitDone = true
            onLazyInitView(savedState)
        }
        onSupportVisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Popped (not just destroyed with its activity): hand the result to the fragment that started it.
        if (isRemoving) resultTo?.onFragmentResult(requestCode, resultCode, resultData)
    }
}
