// Stand-in for the Bozlun watch SDK (not served here): its entry point; init only keeps the application context.
package com.bozlun.yak.sdk

import android.content.Context

class BzlManager private constructor() {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = BzlManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
