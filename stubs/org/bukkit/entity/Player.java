// Stand-in for the Bukkit/Spigot API.
package org.bukkit.entity;

import java.io.PrintStream;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * A class here; Bukkit's Player is an interface.
 */
public class Player implements CommandSender {

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String where = position.name().toLowerCase().replace('_', ' ');
            out.println("[" + name + " " + where + "] " + BaseComponent.toLegacyText(components));
        }
    }

    private final String name;
    private final PrintStream out;
    private Location location;
    private boolean op;

    public Player(String name, Location location, PrintStream out) {
        this.name = name;
        this.location = location;
        this.out = out;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Ops hold what plugin.yml gives them; no player holds more. */
    @Override
    public boolean hasPermission(String name) {
        // The name is ignored; in Bukkit a non-op still holds permissions defaulting to true.
        return op;
    }
}
