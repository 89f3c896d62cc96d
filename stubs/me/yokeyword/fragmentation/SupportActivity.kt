// Stand-in for the Fragmentation library (not served here): root fragments, show/hide and back over androidx's FragmentManager.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class SupportActivity : AppCompatActivity(), ISupportActivity {

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        val fragment = toFragment as Fragment
        supportFragmentManager.beginTransaction().add(containerId, fragment, fragment.javaClass.name).commit()
    }

    /** Adds every fragment to the container and hides all but the one at [showPosition]. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        toFragments.forEachIndexed { index, it ->
            val fragment = it as Fragment
            transaction.add(containerId, fragment, fragment.javaClass.name)
            if (index != showPosition) transaction.hide(fragment)
        }
        transaction.commit()
    }

    /** Shows [showFragment] and hides the other fragments of its container. */
    fun showHideFragment(showFragment: ISupportFragment?) {
        val show = showFragment as? Fragment ?: return
        val transaction = supportFragmentManager.beginTransaction().show(show)
        supportFragmentManager.fragments.filter { it !== show && it.id == show.id && !it.isHidden }
            .forEach { transaction.hide(it) }
        transaction.commit()
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        fragmentClass.cast(supportFragmentManager.findFragmentByTag(fragmentClass.name))

    /** Back: pops the last started fragment, or finishes when none is left. */
    override fun onBackPressedSupport() {
        // Back goes straight to the fragment manager here, whereas Fragmentation's SupportActivity
        // first offers it to the active fragment's onBackPressedSupport, which can consume it.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    override fun onBackPressed() {
        onBackPressedSupport()
    }
}
