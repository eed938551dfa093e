package dev.privoto.pinprompt.commands;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.enums.EPINOpenReason;
import dev.privoto.pinprompt.managers.BanManager;
import dev.privoto.pinprompt.managers.DataManager;
import dev.privoto.pinprompt.managers.InventoryManager;
import dev.privoto.pinprompt.objects.PINPlayer;
import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.PluginInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Main command, with aliases pin, pp, pinp and pprompt. Every path returns true, so Bukkit never
 * prints its own usage text.
 */
public class PINPromptCommand extends Command {

    public PINPromptCommand() {
        super("pinprompt");
        setAliases(Arrays.asList("pin", "pp", "pinp", "pprompt"));
        setDescription("Plugin main command");
    }

    @Override
    /**
     * Executes the given command.
     *
     * @param sender Source of the command
     * @param label  Alias of the command which was used
     * @param args   Passed command arguments
     * @return always true
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Only the seven known subcommands get past this point. Anything else, including no
        // arguments at all, gets the default licence/help message.
        if (args.length >= 1 && (args[0].equalsIgnoreCase("create") ||
                args[0].equalsIgnoreCase("change") ||
                args[0].equalsIgnoreCase("reload") ||
                args[0].equalsIgnoreCase("lock") ||
                args[0].equalsIgnoreCase("remove") ||
                args[0].equalsIgnoreCase("unban") ||
                args[0].equalsIgnoreCase("help"))) {
           // Each branch checks permission first and only then whether the sender is a player. A
           // console sender without the permission therefore sees the default message, not "Player
           // Only Command".
           if (args[0].equalsIgnoreCase("create")) {
               // Check permission
               if (!sender.hasPermission("pinprompt.command.create")) {
                   sendDefaultMessage(sender);
                   return true;
               }

               // Check if command sender is player
               if (!(sender instanceof Player)) {
                   Common.tell(sender, Common.getLanguage("Player Only Command", sender instanceof Player));
                   return true;
               }

               // Cast command sender to player
               Player player = (Player) sender;
               UUID playerUUID = player.getUniqueId();

               // Check if player has pin
               if (DataManager.getInstance().getPINPlayer(playerUUID).getPIN() != null) {
                   Common.tell(player, Common.getLanguage("PIN Already Created", sender instanceof Player));
                   return true;
               }

               // Open new pin inventory
               InventoryManager.getInstance().openNewPINInventory(player, EPINOpenReason.CREATION);
           } else if (args[0].equalsIgnoreCase("change")) {
               // Check if case is player using /change
               if (args.length == 1) {
                   // Check permission
                   if (!sender.hasPermission("pinprompt.command.change")) {
                       sendDefaultMessage(sender);
                       return true;
                   }

                   // Check if command sender is player
                   if (!(sender instanceof Player)) {
                       Common.tell(sender, Common.getLanguage("Player Only Command", sender instanceof Player));
                       return true;
                   }

                   // Cast command sender to player
                   Player player = (Player) sender;
                   UUID playerUUID = player.getUniqueId();

                   // Check if player has made a pin
                   if (DataManager.getInstance().getPINPlayer(playerUUID).getPIN() == null) {
                       Common.tell(player, Common.getLanguage("No PIN Created", sender instanceof Player));
                       return true;
                   }

                   // Open new pin inventory
                   InventoryManager.getInstance().openNewPINInventory(player, EPINOpenReason.CREATION_CHANGE);
               } else if (args.length == 3) {
                   // Check permission
                   if (!sender.hasPermission("pinprompt.command.change.other")) {
                       sendDefaultMessage(sender);
                       return true;
                   }

                   // Check if inputted pin is done right
                   String newPIN = args[2];
                   try {
                       // Only a format check, and the parsed value is discarded. The longest
                       // allowed PIN has 8 digits (up to 99999999), which fits in an int, so a
                       // valid PIN never overflows here.
                       Integer.parseInt(newPIN);
                   } catch (NumberFormatException ex) {
                       // The configured length is clamped to the range 4..8. For example, a
                       // setting of 10 gives 8, and 2 or a missing key (0) gives 4.
                       Common.tell(sender, Common.getLanguage("Invalid Numbers", sender instanceof Player).replace("%amount%", Integer.toString(Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8))));
                       return true;
                   }

                   // The length must equal the clamped length, and only the digits 1 to 9 are
                   // allowed. With a length of 4, "1234" passes, but "1204", "+123" and "12345"
                   // are rejected.
                   if (newPIN.length() != Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8) || !newPIN.matches("[1-9]+")) {
                       Common.tell(sender, Common.getLanguage("Invalid Numbers", sender instanceof Player).replace("%amount%", Integer.toString(Math.min(Math.max(PINPrompt.getInstance().getConfig().getInt("PIN Settings.PIN Length"), 4), 8))));
                       return true;
                   }

                   Common.tell(sender, Common.getLanguage("Getting Player Information", sender instanceof Player));

                   // Set up task
                   String playerName = args[1];
                   // The name lookup and database work run off the main thread. Only the reply to
                   // the sender is scheduled back onto it.
                   Bukkit.getScheduler().runTaskAsynchronously(PINPrompt.getInstance(), () -> {
                       // Get uuid of player
                       OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                       // getOfflinePlayer(String) always returns an object, so an unknown name
                       // still yields a UUID and a record for it may be created.
                       UUID playerUUID = offlinePlayer.getUniqueId();

                       // Get pin player object
                       PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(playerUUID) != null ?
                               DataManager.getInstance().getPINPlayer(playerUUID) :
                               DataManager.getInstance().loadPINPlayer(playerUUID);

                       // Change players pin
                       pinPlayer.setPIN(newPIN);
                       // Clearing the last entry time and IP means no earlier successful entry
                       // counts, so the player has to enter the new PIN.
                       pinPlayer.setLastEnteredTime(null);
                       pinPlayer.setLastEnteredIP(null);

                       // Save pinnplayer
                       DataManager.getInstance().savePINPlayer(pinPlayer, !offlinePlayer.isOnline());

                       // Sent from the main thread. getName() can be null for a name the server
                       // has never seen, and the typed name stands in for it then.
                       Bukkit.getScheduler().runTask(PINPrompt.getInstance(), () -> Common.tell(sender, Common.getLanguage("Set New PIN Other", sender instanceof Player).replace("%player%", Objects.toString(offlinePlayer.getName(), playerName)).replace("%newpin%", newPIN)));
                   });
               } else {
                   sendDefaultMessage(sender);
                   return true;
               }
           } else if (args[0].equalsIgnoreCase("reload")) {
               // Check permission
               if (!sender.hasPermission("pinprompt.command.reload")) {
                   sendDefaultMessage(sender);
                   return true;
               }

               // Reload plugin
               PINPrompt.getInstance().reloadPlugin(sender);
           } else if (args[0].equalsIgnoreCase("lock")) {
               // Check permission
               if (!sender.hasPermission("pinprompt.command.lock")) {
                   sendDefaultMessage(sender);
                   return true;
               }

               // Check if command sender is player
               if (!(sender instanceof Player)) {
                   Common.tell(sender, Common.getLanguage("Player Only Command", sender instanceof Player));
                   return true;
               }

               // Cast command sender to player
               Player player = (Player) sender;
               UUID playerUUID = player.getUniqueId();

               // Check if player has made a pin
               PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(playerUUID);
               if (pinPlayer.getPIN() == null) {
                   Common.tell(player, Common.getLanguage("No PIN Created", sender instanceof Player));
                   return true;
               }

               // Open new pin inventory
               InventoryManager.getInstance().openNewPINInventory(player, EPINOpenReason.LOCK);

               // Perform other actions to lock the pin player
               pinPlayer.setLastEnteredTime(null);
               pinPlayer.setLastEnteredIP(null);
           } else if (args[0].equalsIgnoreCase("remove")) {
               // Check if case is player using /remove
               if (args.length == 1) {
                   // Check permission
                   if (!sender.hasPermission("pinprompt.command.remove")) {
                       sendDefaultMessage(sender);
                       return true;
                   }

                   // Check if command sender is player
                   if (!(sender instanceof Player)) {
                       Common.tell(sender, Common.getLanguage("Player Only Command", sender instanceof Player));
                       return true;
                   }

                   // Cast command sender to player
                   Player player = (Player) sender;
                   UUID playerUUID = player.getUniqueId();

                   // Check if player has made a pin
                   PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(playerUUID);
                   if (pinPlayer.getPIN() == null) {
                       Common.tell(player, Common.getLanguage("No PIN Created", sender instanceof Player));
                       return true;
                   }

                   Common.tell(sender, Common.getLanguage("Getting Player Information", sender instanceof Player));

                   // Set up task
                   Bukkit.getScheduler().runTaskAsynchronously(PINPrompt.getInstance(), () -> {
                       // Remove pin from player
                       DataManager.getInstance().removePINPlayer(pinPlayer, false);

                       // The reply goes back through the main thread because it must not be sent
                       // from the async task.
                       Bukkit.getScheduler().runTask(PINPrompt.getInstance(), () -> Common.tell(player, Common.getLanguage("Removed PIN", sender instanceof Player)));
                   });
               } else if (args.length == 2) {
                   // Check permission
                   if (!sender.hasPermission("pinprompt.command.remove.other")) {
                       sendDefaultMessage(sender);
                       return true;
                   }

                   Common.tell(sender, Common.getLanguage("Getting Player Information", sender instanceof Player));

                   // Set up task
                   String playerName = args[1];
                   Bukkit.getScheduler().runTaskAsynchronously(PINPrompt.getInstance(), () -> {
                       // Get uuid of player
                       OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                       UUID playerUUID = offlinePlayer.getUniqueId();

                       // Get pin player object
                       PINPlayer pinPlayer = DataManager.getInstance().getPINPlayer(playerUUID) != null ?
                               DataManager.getInstance().getPINPlayer(playerUUID) :
                               DataManager.getInstance().loadPINPlayer(playerUUID);

                       // Remove pin from player
                       DataManager.getInstance().removePINPlayer(pinPlayer, !offlinePlayer.isOnline());

                       Bukkit.getScheduler().runTask(PINPrompt.getInstance(), () -> Common.tell(sender, Common.getLanguage("Removed PIN Other", sender instanceof Player).replace("%player%", Objects.toString(offlinePlayer.getName(), playerName))));
                   });
               } else {
                   sendDefaultMessage(sender);
                   return true;
               }
           } else if (args[0].equalsIgnoreCase("unban")) {
               // Check if a player name was given
               if (args.length == 2) {
                   // Check permission
                   if (!sender.hasPermission("pinprompt.command.unban")) {
                       sendDefaultMessage(sender);
                       return true;
                   }

                   Common.tell(sender, Common.getLanguage("Getting Player Information", sender instanceof Player));

                   // Set up task
                   Bukkit.getScheduler().runTaskAsynchronously(PINPrompt.getInstance(), () -> {
                       // Get offline player object
                       OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[1]);

                       Bukkit.getScheduler().runTask(PINPrompt.getInstance(), () -> {
                           // Check if they are banned
                           if (!BanManager.getInstance().isUUIDBanned(offlinePlayer.getUniqueId())) {
                               Common.tell(sender, Common.getLanguage("Not Banned", sender instanceof Player).replace("%player%", Objects.toString(offlinePlayer.getName(), args[1])));
                               return;
                           }

                           // Unban them
                           BanManager.getInstance().unbanUUID(offlinePlayer.getUniqueId());

                           Common.tell(sender, Common.getLanguage("Unbanned Player", sender instanceof Player).replace("%player%", Objects.toString(offlinePlayer.getName(), args[1])));
                       });
                   });
               } else {
                   sendDefaultMessage(sender);
                   return true;
               }
           } else if (args[0].equalsIgnoreCase("help")) {
               // Check permission
               if (!sender.hasPermission("pinprompt.command.help")) {
                   sendDefaultMessage(sender);
                   return true;
               }

               // Every line of the language list is sent as a separate message, in list order.
               for (String line : Common.getLanguageList("Command Usage", sender instanceof Player)) {
                   Common.tell(sender, line);
               }
           }
        } else {
            sendDefaultMessage(sender);
            return true;
        }
        return true;
    }

    @Override
    /**
     * Executed on tab completion for this command, returning a list of
     * options the player can tab through.
     *
     * @param sender Source of the command.
     * @param label  the alias being used
     * @param args   All arguments passed to the command, split via ' '
     * @return A List of possible completions for the final argument, or empty
     * List if none
     */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        // The subcommand list here must match the checks in execute. A subcommand added to one but
        // not the other either gets no completion or completes to something that only shows the
        // default message.
        List<String> suggestions = new ArrayList<>();
        if (args.length == 1) {
            suggestions.add("create");
            suggestions.add("change");
            suggestions.add("reload");
            suggestions.add("lock");
            suggestions.add("remove");
            suggestions.add("unban");
            suggestions.add("help");
        } else if (args[0].equalsIgnoreCase("change")) {
            if (args.length == 2) {
                Bukkit.getOnlinePlayers().forEach(player -> suggestions.add(player.getName()));
            } else if (args.length == 3) {
                suggestions.add("(PIN)");
            }
        } else if (args[0].equalsIgnoreCase("unban") && args.length == 2) {
            Bukkit.getOnlinePlayers().forEach(player -> suggestions.add(player.getName()));
        }

        // Return all suggestions if the latest input is empty
        if (args[args.length - 1].isEmpty()) {
            return suggestions;
        }

        // Filter by latest input
        return suggestions.stream().filter((value) -> (value.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))).collect(Collectors.toList());
    }

    private void sendDefaultMessage(CommandSender sender) {
        // Shown for every unknown subcommand, wrong argument count and missing permission alike,
        // so it gives no hint of which check failed.
        Common.tell(sender, Common.getLanguagePrefix(sender) + "&a&lPINPrompt %version%&a licensed to &a&l%purchaser%".replace("%version%", PluginInformation.getVersion()).replace("%purchaser%", PluginInformation.getPurchaser()), Common.getLanguagePrefix(sender) + "&aFor command help see &a&l/PINPrompt Help");
    }
}
