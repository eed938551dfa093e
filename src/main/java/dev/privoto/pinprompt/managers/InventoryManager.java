/*
 * Builds one shared 3x3 dispenser inventory of nine numbered player heads and puts players into
 * the PIN prompt. openNewPINInventory teleports the player, records them in PINManager as creating
 * or entering a PIN, forces flight, swaps spectators into a configured mode, then starts a
 * per-tick PlayerInGUITask whose handle TaskManager keeps for cancelling. openPINInventory shows
 * that same inventory object to every player and retitles each player's view through the NMS
 * layer. Head textures come from HeadStyleManager and are written into skull metadata by
 * reflection, with the method or field looked up once and cached.
 */
package dev.privoto.pinprompt.managers;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.enums.EPINOpenReason;
import dev.privoto.pinprompt.tasks.PlayerInGUITask;
import dev.privoto.pinprompt.utils.ColorHelper;
import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.VersionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitTask;

public class InventoryManager {

    // Variables
    private Inventory pinInventory;
    /**
     * Looked up on the first skull meta's runtime class by mutateItemMeta, then reused for every
     * later head.
     */
    private Method metaSetProfileMethod;
    private Field metaProfileField;

    // InventoryManager instance
    private static InventoryManager instance;

    // Get instance
    public static InventoryManager getInstance() {
        if (instance == null) {
            instance = new InventoryManager();
        }
        return instance;
    }

    // Constructor
    private InventoryManager() {
        createPINInventory();
        stockInventory();
        Common.tellConsole(true, "InventoryManager initialized!");
    }

    // Get: PINInventory
    public Inventory getPINInventory() {
        return pinInventory;
    }

    // Create PIN Inventory
    public InventoryManager createPINInventory() {
        // DISPENSER gives exactly the nine slots the digit heads fill.
        pinInventory = Bukkit.createInventory(null, InventoryType.DISPENSER, ColorHelper.colorize(Common.getLanguage("PIN Name", false)));
        return this;
    }

    // Stock the PIN inventory with heads [1-9]
    public InventoryManager stockInventory() {
        Common.debugToConsole("Inventory", "Stocking inventory");
        // Clearing first lets this run again on the same inventory without leftover items.
        getPINInventory().clear();
        for (int i = 0; i < 9; i++) {
            // Slot i shows digit i + 1, and %number% in the language name is replaced with that
            // digit: slot 0 holds head 1, slot 4 reads 5, slot 8 holds head 9.
            ItemStack head = createSkull(ColorHelper.colorize(Common.getLanguage("PIN Head Name", false)).replace("%number%", Integer.toString(i + 1)), HeadStyleManager.getInstance().getHeadTextureBase64(i + 1));
            if (PINPrompt.getInstance().getConfig().getBoolean("PIN Inventory.Display Number As Amount")) {
                head.setAmount(i + 1);
            }
            pinInventory.setItem(i, head);
        }
        return this;
    }

