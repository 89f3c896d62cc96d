/*
 * Ties an owner's EventBus subscription to its lifecycle: construction registers the owner at
 * once, and ON_DESTROY removes both the registration and this observer, so posted events never
 * reach a destroyed owner.
 */
package com.zenvolix.xintai.bus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/**
 * Registers the owner's @Subscribe methods with EventBus now and unregisters them when the owner
 * is destroyed.
 */
class LifecycleBus(private val owner: LifecycleOwner) : LifecycleEventObserver {
    init {
        // EventBus throws when the owner's class has no @Subscribe method.
        EventBus.getDefault().register(owner)
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            owner.lifecycle.removeObserver(this)
            EventBus.getDefault().unregister(owner)
        }
    }
}
