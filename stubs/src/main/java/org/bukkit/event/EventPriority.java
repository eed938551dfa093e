// Stand-in for Bukkit's EventPriority, part of the stand-in server (stubs/): handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
