/*
 * Tracks per-player PIN state in memory and decides what each digit click does. Four collections
 * are keyed by UUID: players who must enter their PIN, players who must create one, digits typed
 * so far, and failed attempts. addPINNumber appends a digit and, once the configured length is
 * reached, saves a new PIN, accepts a matching one, or counts a failure and kicks and possibly
 * bans at the limit. Success paths restore saved modes, cancel the timeout task, fire an API event
 * and may send the player to another server over the BungeeCord channel.
 */
package dev.privoto.pinprompt.managers;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.api.PINBlacklistedEvent;
import dev.privoto.pinprompt.api.PINCorrectEvent;
import dev.privoto.pinprompt.api.PINCreationEvent;
import dev.privoto.pinprompt.api.PINIncorrectEvent;
import dev.privoto.pinprompt.objects.PINPlayer;
import dev.privoto.pinprompt.utils.ColorHelper;
import dev.privoto.pinprompt.utils.Common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class PINManager {

    // Variables
    private final static String BUNGEECORD_CHANNEL = "BungeeCord";
    /**
     * InventoryManager.openNewPINInventory puts a player in one of these two sets, depending on
     * the open reason.
     */
    private final Set<UUID> playersNeedingPIN = new HashSet<>(4);
    private final Set<UUID> playersCreatingPIN = new HashSet<>(4);
    /**
     * Removed after every completed attempt except the kick path.
     */
    private final Map<UUID, String> playersEnteredPIN = new HashMap<>(4);
    /**
     * Missing entries count as 0; cleared after a correct PIN or a kick.
     */
    private final Map<UUID, Integer> playerPINAttempts = new HashMap<>(4);

    // PINManager instance
    private static PINManager instance;

    // Get instance
    public static PINManager getInstance() {
        if (instance == null) {
            instance = new PINManager();
        }
        return instance;
    }

    // Constructor
    private PINManager() {
        Common.tellConsole(true, "PINManager initialized!");
    }

    // Add a player to the list of players who need to enter their PIN
    public void addPlayerToNeedingPIN(UUID uuid) {
        this.playersNeedingPIN.add(uuid);
    }

    // Remove a player from the list of players who need to enter their PIN
    public void removePlayerFromNeedingPIN(UUID uuid) {
        this.playersNeedingPIN.remove(uuid);
    }

    // Check if the player is in a list of players who need to enter their PIN
    public boolean isPlayerNeedingPIN(UUID uuid) {
        return this.playersNeedingPIN.contains(uuid);
    }

    // Add a player to the list of players who need to create a PIN
    public void addPlayerToCreatingPIN(UUID uuid) {
        this.playersCreatingPIN.add(uuid);
    }

    // Remove player from the list of players who need to create a PIN
    public void removePlayerFromCreatingPIN(UUID uuid) {
        this.playersCreatingPIN.remove(uuid);
    }

    // Check if player is in the list of players who need to create a PIN
    public boolean isPlayerCreatingPIN(UUID uuid) {
        return this.playersCreatingPIN.contains(uuid);
    }

    // Get the PIN that the player has entered
    public String getPlayersEnteredPIN(UUID uuid) {
        // Returns an empty string, not null, when nothing has been typed.
        return playersEnteredPIN.getOrDefault(uuid, "");
    }

    // Remove a PIN that the player has entered
    public void removePlayersEnteredPIN(UUID uuid) {
        this.playersEnteredPIN.remove(uuid);
    }

    // Get the number of failed PIN attempts player has made
    public Integer getPlayerPINAttempts(UUID uuid) {
        return playerPINAttempts.getOrDefault(uuid, 0);
    }

    // Increase player PIN attempt count by one
    public void increasePlayerPINAttempts(UUID uuid, int value) {
        this.playerPINAttempts.put(uuid, this.getPlayerPINAttempts(uuid) + 1);
    }

    // Remove player's PIN attempt count
    public void removePlayerPINAttempts(UUID uuid) {
        this.playerPINAttempts.remove(uuid);
    }

    // Add clicked number to the entered PIN and check it once it is complete
    public boolean addPINNumber(Player player, String currentNumber) {
        Common.debugToConsole("PIN", "Adding number for %uuid%".replace("%uuid%", player.getUniqueId().toString()));
        UUID uuid = player.getUniqueId();
        String creatingPIN = "";
        // The first digit is stored while creatingPIN stays empty, so the first click never passes
        // the length checks; with a minimum length of 4 it could not complete a PIN anyway.
        if (!this.playersEnteredPIN.containsKey(uuid)) {
            this.playersEnteredPIN.put(uuid, currentNumber);
        } else {
            creatingPIN = this.playersEnteredPIN.get(uuid) + currentNumber;
            this.playersEnteredPIN.put(uuid, creatingPIN);
        }
        // Required length is PIN Length clamped to 4..8: 6 stays 6, 2 becomes 4, 12 becomes 8.
        // Creation is checked first, so a player in the creating set never reaches the comparison
        // with a stored PIN.
        if (creatingPIN.length() >= Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8) && isPlayerCreatingPIN(uuid)) {
            Common.debugToConsole("PIN", "Setting PIN for %uuid%".replace("%uuid%", player.getUniqueId().toString()));
            // Blacklist
            if (PINPrompt.getInstance().getConfig().getStringList("PIN Settings.Blacklist").contains(creatingPIN)) {
                Common.debugToConsole("PIN", "PIN for %uuid% is blacklisted, declining...".replace("%uuid%", player.getUniqueId().toString()));
                increasePlayerPINAttempts(uuid, 1);
                this.playersEnteredPIN.remove(uuid);
                Common.playSound(player, player.getLocation(), Common.getSound("Blacklisted PIN"));

                // Call event
                Bukkit.getPluginManager().callEvent(new PINBlacklistedEvent(player));

                return false;
            }

            handleSavedModes(player);
            Common.tell(player, Common.getLanguage("Set New PIN", true));
            Common.sendTitle(player, Common.getLanguage("Set New PIN Title", false), Common.getLanguage("Set New PIN Subtitle", false));
            Common.playSound(player, player.getLocation(), Common.getSound("Set New PIN"));
            player.closeInventory();
            // The new PIN and this entry's time and IP are stored on the player's DataManager
            // record.
            PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(uuid);
            pinPlayer.setPIN(creatingPIN);
            pinPlayer.setLastEnteredTime(System.currentTimeMillis());
            pinPlayer.setLastEnteredIP(player.getAddress().getAddress().getHostAddress());
            this.removePlayerFromCreatingPIN(uuid);
            this.playersEnteredPIN.remove(uuid);
            TaskManager.getInstance().cancelTimeOutTaskForPlayer(player);

            // Call event
            Bukkit.getPluginManager().callEvent(new PINCreationEvent(player));

            // Transfer
            transferPlayer(player, true);

            return true;
        } else if (creatingPIN.length() >= Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8) && creatingPIN.equalsIgnoreCase(DataManager.getInstance().getPINPlayer(uuid).getPIN())) {
            Common.debugToConsole("PIN", "%uuid% entered the correct PIN".replace("%uuid%", player.getUniqueId().toString()));
            handleSavedModes(player);
            Common.tell(player, Common.getLanguage("Correct PIN", true));
            Common.sendTitle(player, Common.getLanguage("Correct PIN Title", false), Common.getLanguage("Correct PIN Subtitle", false));
            Common.playSound(player, player.getLocation(), Common.getSound("Correct PIN"));
            player.closeInventory();
            PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(uuid);
            pinPlayer.setLastEnteredTime(System.currentTimeMillis());
            pinPlayer.setLastEnteredIP(player.getAddress().getAddress().getHostAddress());
            this.removePlayerFromNeedingPIN(uuid);
            this.playersEnteredPIN.remove(uuid);
            PINManager.getInstance().removePlayerPINAttempts(uuid);
            TaskManager.getInstance().cancelTimeOutTaskForPlayer(player);

            // Call event
            Bukkit.getPluginManager().callEvent(new PINCorrectEvent(player));

            // Transfer
            transferPlayer(player, true);

            return true;
        } else if (creatingPIN.length() >= Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8)) {
            Common.debugToConsole("PIN", "%uuid% entered the incorrect PIN".replace("%uuid%", player.getUniqueId().toString()));
            increasePlayerPINAttempts(uuid, 1);
            // The attempt is counted before the limit check, so with Max Attempts 3 the third
            // wrong PIN kicks; that path fires no PINIncorrectEvent.
            if (getPlayerPINAttempts(uuid) >= PINPrompt.getInstance().getConfig().getInt("PIN Settings.Max Attempts")) {
                handleSavedModes(player);
                player.kickPlayer(ColorHelper.colorize(Common.getLanguage("Incorrect PIN", false)));
                if (PINPrompt.getInstance().getConfig().getDouble("PIN Settings.Ban Length") > 0) {
                    // Ban Length is multiplied by 20 before banUUID, so 30 becomes 600; zero or
                    // less kicks without a ban.
                    BanManager.getInstance().banUUID(uuid, PINPrompt.getInstance().getConfig().getDouble("PIN Settings.Ban Length") * 20);
                }
                PINManager.getInstance().removePlayerPINAttempts(uuid);
                return false;
            }
            this.playersEnteredPIN.remove(uuid);
            Common.playSound(player, player.getLocation(), Common.getSound("Incorrect PIN"));

            // Call event
            Bukkit.getPluginManager().callEvent(new PINIncorrectEvent(player));

            return false;
        }
        // Still shorter than the required length: wait for more digits.
        return false;
    }

    // Transfer player to the configured server and under certain conditions
    public void transferPlayer(Player player, boolean setting) {
        // Transfer is not enabled
        if (!PINPrompt.getInstance().getConfig().getBoolean("Transfer.Enabled")) {
            return;
        }
        // Force not passed but setting not enabled
        if (!setting && !PINPrompt.getInstance().getConfig().getBoolean("Transfer.Everyone")) {
            // Both success paths in addPINNumber pass true; with false, only Transfer.Everyone
            // lets the move go ahead.
            return;
        }
        // Force or setting passed (valid)
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(PINPrompt.getInstance(), BUNGEECORD_CHANNEL)) {
            // The outgoing channel is registered once, before the first message is sent.
            Bukkit.getMessenger().registerOutgoingPluginChannel(PINPrompt.getInstance(), BUNGEECORD_CHANNEL);
        }
        // Transfer task
        Bukkit.getScheduler().runTaskLater(PINPrompt.getInstance(), () -> {
            // Runs 5 ticks later and reads the target server at send time.
            String server = PINPrompt.getInstance().getConfig().getString("Transfer.Server");
            Common.debugToConsole("Transfer", "Tranfering %uuid% to server %server%".replace("%uuid%", player.getUniqueId().toString()).replace("%server%", server));
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // BungeeCord's Connect request: subchannel name, then target server name, both as UTF
            // strings.
            out.writeUTF("Connect");
            out.writeUTF(server);
            player.sendPluginMessage(PINPrompt.getInstance(), BUNGEECORD_CHANNEL, out.toByteArray());
        }, 5L);
    }

    // Restore the player's saved spectator and fly modes
    public void handleSavedModes(Player player) {
        if (SpectatorManager.getInstance().isPlayerInSavedSpectatorMode(player)) {
            // Switch Back is upper-cased for GameMode.valueOf, which throws
            // IllegalArgumentException for a name that is not a GameMode.
            player.setGameMode(GameMode.valueOf(PINPrompt.getInstance().getConfig().getString("Spectator Mode Handler.Switch Back").toUpperCase()));
            SpectatorManager.getInstance().removePlayerFromSavedSpectatorMode(player);
        }
        if (FlyManager.getInstance().isPlayerInSavedFlyMode(player)) {
            // Flight is revoked only for players InventoryManager saved because they did not
            // already allow it.
            player.setFlying(false);
            player.setAllowFlight(false);
            FlyManager.getInstance().removePlayerFromSavedFlyMode(player);
        }
        // Remove blindness effect if added
        if (player.hasPotionEffect(PotionEffectType.BLINDNESS)) {
            player.removePotionEffect(PotionEffectType.BLINDNESS);
        }
    }
}
