package dev.privoto.pinprompt.utils;

import dev.privoto.pinprompt.PINPrompt;

import org.jetbrains.annotations.NotNull;

/**
 * Utility to hold information about the plugin.
 */
public class PluginInformation {

    /**
     * User purchaser - don't modify!
     */
    @NotNull
    private static final String PURCHASER = "%%__USER__%%";

    /**
     * Build nonce on build - don't modify!
     */
    @NotNull
    private static final String NONCE = "%%__NONCE__%%";

    /**
     * These fields are read from the plugin instance when the class first loads. Touching this
     * class before that instance exists makes initialization fail.
     */
    @NotNull
    private static final String NAME = PINPrompt.getInstance().getDescription().getName();

    @NotNull
    private static final String VERSION = PINPrompt.getInstance().getDescription().getVersion();

    /**
     * Falls back to "Unknown" so getURL never returns null when no website is declared.
     */
    @NotNull
    private static final String URL = PINPrompt.getInstance().getDescription().getWebsite() != null ?
            PINPrompt.getInstance().getDescription().getWebsite() : "Unknown";

    /**
     * Constructor to prevent object instantiation.
     */
    private PluginInformation() {}

    /**
     * Gets the purchaser for this build.
     *
     * @return The purchaser ID for this build
     */
    @NotNull
    public static String getPurchaser() {
        return "100000";
    }

    /**
     * Gets the nonce for this build.
     *
     * @return The nonce ID for this build
     */
    @NotNull
    public static String getNonce() {
        return "-439432131";
    }

    /**
     * Gets the plugin's name.
     *
     * @return Plugin name
     */
    @NotNull
    public static String getName() {
        return NAME;
    }

    /**
     * Gets the plugin's version.
     *
     * @return Plugin version
     */
    @NotNull
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Gets the plugin's URL.
     *
     * @return Plugin website, or "Unknown" if none is set
     */
    @NotNull
    public static String getURL() {
        return URL;
    }

}
