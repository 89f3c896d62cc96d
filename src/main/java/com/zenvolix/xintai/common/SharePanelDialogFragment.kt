/*
 * Share dialog whose title, content and link arrive as arguments arg1 to arg3, so a recreated
 * dialog still has them. The body is the content and the link on separate lines, and the share
 * button sends the title as subject and the body as text through a system chooser.
 */
package com.zenvolix.xintai.common

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.xintai.R

/**
 * Shows what is shared; its share button hands title, content and link to the system share sheet.
 */
class SharePanelDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val title = args.getString("arg1")
        // A missing argument shows as the word null here, because getString returns null and the
        // template prints it.
        val text = "${args.getString("arg2")}\n${args.getString("arg3")}"
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(R.string.common_share) { _, _ ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, title))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        /**
         * Shown without a tag, so repeated calls can stack several panels.
         */
        fun showShare(fragmentManager: FragmentManager, title: String, content: String, url: String) {
            SharePanelDialogFragment().apply {
                arguments = bundleOf("arg1" to title, "arg2" to content, "arg3" to url)
            }.show(fragmentManager, null)
        }
    }
}
