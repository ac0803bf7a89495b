// Stand-in for the Bukkit API: the console or a player running a command (see README.md).
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

public class CommandSender {

    private final String name;
    private final Set<String> permissions = new HashSet<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** "*" stands for every permission, as the console and operators hold. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    /** Prints the message on the server's console, without its color codes. */
    public void sendMessage(String message) {
        Bukkit.getServer().out.println(message.replaceAll("\u00a7.", ""));
    }
}
