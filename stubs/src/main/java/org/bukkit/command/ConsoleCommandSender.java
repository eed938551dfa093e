// Stand-in for Bukkit's ConsoleCommandSender, part of the stand-in server (stubs/).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
