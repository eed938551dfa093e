// The stand-in server (stubs/): a plain stand-in for a Minecraft server, enough to load and run a
// Bukkit plugin. It ticks 20 times a second, and its console lines play the clients' part:
// join, quit, chat, click, close, move, interact, drop, break, place, login, logout, op, perm, tab,
// wait and stop; any other line is a console command.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import fr.xephi.authme.events.LoginEvent;
import fr.xephi.authme.events.LogoutEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class StandInServer implements Server {
    private final CommandMap commandMap = new StandInCommandMap();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager;
    private final List<PluginClassLoader> pluginLoaders = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> knownPlayers = new ConcurrentHashMap<>();
    private final List<StandInPlayer> onlinePlayers = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Object> consoleQueue = new ConcurrentLinkedQueue<>();
    private final File folder;
    private final PrintStream out;
    private final World world = () -> "world";
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        // Always true in this stub, where CraftBukkit's console is an operator and so still lacks
        // permissions whose default is false.
        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final Thread serverThread = new Thread(this::tickLoop, "Server thread");
    private volatile boolean running = true;
    private long waitUntilTick;

    public StandInServer(File folder, PrintStream out, boolean authMeEnabled) {
        this.folder = folder;
        this.out = out;
        this.pluginManager = new StandInPluginManager(authMeEnabled);
        Bukkit.setServer(this);
        commandMap.register("minecraft", new Command("gamemode") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Unlike the game's gamemode command, the target player is required; a mode name
                // that is not a GameMode constant throws from valueOf, which the command map's
                // dispatch reports to the sender.
                StandInPlayer player = args.length == 2 ? findOnline(args[1]) : null;
                if (!sender.hasPermission("minecraft.command.gamemode") || player == null) {
                    sender.sendMessage("Usage: gamemode <survival|creative|adventure|spectator> <online player>");
                    return true;
                }
                player.setGameMode(GameMode.valueOf(args[0].toUpperCase()));
                return true;
            }
        });
    }

    /**
     * Starts the server with the plugin jars named and AuthMe counted as enabled after --authme, then
     * reads console lines from standard input until "stop" or its end.
     */
    public static void main(String[] args) throws Exception {
        List<String> jars = new ArrayList<>(Arrays.asList(args));
        StandInServer server = new StandInServer(new File("."), System.out, jars.remove("--authme"));
        for (String jar : jars) {
            server.loadPlugin(new File(jar));
        }
        server.start();
        Thread console = new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    server.consoleQueue.add(line);
                }
            } catch (IOException exception) {
                exception.printStackTrace(server.out);
            }
            server.consoleQueue.add("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.serverThread.join();
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        File pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        PluginClassLoader loader = new PluginClassLoader(this, jar, pluginsFolder, getClass().getClassLoader(), pluginLoaders);
        pluginLoaders.add(loader);
        JavaPlugin plugin = loader.createPlugin();
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void start() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            print("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable throwable) {
                print("Error occurred while enabling " + plugin.getName());
                throwable.printStackTrace(out);
                disable(plugin);
            }
        }
        print("Done! The stand-in server is running.");
        serverThread.start();
    }

    /**
     * Runs console lines on the server thread, as if typed, then the given call there too, and returns
     * its result.
     */
    public <T> T console(Callable<T> then, String... lines) throws InterruptedException, ExecutionException {
        FutureTask<T> done = new FutureTask<>(then);
        consoleQueue.addAll(Arrays.asList(lines));
        consoleQueue.add(done);
        return done.get();
    }

    /**
     * Stops the server as the "stop" line does: disables the plugins and waits for the server thread.
     */
    public void stop() throws InterruptedException {
        consoleQueue.add("stop");
        serverThread.join();
    }

    private void tickLoop() {
        long nextTick = System.nanoTime();
        while (running) {
            Object item;
            while (running && scheduler.getCurrentTick() >= waitUntilTick && (item = consoleQueue.poll()) != null) {
                if (item instanceof Runnable) {
                    ((Runnable) item).run();
                } else {
                    runConsoleLine((String) item);
                }
            }
            if (!running) {
                break;
            }
            scheduler.tick();
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException exception) {
                    return;
                }
            }
        }
        shutdown();
    }

    private void disable(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable throwable) {
            print("Error occurred while disabling " + plugin.getName());
            throwable.printStackTrace(out);
        }
        // Bukkit's disablePlugin also unregisters the plugin's services and its plugin message
        // channels; this stub drops only tasks and listeners, so outgoing channels stay
        // registered.
        scheduler.cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    private void shutdown() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            disable(plugin);
        }
        for (StandInPlayer player : onlinePlayers) {
            player.kickPlayer("Server closed");
        }
        try {
            scheduler.shutdown();
            for (PluginClassLoader loader : pluginLoaders) {
                loader.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace(out);
        }
        for (Object item : consoleQueue) {
            if (item instanceof Runnable) {
                ((Runnable) item).run();
            }
        }
        print("Stand-in server stopped.");
    }

    private void runConsoleLine(String typed) {
        String line = typed.trim();
        String[] words = line.split(" +");
        StandInPlayer player = words.length > 1 ? findOnline(words[1]) : null;
        String command = words[0].toLowerCase();
        if (line.isEmpty()) {
            return;
        }
        if (command.equals("stop")) {
            running = false;
        } else if (command.equals("wait") && words.length == 2) {
            waitUntilTick = scheduler.getCurrentTick() + Long.parseLong(words[1]);
        } else if (command.equals("join") && words.length >= 2) {
            join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
        } else if (command.equals("op") && words.length == 2) {
            knownPlayer(words[1]).setOp(true);
            print("Made " + words[1] + " a server operator");
        } else if (command.equals("perm") && words.length == 3) {
            knownPlayer(words[1]).grantPermission(words[2]);
            print("Gave " + words[1] + " the permission " + words[2]);
        } else if (command.equals("tab")) {
            CommandSender sender = player != null ? player : console;
            String commandLine = typed.substring(Math.min(typed.length(), 4));
            commandLine = player == null ? commandLine : commandLine.substring(Math.min(commandLine.length(), words[1].length() + 1));
            print("Tab completions: " + String.join(", ", commandMap.tabComplete(sender, commandLine)));
        } else if (Arrays.asList("quit", "chat", "click", "close", "move", "interact", "drop", "break", "place", "login", "logout").contains(command)) {
            if (player == null) {
                print("No player named " + (words.length > 1 ? words[1] : "") + " is online");
            } else {
                playerAction(player, command, words, line);
            }
        } else if (!commandMap.dispatch(console, line)) {
            print("Unknown command. Type \"help\" for help.");
        }
    }

    private void playerAction(StandInPlayer player, String action, String[] words, String line) {
        Block block = () -> player.getLocation().add(1, 0, 0);
        switch (action) {
            case "quit":
                disconnect(player);
                break;
            case "chat":
                chat(player, line.substring(line.indexOf(words[1]) + words[1].length()).trim());
                break;
            case "click":
                click(player, words.length > 2 ? Integer.parseInt(words[2]) : 0, words.length > 3 && words[3].equalsIgnoreCase("right"));
                break;
            case "close":
                player.closeInventory();
                break;
            case "move":
                PlayerMoveEvent move = new PlayerMoveEvent(player, player.getLocation(), player.getLocation().add(1, 0, 0));
                if (act(player, move, "moves to " + move.getTo(), "cannot move")) {
                    player.moveTo(move.getTo());
                }
                break;
            case "interact":
                act(player, new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP), "uses the block at " + block.getLocation(), "cannot use the block");
                break;
            case "drop":
                ItemStack stone = new ItemStack(Material.STONE);
                act(player, new PlayerDropItemEvent(player, new Item() {}), "drops " + stone, "cannot drop " + stone);
                break;
            case "break":
                act(player, new BlockBreakEvent(block, player), "breaks the block at " + block.getLocation(), "cannot break the block");
                break;
            case "place":
                act(player, new BlockPlaceEvent(block, null, block, new ItemStack(Material.STONE), player, true), "places a block at " + block.getLocation(), "cannot place the block");
                break;
            case "login":
                pluginManager.callEvent(new LoginEvent(player));
                break;
            default:
                pluginManager.callEvent(new LogoutEvent(player));
                break;
        }
    }

    /**
     * Calls the event and prints what the player then does, or that it was cancelled.
     */
    private <T extends Event & Cancellable> boolean act(StandInPlayer player, T event, String done, String cancelled) {
        pluginManager.callEvent(event);
        player.show(event.isCancelled() ? cancelled : done);
        return !event.isCancelled();
    }

    private void join(String name, String ip) {
        if (findOnline(name) != null) {
            print(name + " is already online");
            return;
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException exception) {
            print("Not an IP address: " + ip);
            return;
        }
        StandInPlayer player = knownPlayer(name);
        // CraftBukkit calls AsyncPlayerPreLoginEvent on a login thread and PlayerLoginEvent before
        // PlayerJoinEvent; here the first runs on the server thread and no PlayerLoginEvent is
        // called.
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, player.getUniqueId());
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            player.show("cannot join: " + preLogin.getKickMessage());
            return;
        }
        player.setOnline(true, new InetSocketAddress(address, 25565));
        onlinePlayers.add(player);
        player.show("joined from " + ip);
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
    }

    void disconnect(StandInPlayer player) {
        if (onlinePlayers.contains(player)) {
            pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
            onlinePlayers.remove(player);
            player.setOnline(false, player.getAddress());
            player.show("left the game");
        }
    }

    private void chat(StandInPlayer player, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                player.show("command cancelled: " + message);
            } else if (!commandMap.dispatch(player, message.substring(1))) {
                player.show("Unknown command. Type \"/help\" for help.");
            }
            return;
        }
        // CraftBukkit calls this event off the server thread with every online player as a
        // recipient and prints the message through the event's format; here the recipients are
        // empty, the call is on the server thread and the original message is printed, ignoring
        // changes made by listeners.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, Collections.<Player>emptySet());
        pluginManager.callEvent(event);
        print(event.isCancelled() ? "[" + player.getName() + "] chat message cancelled: " + message : "<" + player.getName() + "> " + message);
    }

    /**
     * A click on a slot of the open window, counted from 1 over its top and then the player's own
     * inventory; any other number is a click outside the window.
     */
    private void click(StandInPlayer player, int slot, boolean right) {
        InventoryView view = player.getOpenInventory();
        int size = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        int rawSlot = slot >= 1 && slot <= size ? slot - 1 : -999;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot < 0 ? InventoryType.SlotType.OUTSIDE : InventoryType.SlotType.CONTAINER,
                rawSlot, right ? ClickType.RIGHT : ClickType.LEFT, right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL);
        Inventory clicked = event.getClickedInventory();
        ItemStack item = clicked == null ? null : clicked.getItem(event.getSlot());
        player.show((right ? "right-clicks " : "clicks ") + (rawSlot < 0 ? "outside the window" : item == null ? "empty slot " + slot : item + " in slot " + slot));
        pluginManager.callEvent(event);
        // Left or right, the whole stack is removed and held nowhere, unlike the game, where a
        // right click (PICKUP_HALF) lifts half the stack onto the cursor.
        if (item != null && !event.isCancelled()) {
            clicked.setItem(event.getSlot(), null);
            player.show("took " + item + " from slot " + slot);
        }
    }

    private StandInPlayer findOnline(String name) {
        for (StandInPlayer player : onlinePlayers) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private StandInPlayer knownPlayer(String name) {
        return knownPlayers.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
    }

    String getPermissionDefault(String permission) {
        for (PluginClassLoader loader : pluginLoaders) {
            String permissionDefault = loader.getPermissionDefault(permission);
            if (permissionDefault != null) {
                return permissionDefault;
            }
        }
        return null;
    }

    synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    @Override
    public String getName() {
        return "Stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    /**
     * Fixed in this stub, where CraftBukkit reads online-mode from the server properties.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    /**
     * Fixed at 20 here; CraftBukkit reads max-players from the server properties.
     */
    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(onlinePlayers);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = knownPlayers.get(name.toLowerCase());
        return known != null ? known : new StandInPlayer(this, name);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInPluginManager getMessenger() {
        return pluginManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        // The owner is ignored and not stored, where CraftBukkit's inventory keeps it as its
        // holder.
        return new StandInInventory(type, title);
    }
}
