/*
 * Runs the plugin end to end against the stub server. Each test may first write a config.yml into
 * the temp plugin folder, then loads the plugin and joins Alice and Bob. Commands and events go in
 * as console lines, and the scheduler advances by a given tick count. Assertions search what the
 * stubs printed to System.out, and event outcomes are read from the cancelled line each fired
 * event prints.
 */
package com.yourname.smplauncher

import java.io.*
import org.bukkit.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SmpLauncherTest(@TempDir dir: File) {
    /**
     * Every stub println lands in this buffer: messages, titles, sidebar scores and event results.
     */
    private val out = ByteArrayOutputStream().also { System.setOut(PrintStream(it)) }
    private val server = Server(dir)
    private val config = File(dir, "SmpLauncher/config.yml")

    private fun start(yml: String? = null) {
        // The file is written before load, and the stub's saveDefaultConfig leaves an existing
        // file untouched.
        yml?.let { config.parentFile.mkdirs(); config.writeText(it) }
        server.load()
        run("join Alice", "join Bob")
    }

    private fun run(vararg lines: String, ticks: Int = 0): String {
        out.reset()
        lines.forEach(server::console)
        repeat(ticks) { server.tick() }
        return "$out"
    }

    /**
     * Only fired events print a cancelled line, so lines such as gamemode or smpstart add no
     * value. For example, five lines in the creative test yield four values.
     */
    private fun cancels(vararg lines: String) = Regex("cancelled: (.+)").findAll(run(*lines)).joinToString { it.groupValues[1] }

    private fun assertShows(output: String, vararg parts: String) = parts.forEach { assertTrue(it in output, output) }

    @Test
    fun enableWritesConfigAndSetsBorder() {
        start()
        assertEquals(javaClass.getResource("/config.yml")!!.readText(), config.readText())
        assertEquals(32.0, Bukkit.getWorlds()[0].worldBorder.size)
    }

    @Test
    fun startNeedsPermission() {
        start()
        assertShows(run("as Alice smpstart", "break Alice"), "§8[§6SmpLauncher§8] §cNo permission.", "cancelled: true")
    }

    @Test
    fun countdownThenLaunchEvenWithAnUnknownSound() {
        start("launch-countdown: 3\nsounds:\n  countdown-tick: NO_SUCH")
        // With a 3-second countdown the titles fill the first 60 ticks, and the launch is only
        // expected on the 61st.
        assertShows(run("smpstart", ticks = 60), "title: 3", "title: 1", "Invalid sound in config: NO_SUCH")
        assertShows(run(ticks = 1), "5000.0 over 60 s", "SMP LAUNCHED!")
        assertShows(run("smpstart"), "Already started!")
    }

    @Test
    fun gracePeriodCountsDownOnSidebarThenPvpIsOn() {
        start()
        val early = run("smpstart", "hit Alice Bob", ticks = 222)
        assertShows(early, "PvP is currently disabled!", "cancelled: true", "PvP Enables in: = 2", "20:00 = 1", "19:59 = 1")
        // That is 24202 ticks after smpstart in all. The console sees the broadcast because it is
        // one of the server's audiences.
        assertShows(run(ticks = 23980), "PvP ENABLED!", "[Console] §cPvP is now enabled!")
        assertNull(Bukkit.getScoreboardManager().mainScoreboard.getObjective("smp_timer"))
        assertEquals("false", cancels("hit Alice Bob"))
    }

    @Test
    fun blocksAreLockedUntilStartButForCreativeOps() {
        start()
        assertShows(run("break Alice", "place Alice"), "Wait for launch!\nBlockBreakEvent cancelled: true", "PlaceEvent cancelled: true")
        run("op Alice", "gamemode creative Alice", "gamemode creative Bob")
        assertEquals("false, false, true, true", cancels("break Alice", "place Alice", "place Bob", "gamemode survival Alice", "break Alice"))
        assertEquals("false, false", cancels("smpstart", "break Bob", "place Bob"))
    }
}
