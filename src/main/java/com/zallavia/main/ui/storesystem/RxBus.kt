package com.zallavia.main.ui.storesystem

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * An in-process event bus: [send] hands an event with its data to the bus's flow.
 */
class RxBus {

    private val events = MutableSharedFlow<Pair<RxEvent, Any?>>(extraBufferCapacity = 16)

    fun send(event: RxEvent, data: Any?) {
        events.tryEmit(Pair(event, data))
    }

    companion object {
        val default = RxBus()
    }
}
