// Stand-in for the Bukkit API: static access to the running stand-in server (see README.md).
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class Bukkit {

    static ConsoleServer server;

    private Bukkit() {
    }

    public static ConsoleServer getServer() {
        return server;
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        server.bars.add(bar);
        return bar;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }
}
