// Stand-in for Bukkit's Listener, part of the stand-in server (stubs/).
package org.bukkit.event;

public interface Listener {
}
