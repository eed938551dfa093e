/*
 * Each test starts a RunningServer in a new temporary folder, with optional config text, sends it
 * console lines and checks the text those lines print. The order is always the same: "pin change
 * <name> 1234" and a wait store the PIN, then ENTER_1234 or similar click lines enter it. Where a
 * setting changes mid-test, writeConfig rewrites config.yml and "pin reload" must come before the
 * next check, since the new text only takes effect through the reload.
 */
package dev.privoto.pinprompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Transfer, teleport, spectator and fly handling, AuthMe, debug output and sounds.
 */
class AroundThePINTest {

    /**
     * Dave joins, the wait gives the GUI time to open, and four clicks on 1, 2, 3 and 4 enter the
     * PIN that "pin change Dave 1234" stored.
     */
    private static final String[] ENTER_1234 = {"join Dave 127.0.0.1", "wait 5", "click Dave 1", "click Dave 2", "click Dave 3", "click Dave 4"};

    @TempDir
    File folder;

    @Test
    void transfersAfterThePINAndEveryoneOnlyWhenSet() throws Exception {
        // Everyone: true is expected to transfer even a player with no PIN, which is why Erin, who
        // never gets one, must still be sent to hub.
        try (RunningServer server = new RunningServer(folder, "Transfer:\n  Enabled: true\n  Everyone: true\n  Server: hub\n")) {
            server.console("pin change Dave 1234", "wait 5");
            // No transfer may appear while the clicks run; it is only expected in the output of
            // the wait that follows them.
            assertFalse(server.console(ENTER_1234).contains("plugin message"));
            assertTrue(server.console("wait 5").contains("[Dave] plugin message on BungeeCord: Connect hub\n"));
            assertTrue(server.console("join Erin 127.0.0.1", "wait 6").contains("[Erin] plugin message on BungeeCord: Connect hub\n"));

            RunningServer.writeConfig(folder, "Transfer:\n  Enabled: true\n  Server: hub\n");
            // Without Everyone, Erin has no PIN and so must not be transferred after the reload
            // and a fresh join.
            assertFalse(server.console("pin reload", "quit Erin", "join Erin 127.0.0.1", "wait 6").contains("plugin message"));
            RunningServer.writeConfig(folder, "Transfer:\n  Enabled: false\n");
            // With transfer turned off, the three outputs are joined so that a plugin message
            // anywhere in Dave's rejoin, PIN entry or later wait fails the check.
            assertFalse(server.console("pin reload", "quit Dave", "wait 5").concat(server.console(ENTER_1234)).concat(server.console("wait 6")).contains("plugin message"));
        }
    }

    @Test
    void teleportsOnlyForAListedReason() throws Exception {
        // Reasons lists only enter, so entering a PIN must teleport and /pin create must not;
        // Pitch is not set, and the expected line shows it as 0.0.
        try (RunningServer server = new RunningServer(folder, "Teleport:\n  Enabled: true\n  Reasons: [enter]\n  Location:\n    X: 10\n    Y: 70\n    Z: -5\n    Yaw: 90\n")) {
            server.console("pin change Dave 1234", "wait 5");
            assertTrue(server.console(ENTER_1234).contains("[Dave] teleported to world 10.0, 70.0, -5.0 (yaw 90.0, pitch 0.0)\n"));
            assertFalse(server.console("join Erin 127.0.0.1", "chat Erin /pin create", "wait 5").contains("teleported"));
        }
    }

    @Test
    void switchesSpectatorsAndFlightWhileInTheGUI() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // Both PINs are stored first, then Dave quits as a spectator and Erin in creative, so
            // each later join starts from that game mode.
            server.console("pin change Dave 1234", "pin change Erin 1234", "wait 5", "join Dave 127.0.0.1", "join Erin 127.0.0.1", "gamemode spectator Dave", "gamemode creative Erin",
                    "quit Dave", "quit Erin", "wait 5");
            String spectator = server.console(ENTER_1234);
            // While the GUI is open, a spectator is expected to switch to adventure with flight
            // allowed and on, and to return to spectator once the PIN is right.
            assertTrue(spectator.contains("[Dave] game mode ADVENTURE, cannot fly\n[Dave] can fly\n[Dave] starts flying\n"), spectator);
            assertTrue(spectator.contains("[Dave] game mode SPECTATOR, can fly\n"), spectator);

