// Stand-in for the Paper server API.
package org.bukkit.event.block

import org.bukkit.entity.Player
import org.bukkit.event.Event

class BlockBreakEvent(val player: Player) : Event()

class BlockPlaceEvent(val player: Player) : Event()
