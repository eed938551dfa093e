/*
 * Runs the PIN plugin end to end, with a fresh RunningServer per test, by feeding it console lines
 * such as join, chat, click, close and wait. Each test then asserts on the text the server printed
 * while those lines ran. The optional config string is written before start and overrides the
 * plugin defaults, so each test can change max attempts, ban length, timeout, sessions or hidden
 * digits. Stored state is checked by querying the plugin's SQLite file directly after a quit and a
 * wait.
 */
package dev.privoto.pinprompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PIN jobs in the GUI, played through the stand-in server's console.
 */
class PINEntryTest {

    /**
     * Enters the PIN 1234 one digit at a time, since slot n holds the head labelled n as the first
     * test asserts.
     */
    private static final String[] CLICK_1234 = {"click Alice 1", "click Alice 2", "click Alice 3", "click Alice 4"};

    /**
     * JUnit gives each test a new empty directory, so no config or database carries over between
     * tests.
     */
    @TempDir
    File folder;

    @Test
    void createsAPINInTheGUIAndRefusesABlacklistedOne() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // After these steps the window has still not opened; one more wait opens it, so the
            // GUI appears a little after the command rather than inside it.
            String opened = server.console("join Alice 127.0.0.1", "chat Alice /pin create", "wait 2");
            assertFalse(opened.contains("opened"), opened);
            opened = server.console("wait 1");
            assertTrue(opened.contains("[Alice] opened DISPENSER window \"Enter your PIN\": slot 1: 1 x PLAYER_HEAD \"1\", slot 2: 2 x PLAYER_HEAD \"2\""), opened);
            assertTrue(opened.contains("slot 9: 9 x PLAYER_HEAD \"9\"\n") && opened.contains("[Alice] window title: Choose a new PIN"), opened);

            // Four ones make 1111, which is refused with the anvil sound; the fifth click starts a
            // new entry, so only [2] shows.
            String blacklisted = server.console("click Alice 1", "click Alice 1", "click Alice 1", "click Alice 1", "click Alice 2");
            assertTrue(blacklisted.contains("[Alice] hears BLOCK_ANVIL_LAND"), blacklisted);
            assertTrue(blacklisted.endsWith("[Alice] window title: [2][ ][ ][ ]\n"), blacklisted);

            // With the 2 already entered, clicks 2, 3 and 4 complete 2234, which the query below
            // finds stored; the window then closes, so the click on 5 enters nothing.
            String set = server.console("click Alice 2", "click Alice 3", "click Alice 4", "click Alice 5");
            assertTrue(set.contains("[Alice] [PINPrompt] Your PIN was set!\n[Alice] title: PIN set | subtitle: Remember it well\n[Alice] hears ENTITY_EXPERIENCE_ORB_PICKUP"), set);
            assertTrue(set.contains("[Alice] closed the window"), set);
            assertTrue(server.console("chat Alice /pin create").contains("[Alice] [PINPrompt] You have already created a PIN."));

