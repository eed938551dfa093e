/*
 * Checks where PINPrompt keeps its data by reading the tables back: SQLite by default, MySQL when
 * configured, the move from the version 2 pin_information table into pinprompt_player_information,
 * and when player rows get written. The MySQL test expects a server on localhost:3306 with a
 * pinprompt database and user, and drops the tables first so that every run starts alike. A
 * restart is a second RunningServer on the same folder, so it must see what the first one stored.
 */
package dev.privoto.pinprompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Storage in SQLite and MySQL, the revisions, the version 2 migration and saving on quit and stop.
 */
class DataTest {

    /**
     * Config text pointing the plugin at the same MySQL database that the test opens directly.
     */
    private static final String MYSQL_CONFIG = "Database:\n  Type: MySQL\n  IP: localhost\n  Port: 3306\n  Database: pinprompt\n  Username: pinprompt\n  Password: pinprompt\n";
    private static final String[] CREATE_1234 = {"chat Alice /pin create", "wait 5", "click Alice 1", "click Alice 2", "click Alice 3", "click Alice 4"};
    private static final String[] ENTER_1234 = {"join Alice 127.0.0.1", "wait 5", "click Alice 1", "click Alice 2", "click Alice 3", "click Alice 4"};

    @TempDir
    File folder;

