// Stand-in for Bukkit's BukkitTask, part of the stand-in server (stubs/).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
