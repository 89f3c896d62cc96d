/*
 * Invokable action that closes the fragment's progress dialog; it takes no arguments.
 */
package com.zenvolix.xintai.module.medDevice

class DismissOperatingDialog(private val fragment: RadarAddressSetFragment) : () -> Unit {

    override fun invoke() {
        fragment.dismissProgressDialog()
    }

}
