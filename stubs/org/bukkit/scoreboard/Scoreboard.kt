// Stand-in for the Paper server API.
package org.bukkit.scoreboard

import net.kyori.adventure.text.Component

enum class Criteria { DUMMY }

enum class DisplaySlot { SIDEBAR }

class ScoreboardManager {
    val mainScoreboard = Scoreboard()
}

class Scoreboard {
    internal val objectives = mutableMapOf<String, Objective>()
    internal val scores = mutableSetOf<String>()
    val entries get() = scores.toSet()

    fun getObjective(name: String) = objectives[name]

    /**
     * A taken name silently replaces the old objective here, while Bukkit throws
     * IllegalArgumentException.
     */
    fun registerNewObjective(name: String, criteria: Criteria, displayName: Component) = Objective(this).also { objectives[name] = it }

    fun resetScores(entry: String) = scores.remove(entry)
}

class Objective(private val board: Scoreboard) {
    var displaySlot: DisplaySlot? = null

    fun getScore(entry: String) = Score(board, entry)

    fun unregister() = board.objectives.values.remove(this)
}

class Score(private val board: Scoreboard, private val entry: String) {
    var score = 0
        set(value) {
            field = value
            board.scores += entry
            println("Sidebar: $entry = $value")
        }
}
