/*
 * Keeps a FallRadarAddress entity's address in step with an edited text field, copying the text
 * after each change.
 */
package com.zenvolix.xintai.module.medDevice

import android.text.Editable
import android.text.TextWatcher
import com.zenvolix.xintai.entity.FallRadarAddress

class AddressTextWatcher(private val entity: FallRadarAddress) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // A null Editable sets the address to null.
        entity.address = s?.toString()
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
