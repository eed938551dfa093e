// Stand-in for Bukkit's GameMode, part of the stand-in server (stubs/).
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
