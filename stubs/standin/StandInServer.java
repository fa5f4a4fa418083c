// Stand-in server: loads the plugin as a server does and runs its jobs from a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            // Every name is granted; a real console, though an op, lacks permissions whose default
            // is false.
            return true;
        }
    };

    /** Enables the plugin that plugin.yml names, with its data folder in folder/plugins. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, PrintStream out) throws Exception {
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));

        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }
        };
        Map<String, Object> commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), logger, commands.keySet());
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.dispatch(line);
        }
        server.plugin.onDisable();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void dispatch(String line) {
        String[] words = line.split(" ");
        String to = words.length == 3 ? words[2] : "";
        if (words.length > 2 && words[0].equals("as")) {
            perform(player(words[1]), line.split(" ", 3)[2]);
        } else if (words.length == 2 && words[0].equals("op")) {
            player(words[1]).setOp(true);
        } else if (words[0].equals("portal") && (to.equals("end") || to.equals("nether"))) {
            boolean end = to.equals("end");
            move(words[1], end ? "world_the_end" : "world_nether", end ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL);
        } else if (words[0].equals("tp") && worlds.containsKey(to)) {
            move(words[1], to, TeleportCause.COMMAND);
        } else {
            perform(console, line);
        }
    }

    /** Runs a plugin command, or prints the completions of a tab line. */
    private void perform(CommandSender sender, String line) {
        boolean tab = line.startsWith("tab ");
        String[] words = (tab ? line.substring(4) : line).split(" ", tab ? -1 : 0);
        PluginCommand command = plugin.getCommand(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            out.println("Unknown command");
        } else if (tab) {
            out.println(command.tabComplete(sender, words[0], args));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private Player player(String name) {
        // A name seen for the first time makes a new player in "world", not op, without any join
        // event.
        return players.computeIfAbsent(name, n -> new Player(n, new Location(worlds.get("world")), out));
    }

    /** A portal's or a command's teleport: unless a handler cancels it, the player moves. */
    private void move(String name, String world, TeleportCause cause) {
        Player player = player(name);
        Location to = new Location(worlds.get(world));
        PlayerTeleportEvent event = cause == TeleportCause.COMMAND
                ? new PlayerTeleportEvent(player, player.getLocation(), to, cause)
                : new PlayerPortalEvent(player, player.getLocation(), to, cause);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.teleport(to);
        }
        out.println(name + " stands in " + player.getLocation().getWorld().getName());
    }
}
