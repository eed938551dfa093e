package dev.privoto.pinprompt.nms;

import org.bukkit.entity.Player;

/**
 * Per-version strategy for retitling the inventory a player already has open.
 */
public interface INMSImplementation {
    void updateGUITitle(Player p, String title);

    /**
     * The title as a JSON text component, with backslashes and quotes escaped.
     */
    static String toJSONText(String title) {
        return "{\"text\": \"" + title.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
