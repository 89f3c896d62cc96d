/*
 * Deprecated fragment that only supplies its layout resource and adds no behavior.
 */
package com.zenvolix.xintai.module.medDevice.sos

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment

@Deprecated("暂无该功能")
class SosTimingDrugAlertFragment : CommonFragment() {

    override fun setViewLayout(): Int = R.layout.fragment_sos_timing_drug_alert

}
