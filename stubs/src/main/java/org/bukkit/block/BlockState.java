// Stand-in for Bukkit's BlockState, part of the stand-in server (stubs/).
package org.bukkit.block;

public interface BlockState {
}
