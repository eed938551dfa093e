/*
 * Starts the plugin in a fresh folder with no config and checks that the startup log reports the
 * database and each manager. It then checks that /pin help answers from the console and that
 * stopping prints the saving and closing lines. After close it checks that config.yml exists;
 * since no config was written, that file must come from the plugin itself.
 */
package dev.privoto.pinprompt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File folder;

    @Test
    void startsAnswersHelpAndStops() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            String start = server.startOutput();
            for (String line : new String[] {"Using SQLite...", "Database revision #1 was processed.", "DataManager initialized!", "NMSManager initialized!",
                    "InventoryManager initialized!", "PINManager initialized!", "TeleportManager initialized!", "Registering commands...", "Done and enabled in"}) {
                assertTrue(start.contains("[PINPrompt] " + line), line + " in:\n" + start);
            }

            String help = server.console("pin help");
            assertTrue(help.contains("[PINPrompt] /pin create - Create a PIN"), help);
            assertTrue(help.contains("[PINPrompt] /pin help - Show this help"), help);

            String stop = server.stop();
            assertTrue(stop.contains("[PINPrompt] Saving data...\n[PINPrompt] Closing any database connections...\n[PINPrompt] Done and disabled in"), stop);
        }
        assertTrue(new File(folder, "plugins/PINPrompt/config.yml").isFile());
    }
}
