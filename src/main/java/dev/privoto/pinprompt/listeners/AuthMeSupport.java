/*
 * Listener used when AuthMe is enabled. Pre-login is handled as usual, but the PIN flow starts on
 * AuthMe's LoginEvent instead of the server join. Cleanup runs on both AuthMe logout and server
 * quit. Every handler passes the event to JoinAndLeaveListener at HIGHEST priority and skips
 * cancelled events.
 */
package dev.privoto.pinprompt.listeners;

import fr.xephi.authme.events.LoginEvent;
import fr.xephi.authme.events.LogoutEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

class AuthMeSupport implements Listener
{

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onPreLogin(AsyncPlayerPreLoginEvent event)
    {
        JoinAndLeaveListener.handlePreJoin(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onLogin(LoginEvent event)
    {
        JoinAndLeaveListener.handleJoin(event.getPlayer());
    }

    /**
     * handleLeave can run twice for one player, once here on logout and again on quit, which
     * schedules two asynchronous saves.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onLogout(LogoutEvent event)
    {
        JoinAndLeaveListener.handleLeave(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onQuit(PlayerQuitEvent event)
    {
        JoinAndLeaveListener.handleLeave(event.getPlayer());
    }
}
