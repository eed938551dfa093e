/*
 * Retitles the window a player has open by reflection into server internals. The constructor looks
 * up each class, field, method and constructor once; only CraftPlayer's package comes from
 * VersionHelper.getNMSVersion(), and members are found by the literal names listed. updateGUITitle
 * reads the active container's window id, sends an open-window packet with that id and the new
 * title, then calls Bukkit's updateInventory. If any lookup throws, the fields after it stay null,
 * and every later updateGUITitle call fails and is caught and printed there.
 */
package dev.privoto.pinprompt.nms;

import dev.privoto.pinprompt.utils.VersionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class NMS_1_18_R1 implements INMSImplementation {
    private Method method_CraftPlayer_getHandle;
    private Method method_PlayerConnection_sendPacket;
    private Method method_ChatSerializer_fromString;
    private Class<?> class_EntityHuman;
    private Class<?> class_EntityPlayer;
    private Class<?> class_Container;
    private Class<?> class_Containers;
    private Class<?> class_Packet;
    private Class<?> class_IChatBaseComponent;
    private Field field_EntityPlayer_playerConnection;
    private Field field_EntityPlayer_activeContainer;
    private Field field_Container_windowId;
    /**
     * Read once from the static field g of class_Containers; each reopen uses this type, whatever
     * container is open.
     */
    private Object GENERIC_3X3;
    private Constructor<?> constructor_PacketPlayOutOpenWindow;

    public NMS_1_18_R1() {
        try {
            this.method_CraftPlayer_getHandle = Class.forName("org.bukkit.craftbukkit." + VersionHelper.getNMSVersion() + ".entity.CraftPlayer").getDeclaredMethod("getHandle");
            this.class_EntityHuman = Class.forName("net.minecraft.world.entity.player.EntityHuman");
            this.class_EntityPlayer = Class.forName("net.minecraft.server.level.EntityPlayer");
            this.field_EntityPlayer_playerConnection = this.class_EntityPlayer.getDeclaredField("b");
            // The field bW is looked up on EntityHuman because getDeclaredField ignores inherited
            // fields; it is later read from the player handle.
            this.field_EntityPlayer_activeContainer = this.class_EntityHuman.getDeclaredField("bW");
            this.class_Container = Class.forName("net.minecraft.world.inventory.Container");
            this.field_Container_windowId = this.class_Container.getDeclaredField("j");
            this.class_Containers = Class.forName("net.minecraft.world.inventory.Containers");
            this.GENERIC_3X3 = this.class_Containers.getDeclaredField("g").get(null);
            this.class_Packet = Class.forName("net.minecraft.network.protocol.Packet");
            // The packet-sending method a is matched by its exact Packet parameter, so
            // class_Packet must load first.
            this.method_PlayerConnection_sendPacket = Class.forName("net.minecraft.server.network.PlayerConnection").getDeclaredMethod("a", this.class_Packet);
            // Called later with a null receiver, so this must be a static method.
            this.method_ChatSerializer_fromString = Class.forName("net.minecraft.network.chat.IChatBaseComponent$ChatSerializer").getDeclaredMethod("a", String.class);
            this.class_IChatBaseComponent = Class.forName("net.minecraft.network.chat.IChatBaseComponent");
            // getConstructor finds public constructors only; its parameter classes are loaded on
            // earlier lines.
            this.constructor_PacketPlayOutOpenWindow = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutOpenWindow").getConstructor(int.class, this.class_Containers, this.class_IChatBaseComponent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateGUITitle(Player p, String title) {
        try {
            // Getting player handle and active container
            Object handle = this.method_CraftPlayer_getHandle.invoke(p);
            Object activeContainer = this.field_EntityPlayer_activeContainer.get(handle);

            // Getting container id
            int windowId = this.field_Container_windowId.getInt(activeContainer);

            // Creating IChatBaseComponent
            Object titleComponent = this.method_ChatSerializer_fromString.invoke(null, INMSImplementation.toJSONText(title));

            // Creating PacketPlayOutOpenWindow
            Object packetPlayOutOpenWindow = this.constructor_PacketPlayOutOpenWindow.newInstance(windowId, this.GENERIC_3X3, titleComponent);

            // Sending packet
            this.method_PlayerConnection_sendPacket.invoke(this.field_EntityPlayer_playerConnection.get(handle), packetPlayOutOpenWindow);

            // Updating inventory
            p.updateInventory();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
