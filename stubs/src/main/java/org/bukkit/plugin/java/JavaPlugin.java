// Stand-in for the Bukkit API: the base of a plugin, loaded and enabled by the stand-in server (see README.md).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;

public abstract class JavaPlugin {

    private String name;
    private File configFile;
    private URLClassLoader jar;
    private ConfigurationSection config;

    /** Called by the stand-in server before onEnable, as Bukkit's plugin loader does. */
    public void init(String name, File dataFolder, URLClassLoader jar) {
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
        this.jar = jar;
    }

    public void onEnable() {
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    /** Copies the config.yml in the jar into the data folder, unless one is there already. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = jar.findResource("config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = ConfigurationSection.loadConfiguration(configFile);
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }
}
