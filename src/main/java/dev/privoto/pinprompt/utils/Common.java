package dev.privoto.pinprompt.utils;

import dev.privoto.pinprompt.PINPrompt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Common helper utility methods.
 */
public class Common {

    /**
     * DecimalFormat to format nanos to 2-digit precision.
     */
    private static final DecimalFormat NUMBER_FORMAT_NANO = new DecimalFormat("0.00");

    /**
     * Important variable for sound methods to prevent spam if config error detected.
     */
    private static final Collection<String> warnedSounds = new ArrayList<>();

    /**
     * Constructor to prevent object instantiation.
     */
    private Common() {}

    /**
     * Tell a CommandSender a message.
     *
     * The message will be colorized. Non-player senders receive it through the console.
     *
     * @param sender CommandSender to send message to
     * @param messages Messages to send to CommandSender
     */
    public static void tell(final CommandSender sender, final String... messages) {
        for (final String message : messages) {
            // Checked per message, so a mixed batch is impossible: non-player senders never
            // receive the text themselves, and every line goes to the server console instead.
            if (sender instanceof Player) {
                sender.sendMessage(ColorHelper.colorize(message));
            } else {
                tellConsole(true, message);
            }
        }
    }

    /**
     * Tell the server console a message.
     *
     * Automatically adds the plugin name prefix and optionally applies {@link ColorHelper} tags.
     *
     * @param colorize Whether or not {@link ColorHelper} should colorize the string
     * @param messages Messages to send to console
     */
    public static void tellConsole(final boolean colorize, final String... messages) {
        for (final String message : messages) {
            // The plugin name prefix is added to every message separately, so each console line is
            // self-contained.
            Bukkit.getConsoleSender().sendMessage("[%plugin_name%] ".replace("%plugin_name%", PluginInformation.getName())
                    + (colorize ? ColorHelper.colorize(message) : message));
        }
    }

    /**
     * Converts nanoseconds to milliseconds.
     *
     * Uses {@link #NUMBER_FORMAT_NANO}.
     *
     * @param nanos Nanoseconds
     * @return Milliseconds with a precision to 2 decimal places
     */
    public static String nanosToMillis(final long nanos) {
        // Cast before dividing to keep the fraction, e.g. 1234567 nanos gives "1.23" rather than
        // "1".
        return NUMBER_FORMAT_NANO.format((double) nanos/1000000);
    }

    /**
     * Simple helper to debug to console.
     *
     * Note: If "Debug Mode" is false in the config, debug won't be printed.
     *
     * @param title Debug prefix/title
     * @param messages Debug messages/information
     */
    public static void debugToConsole(final String title, final String... messages) {
        // Read on every call, so changing "Debug Mode" in the loaded config takes effect without
        // restarting.
        if (!PINPrompt.getInstance().getConfig().getBoolean("Debug Mode")) {
            return;
        }

        // Only the title is colorized. The messages below are sent raw, so any color codes in them
        // appear literally.
        tellConsole(true, "&c[DEBUG] " + title + ":");

        for (final String message : messages) {
            tellConsole(false, message);
        }
    }

    /**
     * Obtain a string config value by specifying the key only (minus the key default path).
     *
     * @param key Key to string in config (minus the key default path)
     * @param prefix Whether or not the language prefix should be added to the start of the string
     * @return A string that was inside the config in the "Language" section
     */
    public static String getLanguage(final String key, final boolean prefix) {
        // If the config returns null for a missing key, the concatenation yields the text "null"
        // rather than failing.
        return (prefix ? getLanguagePrefix() : "") + PINPrompt.getInstance().getConfig().getString("Language." + key);
    }

