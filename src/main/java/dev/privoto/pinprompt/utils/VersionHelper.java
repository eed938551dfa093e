package dev.privoto.pinprompt.utils;

import org.bukkit.Bukkit;

/**
 * Reads the running server's Minecraft version.
 */
public class VersionHelper {

    /**
     * Constructor to prevent object instantiation.
     */
    private VersionHelper() {}

    /**
     * @return The major version, such as 20 for a "1.20.4-R0.1-SNAPSHOT" Bukkit version
     */
    public static int getMajorVersionNumber() {
        // This takes the second dotted number before the first dash: "1.8.8-R0.1-SNAPSHOT" gives
        // 8. A version with no dot throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].split("\\.")[1]);
    }

    /**
     * @return The versioned CraftBukkit package name, such as "v1_19_R3", read from the server class's package
     */
    public static String getNMSVersion() {
        final String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // This returns the last package segment as it is, even when the package carries no
        // version.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

}
