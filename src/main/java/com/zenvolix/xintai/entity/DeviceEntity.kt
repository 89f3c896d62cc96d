/*
 * Defines integer codes for device communication protocols and string codes for product series,
 * plus predicates that tell a product's series from its string. Each isXSeries function compares
 * its argument with one constant using a case-insensitive equals that accepts null, so a null
 * product returns false instead of throwing. The predicates hold no state, so they can be called
 * in any order.
 */
package com.zenvolix.xintai.entity

// 设备类型
const val DEVICE_PROTOCOL_BT = 1
const val DEVICE_PROTOCOL_2G = 2
const val DEVICE_PROTOCOL_3G = 3
const val DEVICE_PROTOCOL_4G = 4
const val DEVICE_PROTOCOL_5G = 5
const val DEVICE_PROTOCOL_BT_4G = 14

//获得不同系列设备
const val G_SERIES_PRODUCT = "bestlink-g"
/**
 * Predicates compare these values against the whole product string, so a value must match exactly
 * apart from letter case.
 */
const val S_SERIES_PRODUCT = "bestlink-s"
const val F_SERIES_PRODUCT = "bestlink-f"
const val A_SERIES_PRODUCT = "bestlink-a"
const val JI_AI_SERIES_PRODUCT = "jiai-f"
const val HW_SERIES_PRODUCT = "huawei"
const val W_SERIES_PRODUCT = "Y001"
const val K_SERIES_PRODUCT = "k9l"
const val YAK_SERIES_PRODUCT = "yak"
const val WC_GLUCOMETER = "weice-vgm"
const val M3_SERIES_PRODUCT = "metamed-m"
const val N126_SERIES_PRODUCT = "n126"
const val BIO_4G_BP_MONITOR = "bioland" // 4G 血压仪
const val IW36_SERIES_PRODUCT = "iw36"
const val AT_SERIES_PRODUCT = "at"


/**
 * Matching ignores case on the whole string: "BESTLINK-G" returns true, while "bestlink-g2" and
 * null return false.
 */
fun isGSeries(product: String?): Boolean {
    return G_SERIES_PRODUCT.equals(product, ignoreCase = true)
}


fun isSSeries(product: String?): Boolean {
    return S_SERIES_PRODUCT.equals(product, ignoreCase = true)
}


fun isFSeries(product: String?): Boolean {
    return F_SERIES_PRODUCT.equals(product, ignoreCase = true)

}


fun isASeries(product: String?): Boolean {
    return A_SERIES_PRODUCT.equals(product, ignoreCase = true)

}

fun isJiAiSeries(product: String?): Boolean {
    return JI_AI_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isHwSeries(product: String?): Boolean {
    return HW_SERIES_PRODUCT.equals(product, ignoreCase = true)
}


/**
 * This series is matched by the code Y001 rather than a bestlink name, so a product of "y001" also
 * returns true.
 */
fun isWSeries(product: String?): Boolean {
    return W_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isKSeries(product: String?): Boolean {
    return K_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isYAKSeries(product: String?): Boolean {
    return YAK_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isM3Series(product: String?): Boolean {
    return M3_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isN126Series(product: String?): Boolean {
    return N126_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

fun isIW36Series(product: String?): Boolean {
    return IW36_SERIES_PRODUCT.equals(product, ignoreCase = true)
}

/**
 * The product must equal "at" exactly, ignoring case; a longer string that merely starts with it,
 * such as "attach", returns false.
 */
fun isAtSeries(product: String?): Boolean {
    return AT_SERIES_PRODUCT.equals(product, ignoreCase = true)
}
