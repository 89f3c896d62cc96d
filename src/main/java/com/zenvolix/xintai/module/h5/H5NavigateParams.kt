package com.zenvolix.xintai.module.h5

/** What a web page asks of the page it opens (BaseJsInterface.openPage). */
data class H5NavigateParams(val titleBarStyle: Int)
