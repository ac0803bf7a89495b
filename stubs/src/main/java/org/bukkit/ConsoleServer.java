// Stand-in for a Bukkit server (see README.md): loads one plugin, runs its commands and ticks its tasks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {

    final Map<String, Player> players = new LinkedHashMap<>();
    final List<BossBar> bars = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Each task with its ticks left before it runs and its period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    public final PrintStream out;
    public final CommandSender console = new CommandSender("CONSOLE");

    public ConsoleServer(PrintStream out) {
        this.out = out;
        console.addPermission("*");
        Bukkit.server = this;
    }

    /**
     * Loads the plugin in a jar, or in a folder of classes, as its plugin.yml describes, with its
     * data folder named after it in pluginsFolder, registers its commands and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File path, File pluginsFolder) throws Exception {
        URLClassLoader jar = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = jar.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new PluginCommand());
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) jar.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), jar);
        plugin.onEnable();
        return plugin;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Player join(String name) {
        out.println(name + " joined the game");
        return players.computeIfAbsent(name, Player::new);
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        // The label is looked up exactly as typed, while Bukkit's command map lowercases it first,
        // so here "BBA" is an unknown command.
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            out.println("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** What the command suggests for the last word of the line, which may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The boss bars that some player sees. */
    public List<BossBar> getBossBars() {
        return bars.stream().filter(bar -> !bar.getPlayers().isEmpty()).toList();
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {delay, period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    /** One tick, a twentieth of a second: runs each task whose time has come. */
    public void tick() {
        for (Runnable task : new ArrayList<>(tasks.keySet())) {
            long[] timer = tasks.get(task);
            if (timer != null && timer[0]-- <= 0) {
                timer[0] = timer[1] - 1;
                task.run();
            }
        }
    }

    private void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "join":
                join(words[1]);
                break;
            case "op":
                players.get(words[1]).addPermission("*");
                break;
            case "perm":
                players.get(words[1]).addPermission(words[2]);
                break;
            case "as":
                dispatch(players.get(words[1]), words[2]);
                break;
            case "tab":
                out.println(tabComplete(console, line.stripLeading().substring(4)));
                break;
            case "bars":
                List<BossBar> shown = getBossBars();
                shown.forEach(out::println);
                if (shown.isEmpty()) {
                    out.println("No boss bar is shown");
                }
                break;
            default:
                dispatch(console, line);
        }
    }

    /** Usage: java -jar bukkit-stand-in.jar PLUGIN_JAR. Reads console lines until "stop". */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        ConsoleServer server = new ConsoleServer(System.out);
        File jar = new File(args[0]).getAbsoluteFile();
        server.load(jar, jar.getParentFile());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.currentTimeMillis() + 50; ; next += 50) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    return;
                }
                try {
                    server.handle(line);
                } catch (RuntimeException e) {
                    server.out.println("Error: " + e);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
