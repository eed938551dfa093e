// Stand-in for Bukkit's SkullMeta, part of the stand-in server (stubs/).
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
}
