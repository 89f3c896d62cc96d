// Stand-in for the Fragmentation library (not served here): what a navigable fragment offers.
package me.yokeyword.fragmentation

import android.os.Bundle

interface ISupportFragment {
    fun onLazyInitView(savedInstanceState: Bundle?)
    fun onSupportVisible()
    fun setFragmentResult(resultCode: Int, bundle: Bundle?)
    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)

    companion object {
        const val RESULT_CANCELED = 0
        const val RESULT_OK = -1
    }
}
