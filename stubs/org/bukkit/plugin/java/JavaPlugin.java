// Stand-in for the Bukkit/Spigot API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File configFile;
    private Logger logger;
    private FileConfiguration config = new FileConfiguration();

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(Server server, File dataFolder, Logger logger, Collection<String> commandNames) {
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = logger;
        for (String name : commandNames) {
            commands.put(name, new PluginCommand(name));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Gives the config as last loaded, empty until reloadConfig; Bukkit's loads config.yml with
     * the jar's defaults on first call.
     */
    public FileConfiguration getConfig() {
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.load(configFile);
    }

    /**
     * A write failure throws here; Bukkit logs it instead.
     */
    public void saveConfig() {
        config.save(configFile);
    }

    /** Copies the plugin's own config.yml out, unless there is one. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
