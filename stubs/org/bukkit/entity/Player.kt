// Stand-in for the Paper server API.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.title.TitlePart
import org.bukkit.*
import org.bukkit.command.CommandSender

interface Entity

class Player(override val name: String) : Entity, CommandSender {
    var gameMode = GameMode.SURVIVAL
    var isOp = false
    val location = Location()

    /**
     * Only ops pass here, while Paper also grants non-ops attached or default permissions.
     */
    override fun hasPermission(permission: String) = isOp

    override fun sendActionBar(message: Component) = show("action bar: ", message)

    override fun <T : Any> sendTitlePart(part: TitlePart<T>, value: T) {
        if (value is Component) show(if (part == TitlePart.TITLE) "title: " else "subtitle: ", value)
    }

    fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float) = sendMessage("sound: $sound")
}
