/*
 * Inflates the health tab's layout and adds no behaviour of its own.
 */
package com.zenvolix.xintai.module.home.health

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment

/**
 * The health tab of the main screen.
 */
class HealthXtFragment : CommonFragment() {
    override fun setViewLayout(): Int = R.layout.fragment_xt_health
}
