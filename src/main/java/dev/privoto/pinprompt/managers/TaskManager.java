/*
 * Keeps one timeout task handle per player UUID so the prompt's per-tick task can be stopped once
 * the player finishes. cancelTimeOutTaskForPlayer cancels and forgets the handle, also clears
 * blindness, and returns whether a task was found.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.utils.Common;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class TaskManager {

    // Variables
    private final HashMap<UUID, BukkitTask> timeoutTasks = new HashMap<>(4);

    // TaskManager instance
    private static TaskManager instance;

    // Get instance
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    // Constructor
    private TaskManager() {
        Common.tellConsole(true, "TaskManager initialized!");
    }

    // Push player in timeout task
    public void putPlayerInTimeOutTask(Player player, BukkitTask bukkitTask) {
        // A later put for the same player replaces the stored handle; only the stored one can be
        // cancelled here.
        this.timeoutTasks.put(player.getUniqueId(), bukkitTask);
    }

    // Cancel player's timeout task
    public boolean cancelTimeOutTaskForPlayer(Player player) {
        BukkitTask bukkitTask = timeoutTasks.get(player.getUniqueId());
        if (bukkitTask != null) {
            Common.debugToConsole("Timeout task", "Cancelling task for %uuid%".replace("%uuid%", player.getUniqueId().toString()));
            bukkitTask.cancel();
            // Removing after cancelling makes a second call return false and skip the blindness
            // removal.
            timeoutTasks.remove(player.getUniqueId());
            // Remove blindness effect if added
            if (player.hasPotionEffect(PotionEffectType.BLINDNESS)) {
                player.removePotionEffect(PotionEffectType.BLINDNESS);
            }
            return true;
        }
        return false;
    }
}
