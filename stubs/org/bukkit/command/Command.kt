// Stand-in for the Paper server API.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.*

class Command {
    var handler: CommandExecutor? = null

    fun setExecutor(executor: CommandExecutor) {
        handler = executor
    }
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

interface CommandSender : Audience {
    val name: String
    fun hasPermission(permission: String): Boolean
    fun sendMessage(message: String) = println("[$name] $message")
    /**
     * Prints only a TextComponent's content, unlike Paper's full rendering, and other components
     * throw.
     */
    fun show(kind: String, message: Component) = sendMessage(kind + (message as TextComponent).content())
    override fun sendMessage(message: Component) = show("", message)
}

object ConsoleCommandSender : CommandSender {
    override val name = "Console"
    override fun hasPermission(permission: String) = true
}
