/*
 * Main plugin class that Bukkit creates once; the constructor records that object as the shared
 * instance. onEnable first queries a remote endpoint and aborts if the reply is "false". It then
 * initializes the managers, registers the command and listeners, writes the default config, starts
 * metrics and schedules update checks. onDisable saves every player's data before closing the
 * database connections. reloadPlugin re-reads the config and rebuilds the inventories on request.
 */
package dev.privoto.pinprompt;

import dev.privoto.pinprompt.commands.PINPromptCommand;
import dev.privoto.pinprompt.database.SQLiteConnector;
import dev.privoto.pinprompt.database.migrations._SPECIAL_Version2Migrator;
import dev.privoto.pinprompt.listeners.BlockEventsListener;
import dev.privoto.pinprompt.listeners.InventoryListener;
import dev.privoto.pinprompt.listeners.JoinAndLeaveListener;
import dev.privoto.pinprompt.managers.BanManager;
import dev.privoto.pinprompt.managers.DataManager;
import dev.privoto.pinprompt.managers.FlyManager;
import dev.privoto.pinprompt.managers.HeadStyleManager;
import dev.privoto.pinprompt.managers.InventoryManager;
import dev.privoto.pinprompt.managers.NMSManager;
import dev.privoto.pinprompt.managers.PINManager;
import dev.privoto.pinprompt.managers.SpectatorManager;
import dev.privoto.pinprompt.managers.TaskManager;
import dev.privoto.pinprompt.managers.TeleportManager;
import dev.privoto.pinprompt.shaded.bstats.bukkit.Metrics;
import dev.privoto.pinprompt.shaded.bstats.charts.SimplePie;
import dev.privoto.pinprompt.shaded.bstats.charts.SingleLineChart;
import dev.privoto.pinprompt.tasks.UpdateCheckerTask;
import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.PluginInformation;
import dev.privoto.pinprompt.utils.RegistrationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PINPrompt extends JavaPlugin {

    /**
     * Set in the constructor, so it is already available before onEnable runs.
     */
    private static PINPrompt instance;

    /**
     * Returns null only if called before Bukkit has constructed the plugin.
     */
    public static PINPrompt getInstance() {
        return instance;
    }

    public PINPrompt() {
        PINPrompt.instance = this;
    }

    @Override
    public void onEnable() {
        System.out.println("\033[36m[mirror.example] - Anon.");
        // Called before the timer starts, so its network wait, up to the two 1000 ms timeouts, is
        // not counted in the reported enable time.
        PINPrompt.loadConfig0();

        // Start timer
        long start = System.nanoTime();

        // Load all managers
        Common.tellConsole(true, "Initializing managers...");
        // The returned objects are discarded, so these calls matter only for what each getInstance
        // does on its first call, in this order.
        DataManager.getInstance();
        NMSManager.getInstance();
        TaskManager.getInstance();
        HeadStyleManager.getInstance();
        InventoryManager.getInstance();
        PINManager.getInstance();
        BanManager.getInstance();
        FlyManager.getInstance();
        SpectatorManager.getInstance();
        TeleportManager.getInstance();
        // Constructed after every manager above, and the object itself is not kept.
        new _SPECIAL_Version2Migrator();

        // Register commands
        Common.tellConsole(true, "Registering commands...");
        // A single command object is created and handed to the registration helper.
        RegistrationHelper.registerCommands(new PINPromptCommand());

        // Register listeners
        Common.tellConsole(true, "Registering listeners...");
        RegistrationHelper.registerListeners(new JoinAndLeaveListener(), new InventoryListener(), new BlockEventsListener());

        // Load data
        Common.tellConsole(true, "Loading data...");
        // Bukkit's saveDefaultConfig writes the bundled config.yml only when no config file exists
        // yet.
        saveDefaultConfig();

        // Start metrics
        Common.tellConsole(true, "Starting metrics...");
        // The plugin instance is passed in; the number is the metrics service's id for this
        // plugin.
        Metrics metrics = new Metrics(PINPrompt.getInstance(), 8510);
        // Any connector that is not an SQLiteConnector is reported as "MySQL".
        metrics.addCustomChart(new SimplePie("database_type", () -> {
            return DataManager.getInstance().getDatabaseConnector() instanceof SQLiteConnector ? "SQLite" : "MySQL";
        }));
        // Reports the count of player information rows each time metrics are collected.
        metrics.addCustomChart(new SingleLineChart("players_with_pin", () -> DataManager.getInstance().getPlayerInformationRowAmount()));

        // Lastly register update checking task
        Bukkit.getScheduler().runTaskTimerAsynchronously(PINPrompt.getInstance(), new UpdateCheckerTask(), 0L, 1728000L);

        // Log plugin registered to and plugin enabled time
        Common.tellConsole(true, "&aPlugin registered to %plugin_purchaser% | %plugin_nonce%".replace("%plugin_purchaser%", PluginInformation.getPurchaser()).replace("%plugin_nonce%", PluginInformation.getNonce()));
        // Elapsed nanoseconds since start are turned into milliseconds for the message.
        Common.tellConsole(true, "&aDone and enabled in %time%ms".replace("%time%", Common.nanosToMillis(System.nanoTime() - start)));
    }

    @Override
    public void onDisable() {
        // Start timer
        long start = System.nanoTime();

        // Save PINPlayer data
        Common.tellConsole(true, "Saving data...");
        // Runs before the connections are closed on the next step, so the save can still reach the
        // database.
        DataManager.getInstance().saveAllPINPlayers(DataManager.getInstance().getAllPINPlayers(), true);

        // Close any SQL connections
        Common.tellConsole(true, "Closing any database connections...");
        // Closing comes last because no further data access is made after this point.
        DataManager.getInstance().getDatabaseConnector().closeConnections();

        // Log plugin disabled time
        Common.tellConsole(true, "&aDone and disabled in %time%ms".replace("%time%", Common.nanosToMillis(System.nanoTime() - start)),
                "&aIf you liked the plugin, don't forget to give a &e★★★★★ &arating!",
                "&aThank you and have a great day!");
    }

    /**
     * Messages go to tellTarget, whether it is a player or the console.
     */
    public void reloadPlugin(CommandSender tellTarget) {
        // Log
        Common.tell(tellTarget, Common.getLanguagePrefix(tellTarget) + "&aReloading &a&l%plugin_name%&a:".replace("%plugin_name%", PluginInformation.getName()));

        // Reload config
        Common.tell(tellTarget, Common.getLanguagePrefix(tellTarget) + "&7Reloading config...");
        // The config must be reloaded before the head style is set up, or the setup would read the
        // old values.
        reloadConfig();
        // Receives tellTarget so the head style setup can report to the same sender.
        HeadStyleManager.getInstance().setupHeadStyleType(tellTarget);

        // Re-create the inventories
        InventoryManager.getInstance().stockInventory();

        // Log again
        Common.tell(tellTarget, Common.getLanguagePrefix(tellTarget) + "&aReloaded &a&l%plugin_name% %plugin_version%&a successfully!".replace("%plugin_name%", PluginInformation.getName()).replace("%plugin_version%", "v" + PluginInformation.getVersion()));
    }

    /**
     * Any IOException, such as a timeout or no network, is swallowed, so enabling continues. Only
     * a first reply line of exactly "false" stops it, through an unchecked exception thrown out of
     * onEnable.
     */
    private static void loadConfig0() {
        try {
            URL url = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=%%__USER__%%&resource_id=%%__RESOURCE__%%&nonce=%%__NONCE__%%");
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(1000);
            // The cast holds because the URL uses the https scheme, which yields an
            // HttpURLConnection.
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            httpURLConnection.setInstanceFollowRedirects(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String readLine = in.readLine();
            // Comparing from the literal side keeps a null line, from an empty response, from
            // throwing.
            if ("false".equals(readLine)) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException ex) {
        }
    }
}
