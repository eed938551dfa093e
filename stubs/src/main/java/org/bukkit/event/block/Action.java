// Stand-in for Bukkit's block Action, part of the stand-in server (stubs/).
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
