/*
 * Tracks, by UUID, which players are in saved fly mode, in a set held by a lazily created single
 * instance. Each method logs a debug line and then adds, removes or checks the player's UUID;
 * nothing here stores the set elsewhere.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.utils.Common;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class FlyManager {

    private final Set<UUID> playersInSavedFlyMode;

    private static FlyManager instance;

    public static FlyManager getInstance() {
        if (instance == null) {
            instance = new FlyManager();
        }

        return instance;
    }

    private FlyManager() {
        this.playersInSavedFlyMode = new HashSet<>(4);

        Common.tellConsole(true, "FlyManager initialized!");
    }

    public void addPlayerInSavedFlyMode(Player player) {
        Common.debugToConsole("Fly list", "Adding %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        this.playersInSavedFlyMode.add(player.getUniqueId());
    }

    /**
     * Returns true only if the UUID was in the set, so a caller can tell whether anything was
     * removed.
     */
    public boolean removePlayerFromSavedFlyMode(Player player) {
        Common.debugToConsole("Fly list", "Removing %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        return this.playersInSavedFlyMode.remove(player.getUniqueId());
    }

    public boolean isPlayerInSavedFlyMode(Player player) {
        Common.debugToConsole("Fly list", "Checking %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        return this.playersInSavedFlyMode.contains(player.getUniqueId());
    }

}
