// Stand-in for Bukkit's CommandSender, part of the stand-in server (stubs/).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