    // Open a new PIN inventory for a player
    public void openNewPINInventory(Player player, EPINOpenReason openReason) {
        Common.debugToConsole("Inventory", "Setting up new PIN inventory for %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        TeleportManager.getInstance().teleportPlayer(player, openReason);
        UUID uuid = player.getUniqueId();
        // The open reason decides which PINManager set the player joins; openPINInventory reads
        // that set to pick the title.
        if (openReason.getNewPIN()) {
            PINManager.getInstance().addPlayerToCreatingPIN(uuid);
        } else {
            PINManager.getInstance().addPlayerToNeedingPIN(uuid);
        }
        // Players already flying or in spectator skip this; only those who did not already allow
        // flight are saved in FlyManager, so handleSavedModes later revokes flight just for them.
        if (!player.isFlying() && !player.getGameMode().equals(GameMode.SPECTATOR)) {
            if (!player.getAllowFlight()) {
                FlyManager.getInstance().addPlayerInSavedFlyMode(player);
            }
            player.setAllowFlight(true);
            player.setFlying(true);
        }
        if (player.getGameMode().equals(GameMode.SPECTATOR)) {
            // Spectators are switched to the configured Switch To mode, upper-cased for
            // GameMode.valueOf, and remembered so handleSavedModes can switch them back.
            player.setGameMode(GameMode.valueOf(PINPrompt.getInstance().getConfig().getString("Spectator Mode Handler.Switch To").toUpperCase()));
            SpectatorManager.getInstance().addPlayerInSavedSpectatorMode(player);
            if (!player.getAllowFlight()) {
                FlyManager.getInstance().addPlayerInSavedFlyMode(player);
            }
            player.setAllowFlight(true);
            player.setFlying(true);
        }
        PlayerInGUITask playerInGUITask = new PlayerInGUITask(player, openReason.getTimeout());
        // First run after 3 ticks, then every tick; the stored handle lets a correct or newly set
        // PIN stop it.
        BukkitTask bukkitTask = playerInGUITask.runTaskTimer(PINPrompt.getInstance(), 3L, 1L);
        TaskManager.getInstance().putPlayerInTimeOutTask(player, bukkitTask);
    }

    // Open a PIN inventory for a player
    public void openPINInventory(Player player) {
        Common.debugToConsole("Inventory", "Opening PIN inventory for %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        player.closeInventory();
        player.openInventory(pinInventory);
        Common.playSound(player, player.getLocation(), Common.getSound("PIN Open"));
        // Players not in the needing set get the New PIN Name title; only the player's view is
        // retitled, the shared inventory keeps PIN Name.
        String inventoryName = PINManager.getInstance().isPlayerNeedingPIN(player.getUniqueId()) ? Common.getLanguage("PIN Name", false) : Common.getLanguage("New PIN Name", false);
        NMSManager.getInstance().getNMSImplementation().updateGUITitle(player, ColorHelper.colorize(inventoryName));
    }

    // Create skull
    private ItemStack createSkull(String name, String textureBase64) {
        // Get head material
        ItemStack itemStack = new ItemStack(VersionHelper.getMajorVersionNumber() >= 13 ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"));
        // Fallback for old versions
        if (VersionHelper.getMajorVersionNumber() <= 12) {
            // Before 1.13, SKULL_ITEM with data value 3 is the player-head variant.
            itemStack.setDurability((short) 3);
        }
        // Catch empty names
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Names that are blank after trimming become a single space.
        itemMeta.setDisplayName(name.trim().isEmpty() ? " " : name);
        mutateItemMeta((SkullMeta) itemMeta, textureBase64);
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    private void mutateItemMeta(final SkullMeta meta, final String b64) {
        try {
            if (metaSetProfileMethod == null) {
                // Any lookup or invoke failure falls back to writing the profile field; if that
                // fails too, the stack trace is printed and the head carries no texture.
                metaSetProfileMethod = meta.getClass().getDeclaredMethod("setProfile", GameProfile.class);
                metaSetProfileMethod.setAccessible(true);
            }
            metaSetProfileMethod.invoke(meta, makeProfile(b64));

        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            // Fall back to setting the profile field directly
            try {
                if (metaProfileField == null) {
                    metaProfileField = meta.getClass().getDeclaredField("profile");
                    metaProfileField.setAccessible(true);
                }
                metaProfileField.set(meta, makeProfile(b64));

            }
            catch (NoSuchFieldException | IllegalAccessException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * The UUID comes from hash codes of the last 20 and last 10 characters, so the same texture
     * string always gives the same UUID; b64 must be at least 20 characters or substring throws.
     */
    private GameProfile makeProfile(String b64) {
        // uuid derived from the b64 string
        UUID id = new UUID(
                b64.substring(b64.length() - 20).hashCode(),
                b64.substring(b64.length() - 10).hashCode()
        );
        GameProfile profile = new GameProfile(id, "aaaaa");
        profile.getProperties().put("textures", new Property("textures", b64));
        return profile;
    }
}
