// Stand-in for Bukkit's ItemMeta, part of the stand-in server (stubs/).
package org.bukkit.inventory.meta;

public interface ItemMeta {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);
}
