/*
 * Retitles a player's open inventory window on servers from 1.8 R2 to 1.13 R2 by reaching the
 * versioned CraftBukkit and net.minecraft.server classes through reflection. The constructor
 * resolves every class, field, method and constructor once, building the names from
 * VersionHelper.getNMSVersion(). updateGUITitle then uses those handles to read the open
 * container's window id and send a fresh open-window packet. A failed lookup is printed and leaves
 * that handle and every later one null, and updateGUITitle's own catch then prints whatever
 * exception that causes.
 */
package dev.privoto.pinprompt.nms;

import dev.privoto.pinprompt.utils.VersionHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Reflection handles are resolved once here and reused on every call. On these versions the
 * open-window packet takes the window type by name and the slot count.
 */
public class NMS_1_8_R2_TO_1_13_R2 implements INMSImplementation {
    private Method method_CraftPlayer_getHandle;
    private Method method_PlayerConnection_sendPacket;
    private Method method_EntityPlayer_updateInventory;
    private Method method_ChatSerializer_fromString;
    private Class<?> class_EntityHuman;
    private Class<?> class_EntityPlayer;
    private Class<?> class_Container;
    private Class<?> class_Packet;
    private Class<?> class_IChatBaseComponent;
    private Field field_EntityPlayer_playerConnection;
    private Field field_EntityPlayer_activeContainer;
    private Field field_Container_windowId;
    private Constructor<?> constructor_PacketPlayOutOpenWindow;

    public NMS_1_8_R2_TO_1_13_R2() {
        // The default names the serializer as a nested class with '$', the binary form
        // Class.forName expects; NMS_1_8_R1 passes a top-level class name instead.
        this("IChatBaseComponent$ChatSerializer");
    }

    /**
     * @param chatSerializerName Name of the chat serializer class within the versioned package
     */
    protected NMS_1_8_R2_TO_1_13_R2(String chatSerializerName) {
        try {
            this.method_CraftPlayer_getHandle = Class.forName("org.bukkit.craftbukkit." + VersionHelper.getNMSVersion() + ".entity.CraftPlayer").getDeclaredMethod("getHandle");
            this.class_EntityHuman = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".EntityHuman");
            this.class_EntityPlayer = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".EntityPlayer");
            this.field_EntityPlayer_playerConnection = this.class_EntityPlayer.getDeclaredField("playerConnection");
            // activeContainer is looked up on EntityHuman rather than EntityPlayer because
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            this.field_EntityPlayer_activeContainer = this.class_EntityHuman.getDeclaredField("activeContainer");
            this.class_Container = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".Container");
            this.field_Container_windowId = this.class_Container.getDeclaredField("windowId");
            this.class_Packet = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".Packet");
            this.method_PlayerConnection_sendPacket = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".PlayerConnection").getDeclaredMethod("sendPacket", class_Packet);
            this.method_EntityPlayer_updateInventory = this.class_EntityPlayer.getDeclaredMethod("updateInventory", this.class_Container);
            // The single-String method a is later invoked with a null target, so it must be static
            // for that call to work.
            this.method_ChatSerializer_fromString = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + "." + chatSerializerName).getDeclaredMethod("a", String.class);
            this.class_IChatBaseComponent = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".IChatBaseComponent");
            // getConstructor finds only public constructors; the one wanted takes the window id,
            // the window type name, the title component and the slot count, in that order.
            this.constructor_PacketPlayOutOpenWindow = Class.forName("net.minecraft.server." + VersionHelper.getNMSVersion() + ".PacketPlayOutOpenWindow").getConstructor(int.class, String.class, this.class_IChatBaseComponent, int.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the open-window packet with the current window id so the client redraws the same
     * dispenser window under a new title.
     */
    @Override
    public void updateGUITitle(Player p, String title) {
        // Order matters: the open-window packet is sent before updateInventory, so the contents
        // are resent into the window the client just reopened. The slot count comes from the
        // Bukkit view's top inventory, for example 9 for a dispenser.
        try {
            // Getting player handle and active container
            Object handle = this.method_CraftPlayer_getHandle.invoke(p);
            // The container is kept so that it supplies both the window id for the packet and the
            // argument to the final updateInventory call.
            Object activeContainer = this.field_EntityPlayer_activeContainer.get(handle);

            // Getting container id
            int windowId = this.field_Container_windowId.getInt(activeContainer);

            // Creating IChatBaseComponent
            Object titleComponent = this.method_ChatSerializer_fromString.invoke(null, INMSImplementation.toJSONText(title));

            // Creating PacketPlayOutOpenWindow
            Object packetPlayOutOpenWindow = this.constructor_PacketPlayOutOpenWindow.newInstance(windowId, "minecraft:dispenser", titleComponent, p.getOpenInventory().getTopInventory().getSize());

            // Sending packet
            this.method_PlayerConnection_sendPacket.invoke(this.field_EntityPlayer_playerConnection.get(handle), packetPlayOutOpenWindow);

            // Updating inventory
            this.method_EntityPlayer_updateInventory.invoke(handle, activeContainer);
        } catch(Exception e) {
            // Any reflection failure, including a handle left null by the constructor, is printed
            // and the title stays as it was.
            e.printStackTrace();
        }
    }

}