            String flying = server.console("join Erin 127.0.0.1", "wait 5", "click Erin 1", "click Erin 2", "click Erin 3", "click Erin 4");
            // A creative player who flies already must never be reported as unable to fly.
            assertTrue(flying.contains("[Erin] starts flying") && flying.contains("Correct PIN") && !flying.contains("cannot fly"), flying);
            server.console("gamemode survival Erin", "quit Erin", "wait 5");
            String survival = server.console("join Erin 127.0.0.1", "wait 5", "click Erin 1", "click Erin 2", "click Erin 3", "click Erin 4");
            // A survival player gets flight only while the GUI is open, and loses it again after
            // the correct PIN.
            assertTrue(survival.contains("[Erin] can fly\n[Erin] starts flying\n") && survival.contains("[Erin] stops flying\n[Erin] cannot fly\n"), survival);
        }
    }

    @Test
    void asksOnAuthMeLoginAndSavesOnLogout() throws Exception {
        // The third argument true is expected to bring AuthMe in, which the start output confirms.
        try (RunningServer server = new RunningServer(folder, null, true)) {
            assertTrue(server.startOutput().contains("Found AuthMe! Registering AuthMe support..."));
            server.console("pin change Dave 1234", "wait 5");
            // With AuthMe present the GUI must not open on a plain join, only after the login
            // line.
            assertFalse(server.console("join Dave 127.0.0.1", "wait 5").contains("opened"));
            assertTrue(server.console("login Dave", "wait 5", "click Dave 1", "click Dave 2", "click Dave 3", "click Dave 4").contains("[Dave] [PINPrompt] Correct PIN, welcome!"));
            server.console("logout Dave", "wait 5");
            // Logout is expected to store the PIN together with the joining IP; each row comes
            // back from query as its columns joined by |.
            assertEquals("1234|127.0.0.1", server.query("SELECT pin, last_entered_ip FROM pinprompt_player_information").get(0));
        }
    }

    @Test
    void printsDebugLinesOnlyInDebugMode() throws Exception {
        try (RunningServer server = new RunningServer(folder, "Debug Mode: true\n")) {
            String debug = server.console("join Dave 127.0.0.1");
            // Debug mode is expected to print the join handling section on a plain join.
            assertTrue(debug.contains("[PINPrompt] [DEBUG] Join/Leave:\n[PINPrompt] Handling pre join for "), debug);
            RunningServer.writeConfig(folder, "Debug Mode: false\n");
            // Once debug is off and reloaded, not one DEBUG line may show on rejoin.
            assertFalse(server.console("pin reload", "quit Dave", "join Dave 127.0.0.1", "wait 5").contains("DEBUG"));
        }
    }

    @Test
    void playsConfiguredSoundsAndReportsABadOneOnce() throws Exception {
        // PIN Open: NONE turns off the open sound, and NOPE:1:1 is a click sound that the plugin
        // must report as incorrect.
        try (RunningServer server = new RunningServer(folder, "Sound:\n  PIN Open: NONE\n  PIN Click: NOPE:1:1\n")) {
            server.console("pin change Dave 1234", "wait 5");
            String sounds = server.console(ENTER_1234);
            assertFalse(sounds.contains("BLOCK_CHEST_OPEN"), sounds);
            // Four clicks play the bad sound, yet it must be reported only once; indexOf equals
            // lastIndexOf only when the text occurs a single time.
            assertTrue(sounds.contains("Incorrect Sound: \"NOPE:1:1\"") && sounds.indexOf("Incorrect Sound") == sounds.lastIndexOf("Incorrect Sound"), sounds);
            // Dave is still expected to hear the level-up sound at volume and pitch 1.0, since no
            // setting here changes it.
            assertTrue(sounds.contains("[Dave] hears ENTITY_PLAYER_LEVELUP (volume 1.0, pitch 1.0)"), sounds);
        }
    }
}
