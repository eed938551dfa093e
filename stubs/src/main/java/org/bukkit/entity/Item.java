// Stand-in for Bukkit's Item (a dropped item stack), part of the stand-in server (stubs/).
package org.bukkit.entity;

public interface Item {
}
