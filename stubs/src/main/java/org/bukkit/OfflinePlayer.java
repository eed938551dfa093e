// Stand-in for Bukkit's OfflinePlayer, part of the stand-in server (stubs/).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
