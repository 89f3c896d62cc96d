// Stand-in for the CityPickerView library (not served here): a dialog listing a few built-in "province city district"
// choices (with their region codes) that reports the one tapped, or the cancel, to the listener.
package com.lljjcoder.style.citypickerview

import android.app.AlertDialog
import android.content.Context
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig

class CityPickerView {
    private lateinit var context: Context
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context) {
        this.context = context
    }

    /**
     * Ignores the config, so every pick has all three levels; the library applies the config,
     * including the wheel type that sets how many levels are picked.
     */
    fun setConfig(config: CityConfig) {}

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun showCityPicker() {
        AlertDialog.Builder(context)
            .setItems(CHOICES.map { "${it.first.name} ${it.second.name} ${it.third.name}" }.toTypedArray()) { _, which ->
                val (p, c, d) = CHOICES[which]
                listener?.onSelected(p, c, d)
            }
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }

    private companion object {
        val CHOICES = listOf(
            choice("110000", "北京市", "110100", "北京市", "110101", "东城区"),
            choice("310000", "上海市", "310100", "上海市", "310104", "徐汇区"),
            choice("330000", "浙江省", "330100", "杭州市", "330106", "西湖区"),
            choice("440000", "广东省", "440100", "广州市", "440106", "天河区"),
            choice("440000", "广东省", "440300", "深圳市", "440305", "南山区")
        )

        fun choice(pId: String, p: String, cId: String, c: String, dId: String, d: String) =
            Triple(ProvinceBean(pId, p), CityBean(cId, c), DistrictBean(dId, d))
    }
}
