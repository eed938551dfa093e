// Stand-in for Bukkit's InventoryView, part of the stand-in server (stubs/): the window a player has
// open, with the title shown for it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    public abstract void setTitle(String title);
}
