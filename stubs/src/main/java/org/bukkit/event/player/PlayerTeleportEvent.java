// Stand-in for Bukkit's PlayerTeleportEvent, part of the stand-in server (stubs/): its causes.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }

    public enum TeleportCause {
        PLUGIN
    }
}
