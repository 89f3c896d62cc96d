/*
 * Click handler that drops one attachment from the picture adapter's collection and redraws the
 * list.
 */
package com.zenvolix.xintai.module.medDevice

import android.view.View
import com.zenvolix.xintai.entity.FeedbackAttachment

class AttachmentRemoveListener(
    private val attachment: FeedbackAttachment,
    private val adapter: RadarAddressSetFragment.Companion.FallRadarPicAdapter
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Fake entries stay in the collection, but the list still refreshes.
        if (!attachment.isFake) {
            adapter.collection?.remove(attachment)
        }
        adapter.notifyDataSetChanged()
    }
}
