/*
 * Function object that shows the fragment's progress dialog with the operating string rather than
 * loading.
 */
package com.zenvolix.xintai.module.medDevice

import com.zenvolix.xintai.R

class ShowOperatingDialog(private val fragment: RadarAddressSetFragment) : () -> Unit {

    override fun invoke() {
        fragment.showProgressDialog(R.string.operating)
    }

}
