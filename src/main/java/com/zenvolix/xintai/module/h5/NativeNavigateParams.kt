package com.zenvolix.xintai.module.h5

/** What a web page passes to the native screen it opens (BaseJsInterface.openNativePage). */
data class NativeNavigateParams(
    val id: Long,
    val uId: String,
    val time: Long,
    val duid: String,
)
