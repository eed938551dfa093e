// Stand-in for Bukkit's InventoryType, part of the stand-in server (stubs/).
package org.bukkit.event.inventory;

public enum InventoryType {
    DISPENSER(9), CRAFTING(5), PLAYER(41);

    private final int size;

    InventoryType(int defaultSize) {
        this.size = defaultSize;
    }

    public int getDefaultSize() {
        return size;
    }

    public enum SlotType {
        CONTAINER, OUTSIDE
    }
}
