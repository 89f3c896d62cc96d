/*
 * Stores the Application in a static field during onCreate so that code without a Context can
 * reach it; obtain() throws if it is called before then.
 */
package com.zenvolix.xintai.common

import android.app.Application

/**
 * The application object, reachable from anywhere through [obtain].
 */
open class CommonApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: CommonApp

        @JvmStatic
        fun obtain(): CommonApp = instance
    }
}
