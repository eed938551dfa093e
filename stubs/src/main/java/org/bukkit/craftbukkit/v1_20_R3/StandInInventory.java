// Part of the stand-in server (stubs/): an inventory of one type and title, and the window a player
// has open on it above their own inventory.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;

    public StandInInventory(InventoryType type, String title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[type.getDefaultSize()];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    /**
     * The slots that hold an item, counted from 1 as the console's click line counts them.
     */
    public String describeItems() {
        List<String> described = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                described.add("slot " + (i + 1) + ": " + items[i]);
            }
        }
        return described.isEmpty() ? "empty" : String.join(", ", described);
    }

    public static class View extends InventoryView {
        private final Inventory top;
        private final Inventory bottom;
        private final StandInPlayer player;
        private String title;

        public View(Inventory top, Inventory bottom, StandInPlayer player, String title) {
            this.top = top;
            this.bottom = bottom;
            this.player = player;
            this.title = title;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return bottom;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
            player.show("window title: " + title);
        }
    }
}
