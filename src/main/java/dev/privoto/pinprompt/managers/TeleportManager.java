/*
 * Moves a player to a configured spot when a PIN prompt opens for a reason listed in the plugin
 * config. One lazily created instance serves all callers. teleportPlayer checks Teleport.Enabled,
 * asks isEnabled whether the reason appears in Teleport.Reasons, and only then builds a Location
 * from the Teleport.Location values. Every value is read from getConfig() on each call rather than
 * cached.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.enums.EPINOpenReason;
import dev.privoto.pinprompt.utils.Common;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class TeleportManager {
    /**
     * Shared instance; stays null until the first getInstance() call creates it.
     */
    private static TeleportManager instance;

    // gets instance and initializes one if not found
    public static TeleportManager getInstance() {
        if (instance == null) {
            instance = new TeleportManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance() is the only way to create one, and the console message prints
     * once, at that moment.
     */
    private TeleportManager() {
        Common.tellConsole(true, "TeleportManager initialized!");
    }

    /**
     * Both the master switch and the per-reason list must allow the move; a missing
     * Teleport.Enabled key reads as false, so nothing happens.
     */
    public void teleportPlayer(Player player, EPINOpenReason reason) {
        if (PINPrompt.getInstance().getConfig().getBoolean("Teleport.Enabled") && isEnabled(reason)) {
            // Bukkit.getWorld returns null for an unknown world name, and the player then stays
            // where they are.
            World world = Bukkit.getWorld(PINPrompt.getInstance().getConfig().getString("Teleport.Location.World"));
            double x = PINPrompt.getInstance().getConfig().getDouble("Teleport.Location.X");
            double y = PINPrompt.getInstance().getConfig().getDouble("Teleport.Location.Y");
            double z = PINPrompt.getInstance().getConfig().getDouble("Teleport.Location.Z");
            // Rotation is stored as a double in the config and narrowed to float because Location
            // takes yaw and pitch as floats.
            float yaw = (float) PINPrompt.getInstance().getConfig().getDouble("Teleport.Location.Yaw");
            float pitch = (float) PINPrompt.getInstance().getConfig().getDouble("Teleport.Location.Pitch");

            if (world != null) {
                // The PLUGIN cause tells teleport event listeners that a plugin made the move.
                player.teleport(new Location(world, x, y, z, yaw, pitch), PlayerTeleportEvent.TeleportCause.PLUGIN);
            }
        }
    }

    private boolean isEnabled(EPINOpenReason reason) {
        // Case-insensitive membership test: list entries and reason.toString() are both
        // lowercased, so an entry written "Abc" matches a reason printing "ABC"; a missing or
        // empty list matches nothing.
        return PINPrompt.getInstance().getConfig().getStringList("Teleport.Reasons").stream().map(String::toLowerCase).collect(Collectors.toList()).contains(reason.toString().toLowerCase());
    }
}
