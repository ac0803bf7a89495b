// Stand-in for the Bukkit API: the colors of a boss bar (see README.md).
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
