// Stand-in for Bukkit's InventoryAction, part of the stand-in server (stubs/).
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF
}
