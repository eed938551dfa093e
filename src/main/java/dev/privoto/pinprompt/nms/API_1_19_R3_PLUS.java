/*
 * Sets the title of the player's open inventory view through the Bukkit API, only while the player
 * is online and valid.
 */
package dev.privoto.pinprompt.nms;

import org.bukkit.entity.Player;

public class API_1_19_R3_PLUS implements INMSImplementation {

    @Override
    public void updateGUITitle(Player p, String title) {
        if (p.isOnline() && p.isValid()) {
            p.getOpenInventory().setTitle(title);
        }
    }

}
