// Stand-in for Bukkit's EventException, part of the stand-in server (stubs/).
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
