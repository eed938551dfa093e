/*
 * Changes the title of a player's open window by reflection into server internals. The constructor
 * resolves each class, field, method and constructor once, building names from
 * VersionHelper.getNMSVersion(), and updateGUITitle reuses them on each call. A call reads the
 * active container's window id, sends an open-window packet with that same id and the new title,
 * then refreshes the container through the player handle. If a lookup throws, the fields after it
 * stay null and later calls fail inside their own catch.
 */
package dev.privoto.pinprompt.nms;

import dev.privoto.pinprompt.utils.VersionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class NMS_1_14_R1_TO_1_16_R3 implements INMSImplementation {
    private Method method_CraftPlayer_getHandle;
    private Method method_PlayerConnection_sendPacket;
    private Method method_EntityPlayer_updateInventory;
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
     * Value of the static GENERIC_3X3 field; every reopen uses this one container type, whatever
     * kind of window the player actually has open.
     */
    private Object GENERIC_3X3;
    private Constructor<?> constructor_PacketPlayOutOpenWindow;

    public NMS_1_14_R1_TO_1_16_R3() {
        try {
            // The class name embeds the version string, so a version of v1_16_R3 would give
            // org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer.
            this.method_CraftPlayer_getHandle = Class.forName("org.bukkit.craftbukkit." + VersionHelper.getNMSVersion() + ".entity.CraftPlayer").getDeclaredMethod("getHandle");
            this.class_EntityHuman = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".EntityHuman");
            this.class_EntityPlayer = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".EntityPlayer");
            this.field_EntityPlayer_playerConnection = this.class_EntityPlayer.getDeclaredField("playerConnection");
            // getDeclaredField sees only fields declared on the class itself, so this one is
            // looked up on EntityHuman and later read from the player handle.
            this.field_EntityPlayer_activeContainer = this.class_EntityHuman.getDeclaredField("activeContainer");
            this.class_Container = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".Container");
            this.field_Container_windowId = this.class_Container.getDeclaredField("windowId");
            this.class_Containers = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".Containers");
            this.GENERIC_3X3 = this.class_Containers.getDeclaredField("GENERIC_3X3").get(null);
            this.class_Packet = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".Packet");
            // The parameter type must match exactly, which is why class_Packet is loaded on the
            // line before.
            this.method_PlayerConnection_sendPacket = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".PlayerConnection").getDeclaredMethod("sendPacket", class_Packet);
            this.method_EntityPlayer_updateInventory = this.class_EntityPlayer.getDeclaredMethod("updateInventory", this.class_Container);
            this.method_ChatSerializer_fromString = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() +".IChatBaseComponent$ChatSerializer").getDeclaredMethod("a", String.class);
            this.class_IChatBaseComponent = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".IChatBaseComponent");
            // getConstructor finds only public constructors, and its parameter types need
            // class_Containers and class_IChatBaseComponent loaded first.
            this.constructor_PacketPlayOutOpenWindow = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() +".PacketPlayOutOpenWindow").getConstructor(int.class, this.class_Containers, this.class_IChatBaseComponent);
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
            this.method_EntityPlayer_updateInventory.invoke(handle, activeContainer);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
