/*
 * Turns the "PIN Inventory.Head Style" config setting into an EHeadStyleType and hands out
 * per-digit head textures from it. The constructor resolves the style once and reports problems to
 * the console. setupHeadStyleType can be called again to re-read the config and report to another
 * sender.
 */
package dev.privoto.pinprompt.managers;

import com.google.common.base.Preconditions;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.enums.EHeadStyleType;
import dev.privoto.pinprompt.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class HeadStyleManager {

    private EHeadStyleType headStyle;

    private static HeadStyleManager instance;

    public static HeadStyleManager getInstance() {
        if (instance == null) {
            instance = new HeadStyleManager();
        }

        return instance;
    }

    private HeadStyleManager() {
        setupHeadStyleType(Bukkit.getConsoleSender());

        Common.tellConsole(true, "HeadStyleManager initialized!");
    }

    public void setupHeadStyleType(CommandSender sender) {
        try {
            // The setting is upper-cased, so "quartz" matches QUARTZ. A missing setting raises a
            // NullPointerException and an unknown name an IllegalArgumentException; both lead to
            // the QUARTZ fallback.
            this.headStyle = EHeadStyleType.valueOf(PINPrompt.getInstance().getConfig().getString("PIN Inventory.Head Style").toUpperCase());
        } catch(IllegalArgumentException | NullPointerException exception) {
            Common.tell(sender, Common.getLanguagePrefix(sender) + "&cUNKNOWN HEAD TYPE \"%headStyleType%\" &7- &fFallbacking to default Quartz!".replace("%headStyleType%", String.valueOf(PINPrompt.getInstance().getConfig().getString("PIN Inventory.Head Style"))));

            this.headStyle = EHeadStyleType.QUARTZ;
        }
    }

    /**
     * Accepts 1 to 9 only; 0 or 10 throws IllegalArgumentException before the style is asked for a
     * texture.
     */
    public String getHeadTextureBase64(int headNumber) {
        Preconditions.checkArgument(headNumber >= 1 && headNumber <= 9, "The head number must be between 1 and 9!");
        Preconditions.checkArgument(this.headStyle != null, "headStyle cannot be null");

        return this.headStyle.getHeadTextureBase64(headNumber);
    }

}
