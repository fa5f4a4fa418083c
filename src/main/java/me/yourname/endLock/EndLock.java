/*
 * Blocks players from entering the End until a stored unlock time has passed, or for as long as a
 * permanent lock flag is set. Both values are loaded from the plugin config at enable time and
 * then changed by two operator commands, which also write them back to the config. The two event
 * handlers send each teleport or portal use that leads into the End to one shared check. That
 * check cancels the move and shows the reason on the action bar. Tab completion suggests the same
 * words the command parser accepts.
 */
package me.yourname.endLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EndLock extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    // Dynamic state variables
    private long unlockTimestamp;
    /**
     * When true, entry is denied whatever unlockTimestamp holds, so the timer is only checked
     * while this is false.
     */
    private boolean isLockedForever;

    // Cached messages
    private String denyMessageTemplate;
    private String denyForeverMessage;

    @Override
    public void onEnable() {
        // Writes the bundled default config only if no config file exists yet, so the reads below
        // find the keys on first run.
        saveDefaultConfig();
        // Must run before the listener is registered so the first event sees loaded state rather
        // than zero defaults.
        loadConfigValues();
        
        getServer().getPluginManager().registerEvents(this, this);
        
        // Bind executor and auto-completer to both commands
        Objects.requireNonNull(getCommand("endlock")).setExecutor(this);
        Objects.requireNonNull(getCommand("endlock")).setTabCompleter(this);
        
        Objects.requireNonNull(getCommand("endlockforever")).setExecutor(this);
        Objects.requireNonNull(getCommand("endlockforever")).setTabCompleter(this);
        
        getLogger().info("EndLock Suite has been successfully enabled.");
    }

    private void loadConfigValues() {
        reloadConfig();
        // Missing key falls back to one hour.
        int delaySeconds = getConfig().getInt("unlock-delay-seconds", 3600);
        
        isLockedForever = getConfig().getBoolean("lock-forever", false);
        denyMessageTemplate = getConfig().getString("deny-message", "&c&lThe End is locked! &7It unlocks in: &e%time%");
        denyForeverMessage = getConfig().getString("deny-forever-message", "&c&lThe End is locked indefinitely by an Administrator!");
        
        // The delay counts from the moment of loading, so every enable starts the full configured
        // delay again; after /endlock end has saved 0 the timestamp is simply now, meaning
        // unlocked.
        unlockTimestamp = System.currentTimeMillis() + (delaySeconds * 1000L);
    }

    // ==========================================
    // Command Handling Logic
    // ==========================================
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Ops pass even without the permission node, and anyone with endlock.admin passes even if
        // not op.
        if (!sender.isOp() && !sender.hasPermission("endlock.admin")) {
            sender.sendMessage(ChatColor.RED + "You must be an Operator to use this command.");
            return true;
        }

        // The registered command name is used rather than the typed label, so aliases reach the
        // same branch.
        String commandName = cmd.getName().toLowerCase();

        // Handle /endlock [start/end] logic
        if (commandName.equals("endlock")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Usage: /endlock <start|end>");
                return true;
            }

            String subCommand = args[0].toLowerCase();

            if (subCommand.equals("end")) {
                isLockedForever = false;
                // Setting the timestamp to now makes the remaining time zero, which the teleport
                // check treats as unlocked.
                unlockTimestamp = System.currentTimeMillis();
                
                getConfig().set("lock-forever", false);
                // Saving zero keeps the End open after a restart, because loading adds the stored
                // delay to the load time.
                getConfig().set("unlock-delay-seconds", 0);
                saveConfig();
                
                sender.sendMessage(ChatColor.GREEN + "The End has been unlocked completely.");
                return true;
            }

            if (subCommand.equals("start")) {
                // Requires exactly the amount and the unit; any extra word is rejected here, not
                // ignored.
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /endlock start <amount> <minute|hour|day|week|month>");
                    return true;
                }

                try {
                    // A non-integer or out-of-int-range amount throws and is answered by the catch
                    // below.
                    int amount = Integer.parseInt(args[1]);
                    if (amount <= 0) {
                        sender.sendMessage(ChatColor.RED + "Amount must be a positive number.");
                        return true;
                    }

                    String unit = args[2].toLowerCase();
                    long multiplier;
                    
                    // Months are fixed at 30 days (2592000 s); singular and plural forms are both
                    // accepted, matched after lowercasing.
                    switch (unit) {
                        case "minute": case "minutes": multiplier = 60L; break;
                        case "hour": case "hours": multiplier = 3600L; break;
                        case "day": case "days": multiplier = 86400L; break;
                        case "week": case "weeks": multiplier = 604800L; break;
                        case "month": case "months": multiplier = 2592000L; break;
                        default:
                            sender.sendMessage(ChatColor.RED + "Invalid unit. Choose: minute, hour, day, week, or month.");
                            return true;
                    }

                    // multiplier is long, so the product is computed in long and cannot overflow
                    // even for a large int amount.
                    long totalSeconds = amount * multiplier;
                    
                    // Example: 5 weeks = 5 × 604800 = 3024000 s, above the 2592000 s cap, so it is
                    // rejected, while 1 month gives exactly 2592000 and passes.
                    if (totalSeconds < 60L || totalSeconds > 2592000L) {
                        sender.sendMessage(ChatColor.RED + "Duration out of bounds! Choose between 1 minute and 1 month.");
                        return true;
                    }

                    isLockedForever = false;
                    getConfig().set("lock-forever", false);
                    // The cast is lossless because the bound check above caps the value at
                    // 2592000.
                    getConfig().set("unlock-delay-seconds", (int) totalSeconds);
                    saveConfig();

                    // The in-memory deadline is computed from now, like the one built when values
                    // are loaded.
                    unlockTimestamp = System.currentTimeMillis() + (totalSeconds * 1000L);
                    sender.sendMessage(ChatColor.GREEN + "End lock timer scheduled for " + amount + " " + unit + ".");
                    
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Please enter a valid round number for the duration amount.");
                }
                return true;
            }
        }

        // Handle /endlockforever [on/off] logic
        if (commandName.equals("endlockforever")) {
            // Exactly one argument is required, so both no words and extra words show usage.
            if (args.length != 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /endlockforever <on|off>");
                return true;
            }

            String status = args[0].toLowerCase();
            if (status.equals("on")) {
                // Only the flag changes; unlockTimestamp is kept, so turning the lock off later
                // brings back any countdown still running.
                isLockedForever = true;
                getConfig().set("lock-forever", true);
                saveConfig();
                sender.sendMessage(ChatColor.RED + "The End has been locked infinitely.");
            } else if (status.equals("off")) {
                isLockedForever = false;
                getConfig().set("lock-forever", false);
                saveConfig();
                sender.sendMessage(ChatColor.GREEN + "Infinite lock disabled. (If a countdown timer was active, it remains active).");
            } else {
                sender.sendMessage(ChatColor.RED + "Invalid option. Choose 'on' or 'off'.");
            }
            return true;
        }

        // Any other /endlock subcommand reaches here and returns true with no reply, so Bukkit
        // prints no usage text.
        return true;
    }

    // ==========================================
    // Auto-Completer Logic
    // ==========================================
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Non-admins get an empty list, so the commands are not revealed through completion.
        if (!sender.isOp() && !sender.hasPermission("endlock.admin")) {
            return completions;
        }

        String commandName = cmd.getName().toLowerCase();

        // Auto-completer for /endlock
        if (commandName.equals("endlock")) {
            // Prefix match on the lowercased partial word; an empty word matches every option.
            if (args.length == 1) {
                String[] subs = {"start", "end"};
                for (String s : subs) {
                    if (s.startsWith(args[0].toLowerCase())) {
                        completions.add(s);
                    }
                }
            } else if (args.length == 2 && args[0].equalsIgnoreCase("start")) {
                // Suggest standard increments to help admins
                completeMatching(args[1], Arrays.asList("1", "5", "10", "24"), completions);
            } else if (args.length == 3 && args[0].equalsIgnoreCase("start")) {
                // Suggest time-unit tokens
                List<String> units = Arrays.asList("minute", "hour", "day", "week", "month");
                completeMatching(args[2], units, completions);
            }
        }

        // Auto-completer for /endlockforever
        if (commandName.equals("endlockforever")) {
            if (args.length == 1) {
                String[] options = {"on", "off"};
                for (String o : options) {
                    if (o.startsWith(args[0].toLowerCase())) {
                        completions.add(o);
                    }
                }
            }
        }

        return completions;
    }

    /**
     * Appends each target whose lowercase form begins with the lowercase input, keeping the order
     * of targets.
     */
    private void completeMatching(String input, List<String> targets, List<String> resultList) {
        for (String target : targets) {
            if (target.toLowerCase().startsWith(input.toLowerCase())) {
                resultList.add(target);
            }
        }
    }

    // ==========================================
    // Teleportation Enforcement Logic
    // ==========================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPortal(PlayerPortalEvent event) {
        // Only End portal use is checked; nether portal events pass through untouched.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL) {
            handleEndAttempt(event);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Moves whose destination is not in the End are ignored, including those with no
        // destination or world.
        if (event.getTo() == null || event.getTo().getWorld() == null || 
            event.getTo().getWorld().getEnvironment() != World.Environment.THE_END) {
            return;
        }
        // Teleports that start inside the End are let through, so players already there can move
        // about freely.
        if (event.getFrom().getWorld() != null && 
            event.getFrom().getWorld().getEnvironment() == World.Environment.THE_END) {
            return;
        }
        handleEndAttempt(event);
    }

    /**
     * Runs at HIGHEST priority, so this cancellation is applied after lower-priority listeners
     * have handled the event.
     */
    private void handleEndAttempt(PlayerTeleportEvent event) {
        Player player = event.getPlayer();

        // Check if permanently locked
        if (isLockedForever) {
            // The permanent lock wins over the timer and uses its own message with no time shown.
            event.setCancelled(true);
            String msg = ChatColor.translateAlternateColorCodes('&', denyForeverMessage);
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
            return;
        }

        // Check standard timer
        long now = System.currentTimeMillis();
        // Negative or zero means the deadline has passed and the event is left alone.
        long timeLeftMs = unlockTimestamp - now;

        if (timeLeftMs > 0) {
            event.setCancelled(true);

            // The placeholder is replaced before colour codes are translated, so '&' inside the
            // time text would also be converted.
            String timeString = formatTime(timeLeftMs);
            String formattedMessage = ChatColor.translateAlternateColorCodes('&', 
                    denyMessageTemplate.replace("%time%", timeString));
            
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(formattedMessage));
        }
    }

    private String formatTime(long ms) {
        // Sub-second remainders are truncated, so 500 ms shows as "0s".
        long seconds = ms / 1000;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) builder.append(days).append("d ");
        // Larger units force smaller ones to print: 3605000 ms gives 3605 s, which is 1 h, 0 m, 5
        // s, and prints "1h 0m 5s", while 90061000 ms prints "1d 1h 1m 1s".
        if (hours > 0 || days > 0) builder.append(hours).append("h ");
        if (minutes > 0 || hours > 0 || days > 0) builder.append(minutes).append("m ");
        // Seconds are always printed, so the result is never empty.
        builder.append(secs).append("s");

        return builder.toString();
    }
}
