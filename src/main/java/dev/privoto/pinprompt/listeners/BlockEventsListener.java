/*
 * Cancels chat, commands, movement, interaction, item drops, block breaking and block placing for
 * any player whom PINManager reports as still needing to enter a PIN or as creating one. Each
 * handler runs at HIGHEST priority, skips events that are already cancelled and passes its event
 * to one shared check. The listener keeps no state of its own and reads the PINManager singleton
 * anew on every event.
 */
package dev.privoto.pinprompt.listeners;

import dev.privoto.pinprompt.managers.PINManager;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Blocks what a player does while they need to enter or create a PIN.
 */
public class BlockEventsListener implements Listener
{

    /**
     * AsyncPlayerChatEvent may be delivered off the main thread, so the PINManager lookup below
     * then runs on that thread.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onChat(AsyncPlayerChatEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onCommand(PlayerCommandPreprocessEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onMove(PlayerMoveEvent event)
    {
        // PlayerMoveEvent also fires for head turns, so cancelling it here holds a player's
        // position and view while a PIN is pending.
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onInteract(PlayerInteractEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onDrop(PlayerDropItemEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onBreak(BlockBreakEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true) public void onPlace(BlockPlaceEvent event)
    {
        cancelIfInPIN(event.getPlayer(), event);
    }

    private static void cancelIfInPIN(Player player, Cancellable event)
    {
        // The UUID is checked against both PINManager states, and being in either one is enough to
        // cancel.
        if (PINManager.getInstance().isPlayerNeedingPIN(player.getUniqueId()) || PINManager.getInstance().isPlayerCreatingPIN(player.getUniqueId()))
        {
            event.setCancelled(true);
        }
    }
}