    /**
     * The UUID that nameUUIDFromBytes gives for "OfflinePlayer:" plus the name; the tests expect
     * rows and debug lines to be keyed by it.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void sqliteKeepsThePINAcrossARestartAndAppliesEachRevisionOnce() throws Exception {
        try (RunningServer server = new RunningServer(folder, null)) {
            // A new database holds a single information row: 3.0.0 and 1, the revision that was
            // processed.
            assertEquals(Collections.singletonList("3.0.0|1"), server.query("SELECT * FROM pinprompt_information"));
            server.console(RunningServer.lines(new String[] {"join Alice 127.0.0.1"}, CREATE_1234));
        }
        try (RunningServer server = new RunningServer(folder, null)) {
            // The second start must not process any revision again, so no line mentioning a
            // revision may appear.
            assertFalse(server.startOutput().contains("revision"), server.startOutput());
            assertTrue(server.console(ENTER_1234).contains("[Alice] [PINPrompt] Correct PIN, welcome!"));
        }
    }

    @Test
    void mysqlStoresMigratesAndClosesThePool() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/pinprompt", "pinprompt", "pinprompt");
             Statement statement = connection.createStatement()) {
            // Dropping the tables, then building a v2 table with Bob's row, where time and IP are
            // 'Unknown', sets up the migration from a known state.
            statement.execute("DROP TABLE IF EXISTS pinprompt_information, pinprompt_player_information, pin_information");
            statement.execute("CREATE TABLE pin_information (uuid VARCHAR(36), pin VARCHAR(8), pin_last_time VARCHAR(32), pin_last_ip VARCHAR(16))");
            statement.execute("INSERT INTO pin_information VALUES ('" + uuid("Bob") + "', '9999', 'Unknown', 'Unknown')");
            File sqliteDataFile = new File(folder, "plugins/PINPrompt/data.db");
            sqliteDataFile.getParentFile().mkdirs();
            // An empty data.db is placed beforehand; with MySQL in use it is expected to remain
            // untouched.
            assertTrue(sqliteDataFile.createNewFile());

            try (RunningServer server = new RunningServer(folder, MYSQL_CONFIG)) {
                String start = server.startOutput();
                assertTrue(start.contains("[PINPrompt] Using MySQL...\n[PINPrompt] Database revision #1 was processed."), start);
                assertTrue(start.contains("Found v2 database!") && start.contains("Done migrating data!"), start);
                assertTrue(sqliteDataFile.exists());
                // Alice joins from an IPv6 address of 20 characters, longer than the 16 the v2 IP
                // column held.
                server.console(RunningServer.lines(new String[] {"join Alice 2001:db8:0:0:0:0:0:1"}, CREATE_1234));
                // Bob's migrated PIN is expected to make the GUI ask him to enter it.
                assertTrue(server.console("join Bob 127.0.0.1", "wait 5").contains("[Bob] window title: Enter your PIN"));
            }
            try (ResultSet tables = connection.getMetaData().getTables("pinprompt", null, "pin_information", null);
                 ResultSet connections = statement.executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'pinprompt'")) {
                // After the run the v2 table must be gone from the database.
                assertFalse(tables.next());
                connections.next();
                // The only connection left for the user should be the test's own, showing that the
                // plugin's pool closed when the server stopped.
                assertEquals(1, connections.getInt(1));
            }
            try (RunningServer server = new RunningServer(folder, null)) {
                // A restart with no config text given must still accept the PIN that Alice
                // created.
                assertTrue(server.console(ENTER_1234).contains("[Alice] [PINPrompt] Correct PIN, welcome!"));
            }
        }
    }

    @Test
    void migratesAVersion2DatabaseAndFallsBackToSQLite() throws Exception {
        File dataFile = new File(folder, "plugins/PINPrompt/data.db");
        dataFile.getParentFile().mkdirs();
        // Writes a version 2 database by hand: Alice with a time and an IP, Bob with 'Unknown' for
        // both.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFile); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE pin_information (uuid VARCHAR(36), pin VARCHAR(8), pin_last_time VARCHAR(32), pin_last_ip VARCHAR(16))");
            statement.execute("INSERT INTO pin_information VALUES ('" + uuid("Alice") + "', '1234', '1700000000000', '127.0.0.1'), ('" + uuid("Bob") + "', '5678', 'Unknown', 'Unknown')");
        }
        // Postgres is not a supported type, so the plugin must fall back to SQLite, where it then
        // finds the v2 table.
        try (RunningServer server = new RunningServer(folder, "Database:\n  Type: Postgres\n")) {
            String start = server.startOutput();
            assertTrue(start.contains("[PINPrompt] Invalid database type in config.yml!\n[PINPrompt] Falling back to SQLite...\n"), start);
            assertTrue(start.contains("[PINPrompt] Found v2 database! Migrating data, may take a moment...\n[PINPrompt] Done migrating data!\n"), start);
            // After migrating from SQLite, the v2 data.db is expected to be deleted, unlike the
            // file left in place in the MySQL test.
            assertFalse(dataFile.exists());
            // Rows come back as uuid|pin|time|ip, ordered by pin; 'Unknown' must become null,
            // while Alice's time and IP are kept as they were.
            assertEquals(Arrays.asList(uuid("Alice") + "|1234|1700000000000|127.0.0.1", uuid("Bob") + "|5678|null|null"),
                    server.query("SELECT * FROM pinprompt_player_information ORDER BY pin"));
            assertTrue(server.console("join Alice 127.0.0.1", "join Bob 127.0.0.1", "wait 5").contains("[Bob] window title: Enter your PIN"));
            assertTrue(server.console(ENTER_1234).contains("[Alice] [PINPrompt] Correct PIN, welcome!"));
        }
    }

    @Test
    void savesAQuittingPlayerAndEveryoneLeftOnStop() throws Exception {
        // Debug mode is on so that the unload line for Alice is printed.
        try (RunningServer server = new RunningServer(folder, "Debug Mode: true\n")) {
            server.console(RunningServer.lines(new String[] {"join Alice 127.0.0.1"}, CREATE_1234));
            server.console("join Bob 127.0.0.1", "chat Bob /pin create", "wait 5", "click Bob 5", "click Bob 6", "click Bob 7", "click Bob 8");
            // While both players are online, neither PIN may be in the table yet.
            assertEquals(Collections.emptyList(), server.query("SELECT pin FROM pinprompt_player_information"));
            String quit = server.console("quit Alice", "wait 5");
            assertTrue(quit.contains("Unloading player data for " + uuid("Alice")), quit);
            // Alice's quit writes only her own row.
            assertEquals(Collections.singletonList("1234"), server.query("SELECT pin FROM pinprompt_player_information"));
            server.stop();
            // Stopping the server also writes Bob, who was still online, and ordering by pin gives
            // 1234 and then 5678.
            assertEquals(Arrays.asList("1234", "5678"), server.query("SELECT pin FROM pinprompt_player_information ORDER BY pin"));
        }
    }
}
