/*
 * Checks each /pinprompt subcommand, sent as a console line ("pin ...") or as a player's chat
 * ("chat Bob /pin ..."), by the text printed back and, where a PIN should be stored or removed, by
 * querying pinprompt_player_information. The aliases pin, pp, pprompt and pinp are all used, and
 * each is expected to reach the same command. A PIN set by an online player is only checked after
 * that player quits and a wait, because that is when the tests expect it to be written.
 */
package dev.privoto.pinprompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /pinprompt subcommands, from a player and from the console.
 */
class CommandsTest {

    /**
     * Version and licence line that must come just before the help hint for every line the command
     * does not accept.
     */
    private static final String DEFAULT_MESSAGE = "PINPrompt 3.0.0 licensed to 100000\n";

    @TempDir
    File folder;

    @Test
    void changeOpensTheGUIForANewPIN() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // Without a name, change needs a player sender, so the console is refused.
            assertTrue(server.console("pin change").contains("[PINPrompt] Only players can use this command."));
            // A player with no PIN yet is refused rather than shown the GUI.
            assertTrue(server.console("join Bob 127.0.0.1", "chat Bob /pin change").contains("[Bob] [PINPrompt] You have not created a PIN yet."));
            server.console("pin change Bob 1234", "wait 5");
            String opened = server.console("chat Bob /pin change", "wait 5");
            assertTrue(opened.contains("[Bob] window title: Choose a new PIN"), opened);
            // The four clicks complete the new PIN, and it only appears in the table after Bob
            // quits and the wait.
            assertTrue(server.console("click Bob 5", "click Bob 6", "click Bob 7", "click Bob 8").contains("[Bob] [PINPrompt] Your PIN was set!"));
            server.console("quit Bob", "wait 10");
            assertEquals(Collections.singletonList("5678"), server.query("SELECT pin FROM pinprompt_player_information"));
        }
    }

    @Test
    void changeSetsAnotherPlayersPINOnlineOrOffline() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // All three must be refused: 12a4 has a letter, 1204 has a 0 (digits run 1 to 9), and
            // 12345 has five digits.
            for (String invalid : new String[] {"12a4", "1204", "12345"}) {
                assertTrue(server.console("pin change Bob " + invalid).contains("[PINPrompt] A PIN is 4 digits from 1 to 9.\n"), invalid);
            }
            // Bob has never joined, so the PIN is expected to be stored at once, with no time or
            // IP yet, which query shows as null.
            String offline = server.console("pin change Bob 1234", "wait 5");
            assertTrue(offline.contains("[PINPrompt] Getting player information...\n[PINPrompt] Set the PIN of Bob to 1234.\n"), offline);
            assertEquals(Collections.singletonList("1234|null|null"), server.query("SELECT pin, last_entered_time, last_entered_ip FROM pinprompt_player_information"));

            // The console changes Bob's PIN to 9876 while he is online, after he has entered 1234;
            // once he quits and rejoins, the new PIN must be the one accepted.
            server.console("join Bob 127.0.0.1", "wait 5", "click Bob 1", "click Bob 2", "click Bob 3", "click Bob 4", "pin change Bob 9876", "wait 5", "quit Bob", "wait 5");
            String rejoined = server.console("join Bob 127.0.0.1", "wait 5", "click Bob 9", "click Bob 8", "click Bob 7", "click Bob 6");
            assertTrue(rejoined.contains("[Bob] window title: Enter your PIN") && rejoined.contains("[Bob] [PINPrompt] Correct PIN, welcome!"), rejoined);
        }
    }

    @Test
    void removeDropsThePIN() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            server.console("pin change Bob 1234", "pin change Carl 1234", "wait 5", "join Bob 127.0.0.1", "wait 5", "click Bob 1", "click Bob 2", "click Bob 3", "click Bob 4");
            // Bob removes his own PIN while online and the console removes Carl's while he is
            // offline, so after the waits the table must be empty.
            assertTrue(server.console("chat Bob /pin remove", "wait 5").contains("[Bob] [PINPrompt] Getting player information...\n[Bob] [PINPrompt] Your PIN was removed.\n"));
            assertTrue(server.console("pin remove Carl", "wait 5").contains("[PINPrompt] Removed the PIN of Carl.\n"));
            assertEquals(Collections.emptyList(), server.query("SELECT * FROM pinprompt_player_information"));
            // With no PIN left, no GUI may open when Bob rejoins.
            assertFalse(server.console("quit Bob", "wait 5", "join Bob 127.0.0.1", "wait 5").contains("opened"));
        }
    }

    @Test
    void lockAsksForThePINAtOnceAndAgainAfterRejoining() throws Exception {
        try (RunningServer server = new RunningServer(folder, "Sessions:\n  Enabled: true\n  Remember IP: false\nPIN Settings:\n  Timeout: 1\n")) {
            server.console("pin change Bob 1234", "wait 5", "join Bob 127.0.0.1", "wait 5", "click Bob 1", "click Bob 2", "click Bob 3", "click Bob 4");
            // Lock is expected to open the entry GUI straight away, and the output of lock plus
            // the wait of 30, with Timeout at 1, must hold no kick.
            String locked = server.console("chat Bob /pin lock", "wait 30");
            assertTrue(locked.contains("[Bob] window title: Enter your PIN") && !locked.contains("kicked"), locked);
            // A rejoin after the lock must ask for the PIN again.
            assertTrue(server.console("quit Bob", "wait 5", "join Bob 127.0.0.1", "wait 5").contains("[Bob] window title: Enter your PIN"));
        }
    }

    @Test
    void unbanLiftsAPINBan() throws Exception {
        try (RunningServer server = new RunningServer(folder, "PIN Settings:\n  Max Attempts: 1\n")) {
            // With Max Attempts at 1, the wrong PIN 9999 is expected to ban Bob.
            server.console("pin change Bob 1234", "wait 5", "join Bob 127.0.0.1", "wait 5", "click Bob 9", "click Bob 9", "click Bob 9", "click Bob 9");
            assertTrue(server.console("pin unban Bob", "wait 5").contains("[PINPrompt] Unbanned Bob.\n"));
            // The join line shows the ban no longer blocks Bob.
            assertTrue(server.console("join Bob 127.0.0.1").contains("[Bob] joined"));
            // A second unban must report that Bob is not banned.
            assertTrue(server.console("pin unban Bob", "wait 5").contains("[PINPrompt] Bob is not banned.\n"));
        }
    }

    @Test
    void reloadShowsTheNewHeadsInTheNextGUI() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // Marble is not a known head style, so the reload must warn and fall back to Quartz;
            // with Display Number As Amount off, every head has amount 1 and is named from PIN
            // Head Name, with %number% filled in.
            RunningServer.writeConfig(folder, "PIN Inventory:\n  Head Style: Marble\n  Display Number As Amount: false\n"
                    + "Language:\n  PIN Head Name: '&eHead %number%'\n");
            String reloaded = server.console("pin reload");
            assertTrue(reloaded.contains("[PINPrompt] Reloading PINPrompt:\n[PINPrompt] Reloading config...\n[PINPrompt] UNKNOWN HEAD TYPE \"Marble\" - Fallbacking to default Quartz!\n"), reloaded);
            assertTrue(reloaded.contains("[PINPrompt] Reloaded PINPrompt v3.0.0 successfully!"), reloaded);
            String opened = server.console("join Bob 127.0.0.1", "chat Bob /pin create", "wait 5");
            // The expected names show no &e colour code, in the "amount x type name" form that
            // ItemStack prints.
            assertTrue(opened.contains("slot 1: 1 x PLAYER_HEAD \"Head 1\", slot 2: 1 x PLAYER_HEAD \"Head 2\""), opened);
        }
    }

    @Test
    void helpListsTheUsageAndEverythingElseGetsTheDefaultMessage() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            String help = server.console("join Bob 127.0.0.1", "chat Bob /pp help");
            assertTrue(help.contains("[Bob] [PINPrompt] /pin create - Create a PIN\n[Bob] [PINPrompt] /pin change - Change your PIN\n"), help);
            // None of these is accepted from its sender: no subcommand, an unknown one, unban and
            // change without all their arguments, and reload and unban sent by Bob.
            for (String line : new String[] {"pin", "pin foo", "pin unban", "pin change Bob", "chat Bob /pin reload", "chat Bob /pinp unban Bob"}) {
                String answer = server.console(line);
                // Console lines end without a prefix and Bob's lines end with [Bob], so either
                // ending is allowed.
                assertTrue(answer.endsWith(DEFAULT_MESSAGE + "[PINPrompt] For command help see /PINPrompt Help\n")
                        || answer.endsWith(DEFAULT_MESSAGE + "[Bob] [PINPrompt] For command help see /PINPrompt Help\n"), line + ":\n" + answer);
            }
        }
    }

    @Test
    void tabCompletesSubcommandsPlayersAndThePIN() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            server.console("join Bob 127.0.0.1", "join Carl 127.0.0.1");
            // An empty argument must list every subcommand, in this order.
            assertTrue(server.console("tab pin ").contains("Tab completions: create, change, reload, lock, remove, unban, help\n"));
            // The first word names the sender, and the lower-case results for C show that matching
            // ignores case.
            assertTrue(server.console("tab Bob pprompt C").contains("Tab completions: create, change\n"));
            // After change, the names of the online players are offered.
            assertTrue(server.console("tab pin change ").contains("Tab completions: Bob, Carl\n"));
            assertTrue(server.console("tab pin unban c").contains("Tab completions: Carl\n"));
            // Once a name is given, only the (PIN) placeholder is offered.
            assertTrue(server.console("tab pin change Bob ").contains("Tab completions: (PIN)\n"));
        }
    }
}
