// Stand-in for the Paper server API.
package org.bukkit.plugin.java

import java.io.File
import java.util.logging.*
import org.bukkit.Bukkit
import org.yaml.snakeyaml.Yaml

open class JavaPlugin {
    val server = Bukkit.getServer()
    private val name = "${server.description["name"]}"
    private val file = File(server.dir, "$name/config.yml")
    /**
     * A missing file throws here, while Bukkit gives an empty config with the jar's config.yml as
     * defaults, which this also lacks.
     */
    val config by lazy { FileConfiguration(Yaml().load(file.readText())) }
    val logger = object : Logger(name, null) {
        override fun log(record: LogRecord) = println("[$name] ${record.level}: ${record.message}")
    }

    open fun onEnable() {}

    fun getCommand(name: String) = server.commands[name]

    fun saveDefaultConfig() {
        file.parentFile.mkdirs()
        if (!file.exists()) file.writeBytes(javaClass.getResource("/config.yml")!!.readBytes())
    }
}

class FileConfiguration(private val root: Map<*, *>) {
    private fun get(path: String) = path.split('.').fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun getString(path: String) = get(path)?.toString()

    fun getInt(path: String, def: Int) = (get(path) as? Number)?.toInt() ?: def

    fun getLong(path: String, def: Long) = (get(path) as? Number)?.toLong() ?: def

    fun getDouble(path: String, def: Double) = (get(path) as? Number)?.toDouble() ?: def
}
