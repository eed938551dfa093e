// Stand-in for Bukkit's BlockFace, part of the stand-in server (stubs/).
package org.bukkit.block;

public enum BlockFace {
    UP
}
