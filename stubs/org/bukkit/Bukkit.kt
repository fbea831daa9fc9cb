// Stand-in for the Paper server API.
package org.bukkit

import java.io.File
import net.kyori.adventure.audience.ForwardingAudience
import net.kyori.adventure.text.Component
import org.bukkit.command.*
import org.bukkit.entity.Player
import org.bukkit.event.*
import org.bukkit.event.block.*
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scoreboard.ScoreboardManager
import org.yaml.snakeyaml.Yaml

object Bukkit {
    lateinit var instance: Server
    fun getServer() = instance
    fun getWorlds() = instance.worlds
    fun getOnlinePlayers() = instance.players
    fun getScoreboardManager() = instance.scoreboardManager
    fun broadcast(message: Component) = instance.sendMessage(message)
}

class Server(val dir: File = File("plugins")) : ForwardingAudience {
    val worlds = listOf(World())
    val players = mutableListOf<Player>()
    val pluginManager = PluginManager()
    val scoreboardManager = ScoreboardManager()
    val tasks = mutableListOf<BukkitRunnable>()
    val description: Map<String, Any> = Yaml().load(javaClass.getResourceAsStream("/plugin.yml"))
    val commands = (description["commands"] as Map<*, *>).keys.associateWith { Command() }

    override fun audiences() = players + ConsoleCommandSender

    fun load() {
        Bukkit.instance = this
        (Class.forName("${description["main"]}").getConstructor().newInstance() as JavaPlugin).onEnable()
    }

    fun tick() = tasks.toList().forEach { it.tick() }

    fun console(line: String) {
        val words = line.split(" ")
        fun player(index: Int) = players.first { it.name == words[index] }
        when (words[0]) {
            "join" -> players += Player(words[1])
            "op" -> player(1).isOp = true
            "gamemode" -> player(2).gameMode = GameMode.valueOf(words[1].uppercase())
            "break" -> fire(BlockBreakEvent(player(1)))
            "place" -> fire(BlockPlaceEvent(player(1)))
            "hit" -> fire(EntityDamageByEntityEvent(player(1), player(2)))
            "as" -> dispatch(player(1), words.drop(2))
            else -> dispatch(ConsoleCommandSender, words)
        }
    }

    private fun dispatch(sender: CommandSender, words: List<String>) {
        val command = commands[words[0]] ?: return println("Unknown command: ${words[0]}")
        command.handler?.onCommand(sender, command, words[0], words.drop(1).toTypedArray())
    }

    private fun fire(event: Event) {
        pluginManager.callEvent(event)
        println("${event.javaClass.simpleName} cancelled: ${event.isCancelled}")
    }
}

class World {
    val worldBorder = WorldBorder()
}

class WorldBorder {
    var size = 6.0E7

    fun setSize(size: Double, seconds: Long) {
        // The size is set at once here, while Paper's border moves toward it over the given
        // seconds.
        this.size = size
        println("World border: $size over $seconds s")
    }
}

class Location

/**
 * Only two modes exist here, while Bukkit also has ADVENTURE and SPECTATOR.
 */
enum class GameMode { CREATIVE, SURVIVAL }

enum class Sound { BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL, ENTITY_WITHER_SPAWN }

fun main() {
    val server = Server().apply { load() }
    val input = System.`in`.bufferedReader()
    while (true) {
        while (input.ready()) input.readLine().let { if (it == "stop") return else server.console(it) }
        server.tick()
        Thread.sleep(50)
    }
}
