// Stand-in for the Bukkit API: a boss bar and the players who see it (see README.md).
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(BarColor color) {
        this.color = color;
    }

    public void setStyle(BarStyle style) {
        this.style = style;
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removeAll() {
        players.clear();
    }

    /**
     * This returns the live list, while Bukkit gives an unmodifiable copy.
     */
    public List<Player> getPlayers() {
        return players;
    }

    /** How the stand-in server's "bars" shows it: title, color, style, progress and players. */
    @Override
    public String toString() {
        return String.format("\"%s\" %s %s %.2f %s", title, color, style, progress,
                players.stream().map(CommandSender::getName).toList());
    }
}
