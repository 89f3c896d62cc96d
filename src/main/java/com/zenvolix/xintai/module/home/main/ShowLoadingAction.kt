/*
 * Zero-argument callback that shows the fragment's progress dialog with the loading string
 * resource.
 */
package com.zenvolix.xintai.module.home.main

import com.zenvolix.xintai.R

internal class ShowLoadingAction(
    private val fragment: HomeXtFragment
) : (() -> Unit) {
    override fun invoke() {
        fragment.showProgressDialog(R.string.loading)
    }
}
