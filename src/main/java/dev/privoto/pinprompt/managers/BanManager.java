/*
 * Keeps an in-memory set of banned player UUIDs, with an optional timed expiry, behind a lazily
 * created single instance. banUUID adds the UUID and, unless given -1, schedules a Bukkit task
 * that removes it after the given ticks. The task is kept in unbanTasks so that a later ban or an
 * unbanUUID call can cancel it. Nothing here writes bans to storage.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.utils.Common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class BanManager {

    private final Set<UUID> bannedPlayers;
    private final Map<UUID, BukkitTask> unbanTasks;

    private static BanManager instance;

    public static BanManager getInstance() {
        if (instance == null) {
            instance = new BanManager();
        }

        return instance;
    }

    private BanManager() {
        this.bannedPlayers = new HashSet<>(4);
        this.unbanTasks = new HashMap<>(4);

        Common.tellConsole(true, "BanManager initialized!");
    }

    public boolean isUUIDBanned(UUID uuid) {
        return this.bannedPlayers.contains(uuid);
    }

    public void banUUID(UUID uuid, double ticksUntilUnban) {
        Common.debugToConsole("Ban list", "Banning %uuid%".replace("%uuid%", uuid.toString()));

        this.bannedPlayers.add(uuid);

        // A new ban replaces the timed unban of an earlier one, so that task cannot end it early
        cancelUnbanTask(uuid);

        // -1 means a permanent ban without a scheduled unban
        if (ticksUntilUnban != -1.0) {
            // The cast truncates the ticks, so 20.9 schedules after 20 ticks. The task removes
            // only the UUID from the set; its entry stays in unbanTasks until a later ban or unban
            // of that UUID cancels and removes it.
            BukkitTask task = Bukkit.getScheduler().runTaskLater(PINPrompt.getInstance(), () -> this.bannedPlayers.remove(uuid), (long) ticksUntilUnban);
            this.unbanTasks.put(uuid, task);
        }
    }

    /**
     * Returns false and changes nothing when the UUID is not banned. Otherwise it removes the UUID
     * and cancels any pending timed unban.
     */
    public boolean unbanUUID(UUID uuid) {
        if (isUUIDBanned(uuid)) {
            Common.debugToConsole("Ban list", "Unbanning %uuid%".replace("%uuid%", uuid.toString()));

            this.bannedPlayers.remove(uuid);

            cancelUnbanTask(uuid);

            return true;
        }

        return false;
    }

    private void cancelUnbanTask(UUID uuid) {
        if (this.unbanTasks.containsKey(uuid)) {
            this.unbanTasks.get(uuid).cancel();
            this.unbanTasks.remove(uuid);
        }
    }

}
