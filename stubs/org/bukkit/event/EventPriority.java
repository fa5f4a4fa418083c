// Stand-in for the Bukkit/Spigot API.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit has six priorities, LOWEST to MONITOR; only two exist here.
     */
    NORMAL, HIGHEST
}
