/*
 * Loads MedKnowledgeFragment as the root of a plain container layout and exposes typeId as a
 * public property.
 */
package com.zenvolix.xintai.module.knowledge

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity

/** Hosts the knowledge videos; extra "arg1" is the category to open on (0 or none: the first). */
class MedKnowledgeActivity : CommonActivity() {

    /**
     * Read once, on first access; a missing extra yields 0.
     */
    val typeId: Long by lazy { intent.getLongExtra("arg1", 0) }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, MedKnowledgeFragment())
    }
}
