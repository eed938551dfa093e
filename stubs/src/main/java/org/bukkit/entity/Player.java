// Stand-in for Bukkit's Player, part of the stand-in server (stubs/).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    UUID getUniqueId();

    @Override
    String getName();

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    @Deprecated
    void sendTitle(String title, String subtitle);

    boolean isFlying();

    void setFlying(boolean value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void updateInventory();

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
