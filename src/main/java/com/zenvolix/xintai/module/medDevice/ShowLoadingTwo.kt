/*
 * Invokable action opening the fragment's progress dialog labelled with R.string.loading.
 */
package com.zenvolix.xintai.module.medDevice

import com.zenvolix.xintai.R

class ShowLoadingTwo(private val fragment: RadarAddressSetFragment) : () -> Unit {

    override fun invoke() {
        fragment.showProgressDialog(R.string.loading)
    }

}
