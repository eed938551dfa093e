// Stand-in for Bukkit's ClickType, part of the stand-in server (stubs/).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT
}
