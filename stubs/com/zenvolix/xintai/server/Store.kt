// Stand-in for the app's API server (the real backend cannot be had): its in-memory data.
package com.zenvolix.xintai.server

import com.google.gson.reflect.TypeToken

/**
 * Named tables of JSON-like records. They start from data.json beside this class (what only devices would produce)
 * and requests add to them; nothing is written back.
 */
class Store(private val tables: MutableMap<String, MutableList<MutableMap<String, Any?>>>) {
    /**
     * Uids with a paid membership and ids of paid orders. Both start empty: every membership answers not paid and
     * every order unpaid unless a test adds to them.
     */
    val paidMembers = mutableSetOf<String>()
    val paidOrders = mutableSetOf<String>()

    /** While true the file storage refuses uploads, as when it cannot be reached; only a test sets it. */
    var storageDown = false

    fun table(name: String) = tables.getOrPut(name) { mutableListOf() }

    companion object {
        fun load(): Store = Store::class.java.getResourceAsStream("data.json")!!.reader().use {
            Store(ApiServer.gson.fromJson(it, object : TypeToken<MutableMap<String, MutableList<MutableMap<String, Any?>>>>() {}.type))
        }
    }
}
