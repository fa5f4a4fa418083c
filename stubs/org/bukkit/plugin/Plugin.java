// Stand-in for the Bukkit/Spigot API.
package org.bukkit.plugin;

public interface Plugin {
}
