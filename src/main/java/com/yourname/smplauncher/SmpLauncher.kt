/*
 * Holds the first loaded world inside a small border until someone with the smplauncher.start
 * permission runs the command, then plays a countdown, widens the border and runs a PvP grace
 * timer shown on the sidebar. Control passes from onCommand to startLaunchSequence, whose
 * repeating task calls launchSmp, which starts a second repeating task that calls updateScoreboard
 * each second and finally enablePvp. The two flags only ever change from false to true. The block
 * and damage listeners read them to decide which events to cancel.
 */
package com.yourname.smplauncher

import java.time.Duration
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.title.Title
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Sound
import org.bukkit.World
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scoreboard.Criteria
import org.bukkit.scoreboard.DisplaySlot

class SmpLauncher : JavaPlugin(), Listener, CommandExecutor {

    /**
     * Set at the start of the launch sequence and never cleared; it gates block breaking and
     * placing and rejects repeated start commands.
     */
    private var isLaunched = false
    /**
     * Becomes true only in enablePvp once the grace timer ends; until then player-on-player melee
     * damage is cancelled.
     */
    private var pvpEnabled = false

    override fun onEnable() {
        saveDefaultConfig()
        server.pluginManager.registerEvents(this, this)
        getCommand("smpstart")?.setExecutor(this)
        
        // Only the first world in the server's list gets the starting border; with no world loaded
        // the border is left as it is.
        val world = Bukkit.getWorlds().firstOrNull()
        if (world != null) {
            val size = config.getDouble("initial-border-size", 32.0)
            world.worldBorder.size = size
        }
        
        logger.info("SmpLauncher loaded! Waiting for /smpstart")
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        val prefix = config.getString("messages.prefix") ?: "&8[&6SmpLauncher&8] "
        
        if (!sender.hasPermission("smplauncher.start")) {
            sender.sendMessage(color(prefix + "&cNo permission."))
            return true
        }
        
        // The flag is set when the countdown begins rather than when it ends, so a second start
        // during the countdown is rejected too.
        if (isLaunched) {
            val msg = config.getString("messages.already-started") ?: "&cAlready started!"
            sender.sendMessage(color(prefix + msg))
            return true
        }

        startLaunchSequence()
        return true
    }

    private fun startLaunchSequence() {
        isLaunched = true
        val world = Bukkit.getWorlds().firstOrNull() ?: return
        
        val countdownSound = config.getString("sounds.countdown-tick") ?: "BLOCK_NOTE_BLOCK_PLING"
        
        // Runs every 20 ticks, about once a second, starting at once; with launch-countdown 10 the
        // runs show 10 down to 1, and the eleventh run launches and cancels the task.
        object : BukkitRunnable() {
            var timeLeft = config.getInt("launch-countdown", 10)

            override fun run() {
                if (timeLeft > 0) {
                    val title = Title.title(
                        Component.text(timeLeft, NamedTextColor.RED),
                        Component.text("Get Ready!", NamedTextColor.YELLOW),
                        Title.Times.times(Duration.ofMillis(100), Duration.ofMillis(800), Duration.ofMillis(100))
                    )
                    Bukkit.getServer().showTitle(title)
                    playSound(countdownSound, 1f, 2f)
                    timeLeft--
                } else {
                    launchSmp(world)
                    cancel()
                }
            }
        }.runTaskTimer(this, 0L, 20L)
    }

    private fun launchSmp(world: World) {
        val finalSize = config.getDouble("final-border-size", 5000.0)
        val duration = config.getLong("border-expansion-time", 60L)
        
        // Passing a duration in seconds makes the border grow gradually over that time instead of
        // jumping to the final size.
        world.worldBorder.setSize(finalSize, duration)

        val title = Title.title(
            Component.text("SMP LAUNCHED!", NamedTextColor.GREEN),
            Component.text("PvP starts in 20 minutes", NamedTextColor.GRAY)
        )
        Bukkit.getServer().showTitle(title)
        
        val launchSound = config.getString("sounds.launch-success") ?: "ENTITY_ENDER_DRAGON_GROWL"
        playSound(launchSound, 1f, 1f)

        startPvpTimer()
    }

