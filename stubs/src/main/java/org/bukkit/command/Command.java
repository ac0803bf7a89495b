// Stand-in for the Bukkit API: a command, as handed to its executor (see README.md).
package org.bukkit.command;

public class Command {
}
