package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.utils.Common;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Singleton holding the UUIDs of players who were moved out of spectator mode for the PIN prompt.
 * handleSavedModes uses it to switch them back.
 */
public class SpectatorManager {

    // Variables
    private final Set<UUID> playersInSavedSpectatorMode = new HashSet<>(4);

    // SpectatorManager instance
    private static SpectatorManager instance;

    // Get instance
    public static SpectatorManager getInstance() {
        if (instance == null) {
            instance = new SpectatorManager();
        }
        return instance;
    }

    // Constructor
    private SpectatorManager() {
        Common.tellConsole(true, "SpectatorManager initialized!");
    }

    // Add player to list of players in saved spectator mode
    public void addPlayerInSavedSpectatorMode(Player player) {
        Common.debugToConsole("Spectator list", "Adding %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        playersInSavedSpectatorMode.add(player.getUniqueId());
    }

    // Remove player from list of players in saved spectator mode
    public boolean removePlayerFromSavedSpectatorMode(Player player) {
        Common.debugToConsole("Spectator list", "Removing %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        // Returns whether the player was in the set.
        return playersInSavedSpectatorMode.remove(player.getUniqueId());
    }

    // Check if player is in list of players in saved spectator mode
    public boolean isPlayerInSavedSpectatorMode(Player player) {
        Common.debugToConsole("Spectator list", "Checking %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        return playersInSavedSpectatorMode.contains(player.getUniqueId());
    }
}
