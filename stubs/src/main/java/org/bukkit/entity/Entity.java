// Stand-in for Bukkit's Entity, part of the stand-in server (stubs/).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Unlike Bukkit's Item, this one has no methods and is no Entity.
 */
public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    boolean isValid();
}
