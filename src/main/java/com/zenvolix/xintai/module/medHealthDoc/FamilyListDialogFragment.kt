/*
 * Shows the relatives returned by Repository.updateRelative in a list dialog, and makes the tapped
 * one the current family. initialize creates and attaches the adapter, bindEvent wires the close
 * button and item taps, and doExtra loads the data behind a loading dialog. The adapter field is
 * shared by all three, so initialize must run before bindEvent and doExtra.
 */
package com.zenvolix.xintai.module.medHealthDoc

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonDialogFragment
import com.zenvolix.xintai.database.Repository
import com.zenvolix.xintai.entity.Relative
import com.zenvolix.xintai.image.ImageKit
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.network.runTask
import com.zenvolix.xintai.tools.forString
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class FamilyListDialogFragment : CommonDialogFragment() {
    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_family_list
    }

    /**
     * Set only in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var familyAdapter: FamilyAdapter
    override fun initialize() {
        familyAdapter = FamilyAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvFamily).adapter = familyAdapter
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        // Selecting a family member makes it the current family and closes the dialog
        familyAdapter.setOnItemClickBlock { _: View, position: Int, _: Long ->
            UserConfigMMKV.currentFamilyId = familyAdapter.getItem(position).familyUserId
            dismiss()
        }
    }

    override fun doExtra() {
        // The first block fetches the relatives and fills the adapter, the action block shows the
        // loading dialog, and the finally block closes it.
        runTask({
            Repository.updateRelative().let {
                familyAdapter.setData(it)
            }
        }, action = { showProgressDialog(R.string.loading) }, finally = { dismissProgressDialog() })

    }

    inner class FamilyAdapter(context: Context) : ListAdapter<Relative>(context, null) {
        override fun setViewLayout(type: Int): Int {
            return R.layout.item_rv_family_check
        }

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Relative) {
            ImageKit.with(context).load(entity.avatar).avatar()
                .into(holder.containerView.findViewById<ShapeableImageView>(R.id.avatar))
            // If the relative's familyUserId equals the logged-in user's uid, the row shows the
            // "myself" string instead of the nickname.
            holder.containerView.findViewById<TextView>(R.id.name).text =
                if (entity.familyUserId == UserConfigMMKV.user?.uid) forString(R.string.myself) else entity.nickName
        }

    }
}
