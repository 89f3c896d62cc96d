/*
 * Zero-argument callback that hides the HomeXtFragment progress dialog when invoked.
 */
package com.zenvolix.xintai.module.home.main

internal class DismissLoadingAction(
    private val fragment: HomeXtFragment
) : (() -> Unit) {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
