/*
 * Turns clicks in the shared PIN inventory into digit entries and refreshes the window title to
 * show progress. Clicks in that inventory are always cancelled, so items cannot be moved. Only
 * left clicks on the first nine slots count, and slot n enters digit n+1. Each digit goes to
 * PINManager; unless it returns true, the title is rebuilt from the entered string.
 */
package dev.privoto.pinprompt.listeners;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.managers.InventoryManager;
import dev.privoto.pinprompt.managers.NMSManager;
import dev.privoto.pinprompt.managers.PINManager;
import dev.privoto.pinprompt.utils.ColorHelper;
import dev.privoto.pinprompt.utils.Common;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener
{

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event)
    {
        Inventory clickedInventory = event.getClickedInventory();

        if (clickedInventory == null) { return; }
        // Equality with the one PIN inventory instance decides whether this click belongs to the
        // PIN screen.
        if (InventoryManager.getInstance().getPINInventory().equals(clickedInventory))
        {

            event.setCancelled(true);

            // Slot 0 maps to digit 1 and slot 8 to digit 9; clicks on any other slot are cancelled
            // but otherwise ignored.
            int numberPressed = event.getSlot() + 1;
            if (numberPressed < 1 || numberPressed > 9) { return; }

            if (!event.getClick().equals(ClickType.LEFT)) { return; }



            Player player = (Player) event.getWhoClicked();
            UUID uuid = player.getUniqueId();
            Common.playSound(player, player.getLocation(), Common.getSound("PIN Click"));
            // A true result ends handling here, with no title refresh.
            if (PINManager.getInstance().addPINNumber(player, Integer.toString(numberPressed))) { return; }
            String entered = PINManager.getInstance().getPlayersEnteredPIN(uuid);
             // An empty entry restores the plain PIN title.
             if (entered.trim().isEmpty())
             {
                 NMSManager.getInstance().getNMSImplementation().updateGUITitle(player, ColorHelper.colorize(Common.getLanguage("PIN Name", false)));
             }
             else
             {
                 boolean hide = PINPrompt.getInstance().getConfig().getBoolean("PIN Inventory.Hide Entered PIN Numbers");
                 StringBuilder builder = new StringBuilder();
                 // Splitting on an empty pattern gives one string per character, so an entry of 12
                 // yields 1 and 2.
                 String[] split = entered.split("");
                 // The number of slots is the configured PIN length clamped to the range 4 to 8,
                 // so a setting of 10 gives 8 and a setting of 3 gives 4.
                 for (int i = 0; i < Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8); i++)
                 {
                     // Each slot shows the entered digit, or * when hiding is on, or a space when
                     // not yet entered; for example, with length 4 and entry 12 unhidden, the
                     // placeholders receive 1, 2, space and space.
                     builder.append(Common.getLanguage("PIN Progress Name", false).replace("%number%", split.length > i ? hide ? "*" : split[i] : " "));
                 }
                 NMSManager.getInstance().getNMSImplementation().updateGUITitle(player, ColorHelper.colorize(builder.toString()));
             }
        }
    }

}