    /**
     * Obtain a string list config value by specifying the key only (minus the key default path).
     *
     * @param key Key to string list in config (minus the key default path)
     * @param prefix Whether or not the language prefix should be added to the start of each string
     * @return A string list that was inside the config in the "Language" section
     */
    public static List<String> getLanguageList(final String key, final boolean prefix) {
        if (!prefix) {
            // Without a prefix, the list is returned exactly as the config supplies it.
            return PINPrompt.getInstance().getConfig().getStringList("Language." + key);
        }

        final List<String> languageList = new ArrayList<>();

        for (final String message : PINPrompt.getInstance().getConfig().getStringList("Language." + key)) {
            // The prefix is read again for each element and prepended to every line, not only the
            // first.
            languageList.add(getLanguagePrefix() + message);
        }

        return languageList;
    }

    /**
     * Obtains the plugin language prefix.
     *
     * @param sender CommandSender (preferably a player)
     * @return Language prefix as a string, or an empty string if the sender is not a player
     */
    public static String getLanguagePrefix(final CommandSender sender) {
        // Console and other non-player senders get an empty prefix so their output is not prefixed
        // twice.
        return sender instanceof Player ? getLanguagePrefix() : "";
    }

    /**
     * Obtains the plugin language prefix.
     *
     * @return Language prefix as a string
     */
    public static String getLanguagePrefix() {
        return PINPrompt.getInstance().getConfig().getString("Language.Prefix");
    }

    /**
     * Gets a "Sound" inside the config.yml as a string.
     *
     * Use with {@link #playSound}.
     *
     * @param key Key to the Sound in the config you wish to obtain
     * @return Value stored under "Sound." followed by the key
     */
    public static String getSound(final String key) {
        return PINPrompt.getInstance().getConfig().getString("Sound." + key);
    }

    /**
     * Plays the specified sound to the specified player at the specified location.
     *
     * @param player Player to play the sound to
     * @param location Location to play the sound at
     * @param sound Sound to play, in the format: "&lt;sound&gt;:&lt;volume&gt;:&lt;pitch&gt;"
     *              Note - You can use "NONE" to play nothing (to disable built in sounds)
     */
    public static void playSound(final Player player, final Location location, final String sound) {
        // Wraps the single player in a set so both overloads share one parsing path.
        playSound(new HashSet<>(Arrays.asList(player)), location, sound);
    }

    /**
     * Plays the specified sound to the specified audience at the specified location.
     *
     * @param players Audience (players) to play the sound to
     * @param location Location to play the sound at
     * @param sound Sound to play, in the format: "&lt;sound&gt;:&lt;volume&gt;:&lt;pitch&gt;"
     *              Note - You can use "NONE" to play nothing (to disable built in sounds)
     */
    public static void playSound(final Set<Player> players, final Location location, final String sound) {
        // Expects exactly "name:volume:pitch", e.g. "SOUND:1.0:0.5" splits into three parts. Any
        // parts after the third are ignored.
        final String[] split = sound.split(":");

        // Checked before parsing, so "NONE" needs no volume or pitch.
        if (split[0].equalsIgnoreCase("NONE")) {
            return;
        }

        final Sound finalSound;
        final float volume;
        final float pitch;

        try {
            finalSound = Sound.valueOf(split[0]);
            volume = Float.parseFloat(split[1]);
            pitch = Float.parseFloat(split[2]);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // Each distinct bad string is reported only once. The collection is never cleared, so
            // it grows by one entry per distinct bad value.
            if (!warnedSounds.contains(sound)) {
                Common.tellConsole(true, "&cIncorrect Sound: \"%sound%\"".replace("%sound%", sound),
                        "&cPlease change this inside your config.yml to a correct sound of your Minecraft vesion!",
                        "&cAlso make sure you're providing a volume and pitch for the sound.");
                warnedSounds.add(sound);
            }

            return;
        }

        // Parsing happens once before the loop, so every player hears identical settings.
        for (Player player : players) {
            player.playSound(location, finalSound, volume, pitch);
        }
    }

    /**
     * Sends a colorized title and subtitle to the player.
     */
    public static void sendTitle(final Player player, final String title, final String subtitle) {
        player.sendTitle(ColorHelper.colorize(title), ColorHelper.colorize(subtitle));
    }
}
