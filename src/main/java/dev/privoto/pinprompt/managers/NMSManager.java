/*
 * Chooses, once when the singleton is created, the INMSImplementation used for version-specific
 * work such as retitling an open inventory. Servers on major version 20 or newer, or whose
 * InventoryView has setTitle(String), get the API-only implementation. Others are matched by NMS
 * package version to a reflection-based class, and unknown versions fall back to the newest
 * reflection class with warnings.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.nms.API_1_19_R3_PLUS;
import dev.privoto.pinprompt.nms.INMSImplementation;
import dev.privoto.pinprompt.nms.NMS_1_14_R1_TO_1_16_R3;
import dev.privoto.pinprompt.nms.NMS_1_17_R1;
import dev.privoto.pinprompt.nms.NMS_1_18_R1;
import dev.privoto.pinprompt.nms.NMS_1_18_R2;
import dev.privoto.pinprompt.nms.NMS_1_19_R1_TO_1_19_R2;
import dev.privoto.pinprompt.nms.NMS_1_19_R3_PLUS;
import dev.privoto.pinprompt.nms.NMS_1_8_R1;
import dev.privoto.pinprompt.nms.NMS_1_8_R2_TO_1_13_R2;
import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.VersionHelper;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryView;

public class NMSManager {

    // Variables
    private INMSImplementation nmsImplementation;

    // NMSManager instance
    private static NMSManager instance;

    // Get instance
    public static NMSManager getInstance() {
        if (instance == null) {
            instance = new NMSManager();
        }
        return instance;
    }

    // Constructor
    private NMSManager() {
        // The console receives setup warnings here; the method is public so it can run again with
        // another sender.
        setupNMSImplementation(Bukkit.getConsoleSender());
        Common.tellConsole(true, "NMSManager initialized!");
    }

    // Set up the NMS implementation for the running version
    public void setupNMSImplementation(CommandSender sender) {
        // API only version
        try {
            // getMethod throws NoSuchMethodException instead of returning null when setTitle is
            // missing, so the catch leads to the switch; for version 20 and up the lookup is
            // skipped by short-circuit.
            if (VersionHelper.getMajorVersionNumber() >= 20 || InventoryView.class.getMethod("setTitle", String.class) != null) {
                this.nmsImplementation = new API_1_19_R3_PLUS();
                return;
            }
        } catch (NoSuchMethodException e) {
            // Continue with the reflection-based version if the method doesn't exist
        }

        // Reflection-based version
        switch (VersionHelper.getNMSVersion()) {
            // Each case maps one version or a run of versions to one class; for example v1_16_R2
            // gets NMS_1_14_R1_TO_1_16_R3.
            case "v1_8_R1":
                this.nmsImplementation = new NMS_1_8_R1();
                break;
            case "v1_8_R2":
            case "v1_8_R3":
            case "v1_9_R1":
            case "v1_9_R2":
            case "v1_10_R1":
            case "v1_11_R1":
            case "v1_12_R1":
            case "v1_13_R1":
            case "v1_13_R2":
                this.nmsImplementation = new NMS_1_8_R2_TO_1_13_R2();
                break;
            case "v1_14_R1":
            case "v1_15_R1":
            case "v1_16_R1":
            case "v1_16_R2":
            case "v1_16_R3":
                this.nmsImplementation = new NMS_1_14_R1_TO_1_16_R3();
                break;
            case "v1_17_R1":
                this.nmsImplementation = new NMS_1_17_R1();
                break;
            case "v1_18_R1":
                this.nmsImplementation = new NMS_1_18_R1();
                break;
            case "v1_18_R2":
                this.nmsImplementation = new NMS_1_18_R2();
                break;
            case "v1_19_R1":
            case "v1_19_R2":
                this.nmsImplementation = new NMS_1_19_R1_TO_1_19_R2();
                break;
            case "v1_19_R3":
                this.nmsImplementation = new NMS_1_19_R3_PLUS();
                break;
            default:
                // Unknown versions are not refused: the sender is warned and the newest reflection
                // class is used anyway.
                Common.tell(sender, Common.getLanguagePrefix(sender) + "&cNON SUPPORTED MINECRAFT VERSION!");
                Common.tell(sender, Common.getLanguagePrefix(sender) + "&cUSING LATEST REFLECTION AVAILABLE - MAY NOT WORK, PLEASE UPDATE!");
                Common.tell(sender, Common.getLanguagePrefix(sender) + "&aUsing NMS v1_19_R3_PLUS...");
                this.nmsImplementation = new NMS_1_19_R3_PLUS();
                break;
        }
    }

    // Get NMS implementation
    public INMSImplementation getNMSImplementation() {
        return nmsImplementation;
    }
}
