// Stand-in for Bukkit's Cancellable, part of the stand-in server (stubs/).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
