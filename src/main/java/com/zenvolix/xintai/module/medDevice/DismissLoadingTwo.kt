/*
 * Function object that closes the given fragment's progress dialog when called.
 */
package com.zenvolix.xintai.module.medDevice

class DismissLoadingTwo(private val fragment: RadarAddressSetFragment) : () -> Unit {

    override fun invoke() {
        fragment.dismissProgressDialog()
    }

}
