// Stand-in for Bukkit's World, part of the stand-in server (stubs/).
package org.bukkit;

public interface World {
    String getName();
}
