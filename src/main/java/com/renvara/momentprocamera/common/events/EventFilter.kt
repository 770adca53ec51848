package com.renvara.momentprocamera.common.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.renvara.momentprocamera.base.presentation.BaseFragment

/**
 * Broadcast actions a presenter listens to, with the receiver that handles them.
 */
class Events(val receiver: BroadcastReceiver, val actions: List<String>)

/**
 * Chooses which of a presenter's event actions a view receives.
 */
class EventFilter private constructor(private val accepts: (String) -> Boolean) {

    fun intentFilter(actions: List<String>): IntentFilter {
        val filter = IntentFilter()
        actions.filter(accepts).forEach { filter.addAction(it) }
        return filter
    }

    companion object {
        fun all() = EventFilter { true }
    }
}

/**
 * The presenter's receiver gets the filtered actions until [unregisterEvents].
 */
fun BaseFragment.registerEvents(events: Events, filter: EventFilter) {
    val intentFilter = filter.intentFilter(events.actions)
    // From Android 13 the receiver says it takes the app's own broadcasts only (required from 14)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireContext().registerReceiver(events.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerBroadcastReceiver(events.receiver, intentFilter)
    }
}

fun BaseFragment.unregisterEvents(events: Events) = unregisterBroadcastReceiver(events.receiver)
