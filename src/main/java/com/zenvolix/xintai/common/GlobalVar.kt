/*
 * Holds app-wide paths; each read of imgCachePath creates the img folder under the cache directory
 * if it is missing.
 */
package com.zenvolix.xintai.common

import java.io.File

object GlobalVar {

    fun obtain() = this

    /** Folder for images copied before upload. */
    val imgCachePath: String
        get() = File(CommonApp.obtain().cacheDir, "img").apply { mkdirs() }.path
}