    private fun startPvpTimer() {
        val pvpTimeTotal = config.getInt("pvp-grace-period", 1200)
        
        // With the default 1200, the sidebar shows 20:00 on the first run and counts down to
        // 00:01; the 1201st run enables PvP.
        object : BukkitRunnable() {
            var timeLeft = pvpTimeTotal

            override fun run() {
                if (timeLeft > 0) {
                    updateScoreboard(timeLeft)
                    timeLeft--
                } else {
                    enablePvp()
                    cancel()
                }
            }
        }.runTaskTimer(this, 0L, 20L)
    }

    private fun updateScoreboard(secondsLeft: Int) {
        val board = Bukkit.getScoreboardManager().mainScoreboard
        var objective = board.getObjective("smp_timer")
        
        // The objective is created lazily on the first tick and reused afterwards, until enablePvp
        // unregisters it.
        if (objective == null) {
            val titleRaw = config.getString("scoreboard.title") ?: "SMP LAUNCH"
            objective = board.registerNewObjective("smp_timer", Criteria.DUMMY, Component.text(color(titleRaw)))
            objective.displaySlot = DisplaySlot.SIDEBAR
        }

        // For example, 125 seconds gives 2 and 5, formatted as 02:05.
        val minutes = secondsLeft / 60
        val seconds = secondsLeft % 60
        val timeString = "%02d:%02d".format(minutes, seconds)

        // Clear all old scores before writing the two lines again
        board.entries.forEach { board.resetScores(it) }

        val pvpRaw = config.getString("scoreboard.pvp-line") ?: "PvP Enables in:"
        val pvpScore = objective.getScore(color(pvpRaw))
        // The sidebar sorts scores from high to low, so 2 above 1 keeps the PvP label above the
        // time.
        pvpScore.score = 2
        
        val timerScore = objective.getScore("§b$timeString")
        timerScore.score = 1
    }

    private fun enablePvp() {
        pvpEnabled = true
        val board = Bukkit.getScoreboardManager().mainScoreboard
        val objective = board.getObjective("smp_timer")
        // Unregistering the objective removes the countdown from the sidebar.
        objective?.unregister()

        val title = Title.title(
            Component.text("PvP ENABLED!", NamedTextColor.DARK_RED),
            Component.text("Good luck...", NamedTextColor.RED)
        )
        Bukkit.getServer().showTitle(title)
        
        val msg = config.getString("messages.pvp-enabled") ?: "&cPvP is now enabled!"
        Bukkit.broadcast(Component.text(color(msg)))
        
        val sound = config.getString("sounds.pvp-enabled") ?: "ENTITY_WITHER_SPAWN"
        playSound(sound, 1f, 0.8f)
    }

    // --- Event Handlers ---

    @EventHandler
    fun onBreak(e: BlockBreakEvent) {
        // Allow OPs in creative to break
        if (e.player.gameMode == GameMode.CREATIVE && e.player.isOp) return
        
        // After launch this handler never cancels, so block breaking is then unrestricted.
        if (!isLaunched) {
            e.isCancelled = true
            e.player.sendActionBar(Component.text("Wait for launch!", NamedTextColor.RED))
        }
    }

    @EventHandler
    fun onPlace(e: BlockPlaceEvent) {
        if (e.player.gameMode == GameMode.CREATIVE && e.player.isOp) return
        if (!isLaunched) e.isCancelled = true
    }

    @EventHandler
    fun onDamage(e: EntityDamageByEntityEvent) {
        // Only direct hits where the damager is the player entity match; damage dealt through a
        // projectile has the projectile as damager and passes through.
        if (e.entity is Player && e.damager is Player) {
            if (!pvpEnabled) {
                e.isCancelled = true
                (e.damager as Player).sendActionBar(Component.text("PvP is currently disabled!", NamedTextColor.RED))
            }
        }
    }

    // --- Helpers ---

    private fun color(msg: String): String = msg.replace("&", "§")

    private fun playSound(soundName: String, vol: Float, pitch: Float) {
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, which is caught below,
            // so a bad config value only logs a warning and plays nothing.
            val sound = Sound.valueOf(soundName)
            for (p in Bukkit.getOnlinePlayers()) {
                // Playing at each player's own location lets everyone hear it the same way
                // wherever they stand.
                p.playSound(p.location, sound, vol, pitch)
            }
        } catch (e: IllegalArgumentException) {
            logger.warning("Invalid sound in config: $soundName")
        }
    }
}
