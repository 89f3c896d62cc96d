// Stand-in for the Fragmentation library (not served here): what a fragment-hosting activity offers.
package me.yokeyword.fragmentation

interface ISupportActivity {
    fun onBackPressedSupport()
}
