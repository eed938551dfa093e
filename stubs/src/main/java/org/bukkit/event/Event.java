// Stand-in for Bukkit's Event, part of the stand-in server (stubs/).
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
