/*
 * Listener used when AuthMe is absent. Pre-login, the server join event and quit each pass
 * straight to the matching JoinAndLeaveListener handler, at HIGHEST priority and skipping
 * cancelled events, so the PIN flow starts as soon as the player joins.
 */
package dev.privoto.pinprompt.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

class NormalSupport implements Listener
{

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onPreLogin(AsyncPlayerPreLoginEvent event)
    {
        JoinAndLeaveListener.handlePreJoin(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onJoin(PlayerJoinEvent event)
    {
        JoinAndLeaveListener.handleJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onQuit(PlayerQuitEvent event)
    {
        JoinAndLeaveListener.handleLeave(event.getPlayer());
    }
}