            // The query reads the database file directly rather than through the plugin, so it
            // runs only after the quit and a wait.
            server.console("quit Alice", "wait 10");
            assertEquals(Collections.singletonList("2234"), server.query("SELECT pin FROM pinprompt_player_information"));
        }
    }

    @Test
    void asksForThePINOnJoinAndLetsTheRightOneIn() throws Exception {
        // With hidden numbers, each entered digit shows as * in the title instead of the digit.
        try (RunningServer server = new RunningServer(folder, "PIN Inventory:\n  Hide Entered PIN Numbers: true\n")) {
            // Sets the PIN from the console before the join, so joining asks Alice to enter a PIN
            // rather than create one.
            server.console("pin change Alice 1234", "wait 5");
            String opened = server.console("join Alice 127.0.0.1", "wait 5");
            assertTrue(opened.contains("[Alice] opened DISPENSER window \"Enter your PIN\""), opened);

            // 4444 is wrong: the stars show while typing, the villager sound follows the fourth
            // digit, and the title resets for another try.
            String wrong = server.console("click Alice 4", "click Alice 4", "click Alice 4", "click Alice 4");
            assertTrue(wrong.contains("[Alice] window title: [*][*][ ][ ]") && wrong.contains("[Alice] hears ENTITY_VILLAGER_NO"), wrong);
            assertTrue(wrong.endsWith("[Alice] window title: Enter your PIN\n"), wrong);

            String right = server.console(RunningServer.lines(CLICK_1234, new String[] {"wait 5"}));
            assertTrue(right.contains("[Alice] [PINPrompt] Correct PIN, welcome!\n[Alice] title: Welcome | subtitle: PIN accepted\n[Alice] hears ENTITY_PLAYER_LEVELUP"), right);
            // No "opened" here means a correct PIN closes the GUI without reopening it.
            assertTrue(right.contains("[Alice] closed the window") && !right.contains("opened"), right);
        }
    }

    @Test
    void bansAfterTheLastWrongPINUntilTheBanEnds() throws Exception {
        try (RunningServer server = new RunningServer(folder, "PIN Settings:\n  Max Attempts: 2\n  Ban Length: 1\n")) {
            server.console("pin change Alice 1234", "wait 5", "join Alice 127.0.0.1", "wait 5");
            // Eight clicks on 5 are two wrong 5555 entries, which reaches Max Attempts of 2 and
            // kicks her.
            String kicked = server.console("click Alice 5", "click Alice 5", "click Alice 5", "click Alice 5", "click Alice 5", "click Alice 5", "click Alice 5", "click Alice 5");
            assertTrue(kicked.contains("[Alice] kicked: Incorrect PIN!\n"), kicked);
            assertTrue(server.console("join Alice 127.0.0.1").contains("[Alice] cannot join: You entered a wrong PIN too often. Try again later."));
            // After the wait, the ban of length 1 has ended and the same join is let in.
            assertTrue(server.console("wait 20", "join Alice 127.0.0.1").contains("[Alice] joined from 127.0.0.1"));
        }
    }

    @Test
    void forcesCreationOnlyWithThePermission() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // Without a PIN or the permission, a join opens no window; the next step grants
            // pinprompt.force and a join then opens the create window.
            assertFalse(server.console("join Alice 127.0.0.1", "wait 5", "quit Alice").contains("opened"));
            String forced = server.console("perm Alice pinprompt.force", "join Alice 127.0.0.1", "wait 5");
            assertTrue(forced.contains("[Alice] window title: Choose a new PIN"), forced);
        }
    }

    @Test
    void skipsThePINWithinASessionFromTheSameAddress() throws Exception {
        try (RunningServer server = new RunningServer(folder, "Sessions:\n  Enabled: true\n")) {
            server.console(RunningServer.lines(new String[] {"pin change Alice 1234", "wait 5", "join Alice 10.0.0.1", "wait 5"}, CLICK_1234, new String[] {"quit Alice"}));
            assertFalse(server.console("join Alice 10.0.0.1", "wait 5", "quit Alice").contains("opened"));
            assertTrue(server.console("join Alice 10.0.0.2", "wait 5").contains("[Alice] window title: Enter your PIN"));
        }
    }

    @Test
    void reopensTheGUIAndTimesOutOnlyAJoinPrompt() throws Exception {
        try (RunningServer server = new RunningServer(folder, "PIN Settings:\n  Timeout: 1\n")) {
            server.console("pin change Alice 1234", "wait 5");
            // Closing the window during the join prompt reopens it, and the player is blinded
            // while the prompt is pending.
            String reopened = server.console("join Alice 127.0.0.1", "wait 5", "close Alice", "wait 1");
            assertTrue(reopened.contains("[Alice] effect BLINDNESS"), reopened);
            // Searching only after the close checks that a new window opened after it, not just
            // the first one.
            assertTrue(reopened.substring(reopened.indexOf("[Alice] closed the window")).contains("[Alice] opened DISPENSER window"), reopened);
            // With Timeout set to 1, waiting this long kicks the player, who never entered the
            // PIN.
            String timedOut = server.console("wait 20");
            assertTrue(timedOut.contains("[Alice] kicked: You took too long to enter your PIN."), timedOut);

            // Once the PIN is removed, the prompt comes from /pin create rather than the join, so
            // waiting does not kick; entering 1234 then lifts the blindness.
            server.console("pin remove Alice", "wait 5", "join Alice 127.0.0.1", "chat Alice /pin create");
            assertFalse(server.console("wait 30").contains("kicked"));
            assertTrue(server.console(CLICK_1234).contains("[Alice] effect BLINDNESS removed"));
        }
    }

    @Test
    void blocksWhatThePlayerDoesUntilThePINIsEntered() throws Exception {
        String[] actions = {"chat Alice hello", "chat Alice /pin help", "move Alice", "interact Alice", "drop Alice", "break Alice", "place Alice"};
        try (RunningServer server = new RunningServer(folder, null)) {
            server.console("pin change Alice 1234", "wait 5", "join Alice 127.0.0.1", "wait 5");
            String blocked = server.console(actions);
            // One expected refusal for each action, in the same order as the actions above.
            for (String expected : new String[] {"chat message cancelled: hello", "command cancelled: /pin help", "cannot move", "cannot use the block", "cannot drop", "cannot break", "cannot place"}) {
                assertTrue(blocked.contains("[Alice] " + expected), expected + " in:\n" + blocked);
            }
            // After the right PIN, the same actions are played again and must all pass.
            server.console(CLICK_1234);
            String allowed = server.console(actions);
            assertFalse(allowed.contains("cancel") || allowed.contains("cannot"), allowed);
            assertTrue(allowed.contains("<Alice> hello") && allowed.contains("[Alice] [PINPrompt] /pin help") && allowed.contains("[Alice] places a block"), allowed);
        }
    }

    @Test
    void anotherPluginReceivesThePINEvents() throws Exception {
        // The listener callbacks fill this list, and it is read only after the server has closed.
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        try (RunningServer server = new RunningServer(folder, null)) {
            for (String name : new String[] {"PINCreationEvent", "PINCorrectEvent", "PINIncorrectEvent", "PINBlacklistedEvent"}) {
                // Loading through the plugin's class loader gives the same classes the plugin
                // fires, so the registrations match its events.
                Class<? extends Event> type = server.plugin().getClass().getClassLoader().loadClass("dev.privoto.pinprompt.api." + name).asSubclass(Event.class);
                // The empty Listener only acts as the owner; the lambda records each event's name
                // and player, and false means cancelled events are delivered too.
                server.plugin().getServer().getPluginManager().registerEvent(type, new Listener() {}, EventPriority.NORMAL,
                        (listener, event) -> received.add(event.getEventName() + " " + ((PlayerEvent) event).getPlayer().getName()), server.plugin(), false);
            }
            // Triggers each event once, in order: a blacklisted 1111, creation of 1234, a wrong
            // 9999 after rejoining, then the right 1234.
            server.console(RunningServer.lines(new String[] {"join Alice 127.0.0.1", "chat Alice /pin create", "wait 5", "click Alice 1", "click Alice 1", "click Alice 1", "click Alice 1"},
                    CLICK_1234, new String[] {"quit Alice", "wait 5", "join Alice 127.0.0.1", "wait 5", "click Alice 9", "click Alice 9", "click Alice 9", "click Alice 9"}, CLICK_1234));
        }
        assertEquals(Arrays.asList("PINBlacklistedEvent Alice", "PINCreationEvent Alice", "PINIncorrectEvent Alice", "PINCorrectEvent Alice"), received);
    }

    @Test
    void cancelsClicksAndEntersNothingForARightClickOrOutsideTheHeads() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            server.console("join Alice 127.0.0.1", "chat Alice /pin create", "wait 5");
            // A right-click on slot 1 and clicks on slots 0 and 12, which hold no heads, enter
            // nothing; only the click on slot 3 enters a digit.
            String clicks = server.console("click Alice 1 right", "click Alice 0", "click Alice 12", "click Alice 3");
            assertFalse(clicks.contains("took"), clicks);
            assertTrue(clicks.endsWith("[Alice] window title: [3][ ][ ][ ]\n"), clicks);
        }
    }
}
