package dev.privoto.pinprompt.nms;

import org.bukkit.entity.Player;

/**
 * Per-version strategy for retitling the inventory a player already has open.
 */
public interface INMSImplementation {
    void updateGUITitle(Player p, String title);
}
