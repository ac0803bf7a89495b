/*
 * Supplies tab-completion suggestions for the bba command by matching the word being typed against
 * fixed word lists or against bar names read from the plugin's config. The number of arguments
 * picks the list. The first word is matched against subcommands. The second is matched against
 * colors, styles, bar names or default options, depending on the first word. The third is matched
 * against colors or styles, but only after "default color" or "default style". Matching is a
 * case-insensitive prefix test, so an empty word matches the whole list.
 */
package org.dravodex.bossbarannounce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class BBATabCompleter implements TabCompleter {

    /**
     * Held only to read the current config when completing bar names for load.
     */
    private final JavaPlugin plugin;

    public BBATabCompleter(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Same subcommand words that BossBarAnnounce.onCommand switches on; suggestions come out in
     * this order.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("announce", "clear", "color", "style", "reload", "load", "default");
    private static final List<String> COLORS = Arrays.asList("RED", "BLUE", "GREEN", "YELLOW", "PURPLE", "WHITE", "PINK");
    private static final List<String> STYLES = Arrays.asList("SOLID", "SEGMENTED_6", "SEGMENTED_10", "SEGMENTED_12", "SEGMENTED_20");
    private static final List<String> DEFAULT_OPTIONS = Arrays.asList("color", "style");

    /**
     * Builds a fresh list on each call and returns it even when nothing matches, never null.
     * Positions with no list, such as anything after announce, clear or reload, therefore get no
     * suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Sous-commandes principales
            for (String sub : SUBCOMMANDS) {
                // Typing "C" lowercases to "c" and matches both "clear" and "color", while "cl"
                // keeps only "clear".
                if (sub.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "color":
                    for (String color : COLORS) {
                        if (color.toLowerCase().startsWith(args[1].toLowerCase())) {
                            completions.add(color);
                        }
                    }
                    break;
                case "style":
                    for (String style : STYLES) {
                        if (style.toLowerCase().startsWith(args[1].toLowerCase())) {
                            completions.add(style);
                        }
                    }
                    break;
                case "load":
                    // The config is read on every completion, so names added and reloaded show up
                    // at once. getKeys(false) lists only the top-level bar names under
                    // default-bars, not their text, color or style children.
                    ConfigurationSection section = plugin.getConfig().getConfigurationSection("default-bars");
                    if (section != null) {
                        for (String barName : section.getKeys(false)) {
                            if (barName.toLowerCase().startsWith(args[1].toLowerCase())) {
                                completions.add(barName);
                            }
                        }
                    }
                    break;
                case "default":
                    for (String opt : DEFAULT_OPTIONS) {
                        if (opt.toLowerCase().startsWith(args[1].toLowerCase())) {
                            completions.add(opt);
                        }
                    }
                    break;
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("default")) {
            if (args[1].equalsIgnoreCase("color")) {
                for (String color : COLORS) {
                    if (color.toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(color);
                    }
                }
            } else if (args[1].equalsIgnoreCase("style")) {
                for (String style : STYLES) {
                    if (style.toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(style);
                    }
                }
            }
        }

        return completions;
    }
}
