/*
 * Holds the join and leave logic shared by both listener variants. The constructor registers
 * AuthMeSupport when AuthMe is enabled and NormalSupport otherwise, and those listeners route
 * events into the static handlers. Pre-join rejects banned UUIDs and loads the player's data on
 * Bukkit's asynchronous pre-login thread. Join then uses that loaded data, the force permission
 * and the session settings to choose between forcing PIN creation, asking for the PIN, or letting
 * the player through, so it assumes pre-join has already loaded the data. Leave clears all
 * per-player PIN state and saves the player's data asynchronously.
 */
package dev.privoto.pinprompt.listeners;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.enums.EPINOpenReason;
import dev.privoto.pinprompt.managers.BanManager;
import dev.privoto.pinprompt.managers.DataManager;
import dev.privoto.pinprompt.managers.FlyManager;
import dev.privoto.pinprompt.managers.InventoryManager;
import dev.privoto.pinprompt.managers.PINManager;
import dev.privoto.pinprompt.managers.SpectatorManager;
import dev.privoto.pinprompt.managers.TaskManager;
import dev.privoto.pinprompt.objects.PINPlayer;
import dev.privoto.pinprompt.utils.ColorHelper;
import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.RegistrationHelper;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class JoinAndLeaveListener implements Listener
{

    public JoinAndLeaveListener()
    {
        // Exactly one of the two listeners is registered, so each event reaches these handlers
        // through one route only.
        if (Bukkit.getPluginManager().isPluginEnabled("AuthMe"))
        {
            Common.tellConsole(true, "&aFound AuthMe! Registering AuthMe support...");
            RegistrationHelper.registerListeners(new AuthMeSupport());
        }
        else
        {
            RegistrationHelper.registerListeners(new NormalSupport());
        }
    }

    public static void handlePreJoin(AsyncPlayerPreLoginEvent event)
    {
        // Logins already refused by another handler are left alone, and no data is loaded for
        // them.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) { return; }

        Common.debugToConsole("Join/Leave", "Handling pre join for %uuid%".replace("%uuid%", event.getUniqueId().toString()));

        if (BanManager.getInstance().isUUIDBanned(event.getUniqueId()))
        {
            // Refusing at pre-login keeps a banned player from joining at all.
            event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
            event.setKickMessage(ColorHelper.colorize(Common.getLanguage("Banned", false)));
            return;
        }
        // The data is loaded here, off the main thread, so handleJoin can read it directly.
        DataManager.getInstance().loadPINPlayer(event.getUniqueId());
    }

    public static void handleJoin(Player player)
    {
        Common.debugToConsole("Join/Leave", "Handling join for %uuid%".replace("%uuid%", player.getUniqueId().toString()));

        // With no stored PIN, players holding pinprompt.force must create one, and everyone else
        // is let through.
        if (DataManager.getInstance().getPINPlayer(player.getUniqueId()).getPIN() == null)
        {
            if (player.hasPermission("pinprompt.force"))
            {
                Common.debugToConsole("Join/Leave", "%uuid% is forced to have a PIN, forcing PIN creation".replace("%uuid%", player.getUniqueId().toString()));
                InventoryManager.getInstance().openNewPINInventory(player, EPINOpenReason.CREATION_FORCE);
            }
            else
            {
                // transferPlayer is called on every path that lets the player in without showing a
                // PIN screen.
                PINManager.getInstance().transferPlayer(player, false);
            }
            return;
        }

        PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(player.getUniqueId());

        if (PINPrompt.getInstance().getConfig().getBoolean("Sessions.Enabled"))
        {
            // Sessions.Time is in hours and is converted to milliseconds, and a missing last-entry
            // time is treated as 0; for example, 2 hours gives 7200000, so a PIN entered at time T
            // keeps the session valid until T plus 7200000.
            if ((pinPlayer.getLastEnteredTime() != null ? pinPlayer.getLastEnteredTime() : 0) + (PINPrompt.getInstance().getConfig().getDouble("Sessions.Time") * 3600000) > System.currentTimeMillis())
            {
                Common.debugToConsole("Join/Leave", "%uuid% has PIN set but is within session time, not asking for PIN unless IP is different and is set to be remembered".replace("%uuid%", player.getUniqueId().toString()));
                if (!PINPrompt.getInstance().getConfig().getBoolean("Sessions.Remember IP"))
                {
                    PINManager.getInstance().transferPlayer(player, false);
                    return;
                }
                else
                {
                    // With Remember IP on, a session also requires the current host address to
                    // match the last entered IP that was saved.
                    if (player.getAddress().getAddress().getHostAddress().equals(DataManager.getInstance().getPINPlayer(player.getUniqueId()).getLastEnteredIP()))
                    {
                        Common.debugToConsole("Join/Leave", "%uuid%'s IP address is the same compared to the saved session".replace("%uuid%", player.getUniqueId().toString()));
                        PINManager.getInstance().transferPlayer(player, false);
                        return;
                    }
                    else
                    {
                        // The handler falls through to the PIN screen below.
                        Common.debugToConsole("Join/Leave", "%uuid%'s session is invalid due to changed IP address".replace("%uuid%", player.getUniqueId().toString()));
                    }
                }
            }
        }


        Common.debugToConsole("Join/Leave", "%uuid% has PIN set and needs to enter it".replace("%uuid%", player.getUniqueId().toString()));
        // Reached when sessions are off, when the session has expired, or when the IP has changed.
        InventoryManager.getInstance().openNewPINInventory(player, EPINOpenReason.ENTER);
    }

    public static void handleLeave(Player player)
    {
        Common.debugToConsole("Join/Leave", "Handling leave for %uuid%".replace("%uuid%", player.getUniqueId().toString()));

        // Each per-player structure is cleared so that none of this player's PIN state carries
        // into their next join.
        TaskManager.getInstance().cancelTimeOutTaskForPlayer(player);
        SpectatorManager.getInstance().removePlayerFromSavedSpectatorMode(player);
        FlyManager.getInstance().removePlayerFromSavedFlyMode(player);
        PINManager.getInstance().removePlayersEnteredPIN(player.getUniqueId());
        PINManager.getInstance().removePlayerFromNeedingPIN(player.getUniqueId());
        PINManager.getInstance().removePlayerFromCreatingPIN(player.getUniqueId());



        // The save runs off the main thread, and the data is looked up inside the task; a null
        // result skips the save.
        Bukkit.getScheduler().runTaskAsynchronously(PINPrompt.getInstance(), () -> {
            PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(player.getUniqueId());
            if (pinPlayer != null)
            {
                DataManager.getInstance().savePINPlayer(pinPlayer, true);
            }
        });
    }

}
