package dev.privoto.pinprompt.utils;

import dev.privoto.pinprompt.PINPrompt;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;

public class RegistrationHelper {

    /**
     * Constructor to prevent object instantiation.
     */
    private RegistrationHelper() {}

    /**
     * Registers one or more Bukkit commands.
     *
     * @param commands Bukkit commands to register
     */
    public static void registerCommands(final Command... commands){
        CommandMap map = null;

        //Attempt to access bukkit command map
        try {
            // getDeclaredField searches only the runtime server class itself, not its
            // superclasses. A server implementation without this field there ends up in the catch
            // block.
            final Field mapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");

            mapField.setAccessible(true);

            map = (CommandMap) mapField.get(Bukkit.getServer());
        } catch (final Exception exception) {
            Common.tellConsole(true, "&cERROR REGISTERING COMMANDS - PLEASE REPORT THIS ISSUE!");
            exception.printStackTrace();
            // After a failure, none of the given commands is registered.
            return;
        }

        for(Command command : commands){
            // The label is passed as the fallback prefix that the command map uses when names
            // clash.
            map.register(command.getLabel(), command);
        }
    }

    /**
     * Registers one or more Bukkit listeners.
     *
     * @param listeners Listeners to register
     */
    public static void registerListeners(final Listener... listeners) {
        final PluginManager pluginManager = Bukkit.getPluginManager();

        for (final Listener listener : listeners) {
            // Every listener is registered under the plugin instance, so Bukkit drops them when
            // the plugin is disabled.
            pluginManager.registerEvents(listener, PINPrompt.getInstance());
        }
    }

}
