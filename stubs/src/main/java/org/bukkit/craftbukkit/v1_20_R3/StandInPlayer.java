// Part of the stand-in server (stubs/): a player. What the player sees or undergoes is printed as
// "[Name] ..." with the colour codes stripped.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final Inventory ownInventory = new StandInInventory(InventoryType.PLAYER, "Inventory");
    private final Map<PotionEffectType, Long> effectsUntilTick = new HashMap<>();
    private final Set<String> grantedPermissions = new HashSet<>();
    private InventoryView openView;
    private InetSocketAddress address;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private boolean op;
    private volatile boolean online;

    public StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server.getWorld("world"), 0, 64, 0);
        closeView();
    }

    public void show(String text) {
        server.print("[" + name + "] " + ChatColor.stripColor(text));
    }

    void setOnline(boolean online, InetSocketAddress address) {
        this.online = online;
        this.address = address;
        closeView();
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void grantPermission(String permission) {
        grantedPermissions.add(permission);
    }

    private void closeView() {
        openView = new StandInInventory.View(new StandInInventory(InventoryType.CRAFTING, "Crafting"), ownInventory, this, "Crafting");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        if (grantedPermissions.contains(permission)) {
            return true;
        }
        String permissionDefault = server.getPermissionDefault(permission);
        if ("true".equals(permissionDefault) || "false".equals(permissionDefault)) {
            return Boolean.parseBoolean(permissionDefault);
        }
        return "not op".equals(permissionDefault) ? !op : op;
    }

    @Override
    public void kickPlayer(String message) {
        // Unlike CraftBukkit, no PlayerKickEvent is called first, so no listener can cancel the
        // kick; only the server's disconnect follows, which calls PlayerQuitEvent.
        show("kicked: " + message);
        server.disconnect(this);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        // No PlayerTeleportEvent is called and the cause is ignored, unlike CraftBukkit, where a
        // listener may cancel or redirect the teleport.
        this.location = location;
        show("teleported to " + location);
        return true;
    }

    void moveTo(Location location) {
        this.location = location;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        show("title: " + title + " | subtitle: " + subtitle);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effectsUntilTick.put(effect.getType(), server.getScheduler().getCurrentTick() + effect.getDuration());
        show("effect " + effect.getType().getName() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        Long until = effectsUntilTick.get(type);
        return until != null && until > server.getScheduler().getCurrentTick();
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        if (effectsUntilTick.remove(type) != null) {
            show("effect " + type.getName() + " removed");
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // CraftBukkit calls InventoryOpenEvent and closes the current window first; this stub does
        // neither, and an Inventory not made by this server throws ClassCastException here.
        StandInInventory opened = (StandInInventory) inventory;
        openView = new StandInInventory.View(opened, ownInventory, this, opened.getTitle());
        show("opened " + opened.getType() + " window \"" + ChatColor.stripColor(opened.getTitle()) + "\": " + opened.describeItems());
        return openView;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is called here, unlike CraftBukkit.
        if (openView.getTopInventory().getType() != InventoryType.CRAFTING) {
            show("closed the window \"" + openView.getTitle() + "\"");
            closeView();
        }
    }

    /**
     * An empty body in this stub; CraftBukkit resends the inventory's contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is called, so no listener can cancel the change, unlike
        // CraftBukkit.
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
        show("game mode " + mode + (allowFlight ? ", can fly" : ", cannot fly"));
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        if (flying != value) {
            show(value ? "starts flying" : "stops flying");
        }
        flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (allowFlight != flight) {
            show(flight ? "can fly" : "cannot fly");
        }
        if (!flight) {
            setFlying(false);
        }
        allowFlight = flight;
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin not registered to send on channel " + channel);
        }
        List<String> strings = new ArrayList<>();
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(message))) {
            while (input.available() > 0) {
                strings.add(input.readUTF());
            }
        } catch (IOException exception) {
            strings.add("(" + message.length + " bytes)");
        }
        show("plugin message on " + channel + ": " + String.join(" ", strings));
    }
}
