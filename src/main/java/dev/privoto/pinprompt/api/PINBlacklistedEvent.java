package dev.privoto.pinprompt.api;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called when a player has chosen a blacklisted PIN as a new PIN.
 */
public class PINBlacklistedEvent extends PlayerEvent {

    /**
     * Bukkit finds the static getHandlerList by reflection to register listeners, so it must stay
     * public and static.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    public PINBlacklistedEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
