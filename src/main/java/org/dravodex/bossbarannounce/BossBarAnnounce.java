/*
 * Registers the bba command and keeps one shared boss bar that commands create, retitle, recolor,
 * restyle and remove, optionally seeding it from a named config entry when the plugin enables.
 * onCommand routes each subcommand against the bossBar field. Both announce and
 * loadBossBarFromConfig create the bar only when the field is null, otherwise update it in place,
 * then add every online player. A timed announce schedules a per-tick countdown that drains the
 * progress and clears the field when it ends. Any code that sets the field to null makes that
 * countdown stop itself on its next tick.
 */
package org.dravodex.bossbarannounce;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BossBarAnnounce extends JavaPlugin implements CommandExecutor {

    /**
     * Null means no bar is shown; subcommands that need a bar check this first, and the countdown
     * checks it on every tick.
     */
    private BossBar bossBar;

    /** The countdown of the last timed announcement; a new announcement cancels it. */
    private BukkitRunnable countdown;

    @Override
    public void onEnable() {
        // The executor and completer are attached first, then the bundled config is written if
        // absent, before the auto-bossbar keys are read.
        getCommand("bba").setExecutor(this);
        getCommand("bba").setTabCompleter(new BBATabCompleter(this));
        saveDefaultConfig();
        getLogger().info("BossBarAnnounce enabled!");

        // Vérifier si auto bossbar est activé
        if (getConfig().getBoolean("auto-bossbar.enabled", false)) {
            String barName = getConfig().getString("auto-bossbar.name", "");
            // The entry's existence is checked here because loadBossBarFromConfig silently falls
            // back when text, color or style is missing.
            if (getConfig().contains("default-bars." + barName)) {
                loadBossBarFromConfig(barName);
                getLogger().info("Auto BossBar loaded: " + barName);
            } else {
                getLogger().warning("Auto BossBar '" + barName + "' not found in default-bars!");
            }
        }
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage text; all feedback goes
     * through sender messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bba.use")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§eUsage: /bba <announce|clear|color|style|reload|load|default>");
            return true;
        }

        String sub = args[0].toLowerCase();

        switch (sub) {
            case "announce":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /bba announce [time in seconds] <text>");
                    return true;
                }

                int time = -1;
                int messageIndex = 1;

                // A leading integer is taken as the duration and the text starts after it;
                // otherwise the whole remainder is text. "/bba announce 10 Hello" gives a
                // 10-second bar titled Hello, while "/bba announce Hello world" leaves time at -1.
                try {
                    time = Integer.parseInt(args[1]);
                    messageIndex = 2;
                } catch (NumberFormatException ignored) {}

                // Catches a duration with no text: "/bba announce 42" moves messageIndex to 2 with
                // only two arguments, so usage is printed instead of setting an empty title.
                if (args.length <= messageIndex) {
                    sender.sendMessage("§cUsage: /bba announce [time in seconds] <text>");
                    return true;
                }

                String message = String.join(" ", Arrays.copyOfRange(args, messageIndex, args.length));

                // The configured defaults matter only when a new bar is made; an existing bar
                // keeps its color and style and only gets the new title.
                if (bossBar == null) {
                    String defaultColor = getConfig().getString("defaults.color", "BLUE");
                    String defaultStyle = getConfig().getString("defaults.style", "SOLID");

                    BarColor color;
                    BarStyle style;

                    // An unrecognized configured name falls back to BLUE or SOLID instead of
                    // aborting the announcement.
                    try {
                        color = BarColor.valueOf(defaultColor.toUpperCase());
                    } catch (Exception e) {
                        color = BarColor.BLUE;
                    }
                    try {
                        style = BarStyle.valueOf(defaultStyle.toUpperCase());
                    } catch (Exception e) {
                        style = BarStyle.SOLID;
                    }

                    bossBar = Bukkit.createBossBar(message, color, style);
                } else {
                    bossBar.setTitle(message);
                }

                for (Player player : Bukkit.getOnlinePlayers()) {
                    bossBar.addPlayer(player);
                }

                sender.sendMessage("§aBossBar announcement set!");

                // Any earlier countdown is cancelled even when the new announcement is untimed. A
                // plain announce therefore stops an old timer, and the bar stays until cleared; a
                // zero or negative duration skips the countdown.
                if (countdown != null) countdown.cancel();

                if (time > 0) {
                    int finalTime = time;
                    bossBar.setProgress(1.0);
                    // Runs every tick starting immediately; at 20 ticks per second, a duration of
                    // finalTime seconds spans finalTime * 20 runs.
                    countdown = new BukkitRunnable() {
                        int ticks = 0;

                        @Override
                        public void run() {
                            // Another command cleared the bar, so the timer stops without touching
                            // it.
                            if (bossBar == null) {
                                this.cancel();
                                return;
                            }

                            ticks++;
                            // For a 5-second bar the total is 100 ticks, and after 50 runs
                            // progress is 1 - 50/100 = 0.5. The clamp keeps the value in the 0 to
                            // 1 range that setProgress accepts.
                            double progress = 1.0 - (ticks / (finalTime * 20.0));
                            if (progress < 0.0) progress = 0.0;
                            bossBar.setProgress(progress);

                            // On the last run the bar is hidden from everyone and the field is
                            // cleared, so the next announce builds a new bar from the saved
                            // defaults. The sender captured at announce time is notified.
                            if (ticks >= finalTime * 20) {
                                bossBar.removeAll();
                                bossBar = null;
                                sender.sendMessage("§eBossBar announcement automatically removed after " + finalTime + " seconds.");
                                this.cancel();
                            }
                        }
                    };
                    countdown.runTaskTimer(this, 0L, 1L);
                }

                break;

            case "clear":
                // Clearing also ends a running countdown indirectly, since the countdown sees the
                // null field on its next tick.
                if (bossBar != null) {
                    bossBar.removeAll();
                    bossBar = null;
                    sender.sendMessage("§aBossBar announcement removed!");
                } else {
                    sender.sendMessage("§cThere is currently no BossBar.");
                }
                break;

            case "color":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /bba color <RED|BLUE|GREEN|YELLOW|PURPLE|WHITE|PINK>");
                    return true;
                }

                if (bossBar == null) {
                    sender.sendMessage("§cPlease set an announcement first using /bba announce");
                    return true;
                }

                // Names match case-insensitively, so "red" and "RED" both select BarColor.RED;
                // anything else is rejected and the bar is left unchanged.
                try {
                    BarColor color = BarColor.valueOf(args[1].toUpperCase());
                    bossBar.setColor(color);
                    sender.sendMessage("§aBossBar color changed to §e" + color.name());
                } catch (IllegalArgumentException e) {
                    sender.sendMessage("§cInvalid color. Use: RED, BLUE, GREEN, YELLOW, PURPLE, WHITE, PINK");
                }
                break;

            case "style":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /bba style <SOLID|SEGMENTED_6|SEGMENTED_10|SEGMENTED_12|SEGMENTED_20>");
                    return true;
                }

                if (bossBar == null) {
                    sender.sendMessage("§cPlease set an announcement first using /bba announce");
                    return true;
                }

                try {
                    BarStyle style = BarStyle.valueOf(args[1].toUpperCase());
                    bossBar.setStyle(style);
                    sender.sendMessage("§aBossBar style changed to §e" + style.name());
                } catch (IllegalArgumentException e) {
                    sender.sendMessage("§cInvalid style. Use: SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20");
                }
                break;

            case "reload":
                // Rereads the config for later lookups; the bar already on screen is not changed.
                reloadConfig();
                sender.sendMessage("§aBossBarAnnounce config reloaded!");
                break;

            case "load":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /bba load <barName>");
                    return true;
                }

                String barName = args[1];

                // Unlike colors and styles, the bar name is case-sensitive, because it is used
                // directly as a config path segment.
                if (getConfig().contains("default-bars." + barName)) {
                    loadBossBarFromConfig(barName);
                    sender.sendMessage("§aBossBar loaded from config: " + barName);
                } else {
                    sender.sendMessage("§cBossBar '" + barName + "' not found in config.");
                }
                break;

            case "default":
                if (!sender.hasPermission("bba.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command.");
                    return true;
                }

                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /bba default <color|style> <value>");
                    return true;
                }

                String option = args[1].toLowerCase();
                String value = args[2];

                switch (option) {
                    case "color":
                        // The canonical enum name is stored and saved to disk, so later announce
                        // calls that create a bar read it back. The load subcommand uses each
                        // bar's own settings instead.
                        try {
                            BarColor color = BarColor.valueOf(value.toUpperCase());
                            getConfig().set("defaults.color", color.name());
                            saveConfig();
                            sender.sendMessage("§aDefault BossBar color set to §e" + color.name());
                        } catch (IllegalArgumentException e) {
                            sender.sendMessage("§cInvalid color. Use: RED, BLUE, GREEN, YELLOW, PURPLE, WHITE, PINK");
                        }
                        break;

                    case "style":
                        try {
                            BarStyle style = BarStyle.valueOf(value.toUpperCase());
                            getConfig().set("defaults.style", style.name());
                            saveConfig();
                            sender.sendMessage("§aDefault BossBar style set to §e" + style.name());
                        } catch (IllegalArgumentException e) {
                            sender.sendMessage("§cInvalid style. Use: SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20");
                        }
                        break;

                    default:
                        sender.sendMessage("§cInvalid option. Use: color | style");
                        break;
                }
                break;

            default:
                sender.sendMessage("§cUnknown subcommand. Use: announce | clear | color | style | reload | load | default");
                break;
        }

        return true;
    }

    /**
     * Shared by onEnable and the load subcommand, both of which check first that the entry exists.
     * Missing text, color or style fall back to "Default BossBar", BLUE and SOLID, not to the
     * defaults section. An existing bar is updated in place and keeps its current progress.
     */
    private void loadBossBarFromConfig(String barName) {
        String text = getConfig().getString("default-bars." + barName + ".text", "Default BossBar");
        String colorStr = getConfig().getString("default-bars." + barName + ".color", "BLUE");
        String styleStr = getConfig().getString("default-bars." + barName + ".style", "SOLID");

        BarColor color;
        BarStyle style;

        try {
            color = BarColor.valueOf(colorStr.toUpperCase());
        } catch (Exception e) {
            color = BarColor.BLUE;
        }

        try {
            style = BarStyle.valueOf(styleStr.toUpperCase());
        } catch (Exception e) {
            style = BarStyle.SOLID;
        }

        if (bossBar == null) {
            bossBar = Bukkit.createBossBar(text, color, style);
        } else {
            bossBar.setTitle(text);
            bossBar.setColor(color);
            bossBar.setStyle(style);
        }

        // As with announce, only players online at this moment are added.
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
    }
}
