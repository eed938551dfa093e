package dev.privoto.pinprompt.tasks;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.managers.InventoryManager;
import dev.privoto.pinprompt.managers.PINManager;
import dev.privoto.pinprompt.utils.ColorHelper;
import dev.privoto.pinprompt.utils.Common;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every tick while a player needs or creates a PIN: keeps the PIN inventory open and the player
 * blinded, and with a timeout kicks the player once "PIN Settings.Timeout" seconds have passed.
 */
public class PlayerInGUITask extends BukkitRunnable {

    private final Player player;
    private final boolean timeout;
    private int ticks = 0;

    public PlayerInGUITask(Player player, boolean timeout) {
        this.player = player;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        UUID uuid = player.getUniqueId();

        // Stop once the player is gone or no longer needs the GUI
        if (!player.isOnline() || (!PINManager.getInstance().isPlayerNeedingPIN(uuid) && !PINManager.getInstance().isPlayerCreatingPIN(uuid))) {
            // Cancelling stops all further runs. This check comes first, so a player who has
            // finished is never kicked for timing out.
            cancel();
            return;
        }

        // Kick the player once the timeout has passed
        if (timeout && ticks++ >= PINPrompt.getInstance().getConfig().getDouble("PIN Settings.Timeout") * 20) {
            cancel();
            player.kickPlayer(ColorHelper.colorize(Common.getLanguage("Timed Out", false)));
            return;
        }

        // Reopen the PIN inventory whenever another or no inventory is open
        if (!InventoryManager.getInstance().getPINInventory().equals(player.getOpenInventory().getTopInventory())) {
            InventoryManager.getInstance().openPINInventory(player);
        }

        // Keep the player blinded
        if (!player.hasPotionEffect(PotionEffectType.BLINDNESS)) {
            // Integer.MAX_VALUE ticks keeps the effect for as long as the player stays. Amplifier
            // 1 is level II.
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
        }
    }
}
