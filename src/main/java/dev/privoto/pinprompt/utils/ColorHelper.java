package dev.privoto.pinprompt.utils;

import org.bukkit.ChatColor;

/**
 * Turns the '&' colour codes of config texts into the server's.
 */
public class ColorHelper {

    /**
     * Constructor to prevent object instantiation.
     */
    private ColorHelper() {}

    public static String colorize(final String text) {
        // An '&' followed by a colour or format code becomes '§', so "&aHi" gives "§aHi".
        return ChatColor.translateAlternateColorCodes('&', text);
    }

}
