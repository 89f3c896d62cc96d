/*
 * Holds no state: two companion getters expose the agreement page strings.
 */
package com.zenvolix.xintai.module.launch

import com.zenvolix.xintai.R
import com.zenvolix.xintai.tools.forString

/** The user agreement; its companion names the two agreement pages. */
class UserAgreementFragment {
    companion object {
        /**
         * Each access resolves the string resource again through forString; nothing is cached.
         */
        val protocol: String
            get() = forString(R.string.user_protocol)
        val privacy: String
            get() = forString(R.string.privacy_statement)
    }
}
