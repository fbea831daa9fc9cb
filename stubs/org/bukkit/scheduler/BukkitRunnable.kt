// Stand-in for the Paper server API.
package org.bukkit.scheduler

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

abstract class BukkitRunnable : Runnable {
    private var period = 0L
    private var wait = 0L

    fun runTaskTimer(plugin: JavaPlugin, delay: Long, period: Long) {
        wait = delay
        this.period = period
        plugin.server.tasks += this
    }

    /**
     * Cancelling an unscheduled task is silent here, while Bukkit throws IllegalStateException.
     */
    fun cancel() = Bukkit.getServer().tasks.remove(this)

    internal fun tick() {
        if (wait-- > 0) return
        wait = period - 1
        run()
    }
}
