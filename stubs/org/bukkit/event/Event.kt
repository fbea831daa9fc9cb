// Stand-in for the Paper server API.
package org.bukkit.event

import org.bukkit.plugin.java.JavaPlugin

annotation class EventHandler

interface Listener

open class Event {
    /**
     * Every event is cancellable here, but in Bukkit only Cancellable events are.
     */
    var isCancelled = false
}

class PluginManager {
    private val listeners = mutableListOf<Listener>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin) = listeners.add(listener)

    fun callEvent(event: Event) = listeners.forEach { listener ->
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes[0].isInstance(event) }
            .forEach { it.invoke(listener, event) }
    }
}
