// Stand-in for Bukkit's InventoryHolder, part of the stand-in server (stubs/).
package org.bukkit.inventory;

public interface InventoryHolder {
}
