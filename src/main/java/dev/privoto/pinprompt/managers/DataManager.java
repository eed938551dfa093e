/*
 * Owns the plugin's database access and an in-memory cache of PINPlayer objects behind a lazily
 * created single instance. The constructor picks an SQLite or MySQL connector from config, reads
 * the stored revision and applies each newer entry of DATABASE_REVISIONS in list order, recording
 * progress in pinprompt_information. Player rows live in pinprompt_player_information:
 * loadPINPlayer reads one and caches the result, the save methods write only players that have a
 * PIN, and removePINPlayer clears one and deletes its row. Each database method gets a connection
 * from the connector and closes it in a finally block, and all but getDatabaseConnector are
 * synchronized on the instance.
 */
package dev.privoto.pinprompt.managers;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.database.IDatabaseConnector;
import dev.privoto.pinprompt.database.MySQLConnector;
import dev.privoto.pinprompt.database.SQLiteConnector;
import dev.privoto.pinprompt.database.migrations.ADataRevision;
import dev.privoto.pinprompt.database.migrations._1_Init;
import dev.privoto.pinprompt.objects.PINPlayer;
import dev.privoto.pinprompt.utils.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

public class DataManager {

    /**
     * A list of all database revisions to apply to the connected database.
     */
    private final static List<ADataRevision> DATABASE_REVISIONS = Arrays.asList(
            new _1_Init()
    );

    /**
     * Chosen once in the constructor; every query below gets its connection from it.
     */
    private final IDatabaseConnector databaseConnector;
    /**
     * Cache of loaded players; loadPlayerData keeps at most one entry per UUID, and
     * getAllPINPlayers hands out this same set.
     */
    private final Set<PINPlayer> playerData;

    private static DataManager instance;

    /**
     * The first call builds the instance, which runs the connector setup and all pending
     * migrations on the calling thread.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }

        return instance;
    }

    private DataManager() {
        // The initial capacity is the server's max players clamped to 4..64: a limit of 20 gives
        // 20, 2 gives 4, and 200 gives 64.
        this.playerData = new HashSet<>(Math.max(4, Math.min(64, Bukkit.getServer().getMaxPlayers())));

        // Set up the database (SQLite or MySQL)
        switch (PINPrompt.getInstance().getConfig().getString("Database.Type").toUpperCase()) {
            // The config value is upper-cased first, so "sqlite" or "MySql" also match; any other
            // value falls back to SQLite.
            case "SQLITE":
                Common.tellConsole(true, "Using SQLite...");
                this.databaseConnector = new SQLiteConnector();
                break;
            case "MYSQL":
                Common.tellConsole(true, "Using MySQL...");
                this.databaseConnector = new MySQLConnector();
                break;
            default:
                Common.tellConsole(true, "&cInvalid database type in config.yml!");
                Common.tellConsole(true, "&cFalling back to SQLite...");
                this.databaseConnector = new SQLiteConnector();
                break;
        }

        // Apply the pending revisions to the database
        Connection connection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        // Every resource starts as null, and the finally block closes whichever ones were opened.
        try {
            // This is read before this method opens its own connection, because getCurrentRevision
            // opens and closes its own. A database without the information table reports 0, so
            // every revision runs.
            int currentRevision = getCurrentRevision();

            connection = getDatabaseConnector().getConnection();

            for (ADataRevision revision : DATABASE_REVISIONS) {
                // Only revisions with a higher ID than the stored one run: a stored 1 skips
                // _1_Init, and a stored 0 applies it.
                if (currentRevision < revision.getID()) {
                    try {
                        revision.processRevision(connection);
                    } catch(Exception exception) {
                        Common.tellConsole(true, "&cCANCELLED DATABASE REVISIONS DUE TO AN ERROR!");
                        exception.printStackTrace();

                        // Stops at the first failing revision, so no later revision runs after it.
                        // The stored number still names the last successful one, so the next start
                        // tries the failed one again.
                        break;
                    }

                    try {
                        statement = connection.createStatement();

                        // Get information from old revision
                        statement.execute("SELECT init_plugin_version FROM pinprompt_information LIMIT 1");

                        resultSet = statement.getResultSet();
                        // The existing row's init_plugin_version is read here so that the
                        // rewritten row keeps the same value.
                        resultSet.next();

                        String oldPluginVersion = resultSet.getString(1);

                        // Delete old information and add new revision
                        statement.execute("DELETE FROM pinprompt_information");
                        // The table is reduced to one row of (init_plugin_version, revision ID).
                        // The values are positional, so they must follow the table's column order.
                        preparedStatement = connection.prepareStatement("INSERT INTO pinprompt_information VALUES (?, ?)");
                        preparedStatement.setString(1, oldPluginVersion);
                        preparedStatement.setInt(2, revision.getID());
                        preparedStatement.execute();
                    } catch (SQLException exception) {
                        // A failure here only logs, and the loop moves on to the next revision.
                        // The stored revision may not have been updated, so a later start can run
                        // this revision again.
                        Common.tellConsole(true, "&cERROR INCREASING REVISION IN THE DATABASE!");
                        exception.printStackTrace();
                    }

                    Common.tellConsole(true, "Database revision #%id% was processed.".replace("%id%", Integer.toString(revision.getID())));
                }
            }
        } catch(Exception exception) {
            Common.tellConsole(true, "&cERROR APPLYING THE DATABASE REVISIONS!");
            exception.printStackTrace();
        } finally {
            // Each close sits in its own try, so an unopened (null) or failing resource does not
            // stop the others from closing; the NullPointerException from a null one is swallowed
            // as well.
            try {
                resultSet.close();
            } catch(Exception ignored) {}

            try {
                preparedStatement.close();
            } catch(Exception ignored) {}

            try {
                statement.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}

            // Logged from finally, so it appears even when the migrations failed.
            Common.tellConsole(true, "DataManager initialized!");
        }
    }

    /**
     * Returns 0 when the information table is missing, empty or unreadable, which makes every
     * revision look pending.
     */
    public synchronized int getCurrentRevision() {
        int revision = 0;

        Connection connection = null;
        ResultSet resultSet = null;
        Statement statement = null;
        ResultSet revisionSet = null;

        try {
            connection = getDatabaseConnector().getConnection();
            // Looks for the table through connection metadata before querying it, so a fresh
            // database yields 0 instead of an SQL error.
            resultSet = connection.getMetaData().getTables(null, null, "pinprompt_information", null);

            if (resultSet.next()) {
                statement = connection.createStatement();
                statement.execute("SELECT current_revision FROM pinprompt_information LIMIT 1");

                revisionSet = statement.getResultSet();

                // isBeforeFirst is false for an empty result, which leaves the revision at 0.
                if (revisionSet != null && revisionSet.isBeforeFirst()) {
                    revisionSet.next();
                    revision = revisionSet.getInt(1);
                }
            }
        } catch(SQLException exception) {
            Common.tellConsole(true, "&cERROR CHECKING CURRENT REVISION IN DATABASE!");
            exception.printStackTrace();
        } finally {
            try {
                revisionSet.close();
            } catch(Exception ignored) {}

            try {
                statement.close();
            } catch(Exception ignored) {}

            try {
                resultSet.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}
        }

        return revision;
    }

    /**
     * Always queries the database, even when the UUID is already cached, and replaces the cached
     * entry with the new object. With no row, or on an SQL error, the player comes back with a
     * null PIN, time and IP.
     */
    public @NotNull synchronized PINPlayer loadPINPlayer(UUID uuid) {
        Common.debugToConsole("Database", "Loading PINPlayer for %uuid%".replace("%uuid%", uuid.toString()));

        // Create and set default variables before attempting to retrieve information
        String pin = null;
        Long lastEnteredTime = null;
        String lastEnteredIP = null;

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = getDatabaseConnector().getConnection();

            // Retrieve the information (PIN, last entered time, last entered IP)
            preparedStatement = connection.prepareStatement("SELECT * FROM pinprompt_player_information WHERE uuid = ?");
            preparedStatement.setString(1, uuid.toString());
            preparedStatement.execute();

            resultSet = preparedStatement.getResultSet();

            if (resultSet != null && resultSet.isBeforeFirst()) {
                resultSet.next();

                pin = resultSet.getString("pin");
                // getLong turns an SQL NULL into 0, so a row with no stored time yields 0 here
                // rather than null.
                lastEnteredTime = resultSet.getLong("last_entered_time");
                lastEnteredIP = resultSet.getString("last_entered_ip");
            }
        } catch(SQLException exception) {
            Common.tellConsole(true, "&cERROR GETTING PLAYER INFORMATION FROM THE DATABASE!");
            exception.printStackTrace();
        } finally {
            try {
                resultSet.close();
            } catch(Exception ignored) {}

            try {
                preparedStatement.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}
        }

        PINPlayer player = new PINPlayer(uuid, pin, lastEnteredTime, lastEnteredIP);

        loadPlayerData(player);

        return player;
    }

    /**
     * Writes one player. When the PIN is null nothing is written, but removeCachedData is still
     * honored.
     */
    public synchronized void savePINPlayer(@NotNull final PINPlayer pinPlayer, final boolean removeCachedData) {
        Common.debugToConsole("Database", "Saving PINPlayer: %pinplayer%".replace("%pinplayer%", pinPlayer.toString()));

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {
            if (pinPlayer.getPIN() != null) {
                connection = getDatabaseConnector().getConnection();

                // REPLACE INTO inserts the row, or replaces the existing one on a unique-key
                // clash. The four values are positional: UUID, PIN, time, IP.
                preparedStatement = connection.prepareStatement("REPLACE INTO pinprompt_player_information VALUES (?, ?, ?, ?)");
                preparedStatement.setString(1, pinPlayer.getUUID().toString());
                preparedStatement.setString(2, pinPlayer.getPIN());
                // The time is stored as decimal text, so 12345 becomes "12345"; a null time stays
                // NULL.
                preparedStatement.setString(3, pinPlayer.getLastEnteredTime() == null ? null : Long.toString(pinPlayer.getLastEnteredTime()));
                preparedStatement.setString(4, pinPlayer.getLastEnteredIP());
                preparedStatement.execute();
            }
        } catch(SQLException exception) {
            Common.tellConsole(true, "&cERROR SAVING PLAYER INFORMATION TO THE DATABASE!");
            exception.printStackTrace();
        } finally {
            // Runs in finally, so the cache entry is dropped even when the write failed.
            if (removeCachedData) {
                unloadPlayerData(pinPlayer.getUUID());
            }

            try {
                preparedStatement.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}
        }
    }

    /**
     * An empty set does nothing at all, including no cache removal.
     */
    public synchronized void saveAllPINPlayers(@NotNull final Set<PINPlayer> pinPlayers, final boolean removeCachedData) {
        if (!pinPlayers.isEmpty()) {
            Common.debugToConsole("Database", "Saving PINPlayers: %pinplayers%".replace("%pinplayers%", pinPlayers.stream().map(PINPlayer::toString).collect(Collectors.joining(", "))));

            Connection connection = null;
            PreparedStatement preparedStatement = null;

            try {
                connection = getDatabaseConnector().getConnection();

                preparedStatement = connection.prepareStatement("REPLACE INTO pinprompt_player_information VALUES (?, ?, ?, ?)");

                // With auto-commit off, the whole batch becomes one transaction, committed below;
                // if any statement throws, the commit is never reached.
                connection.setAutoCommit(false);

                for (PINPlayer pinPlayer : pinPlayers) {
                    // Players without a PIN are skipped, as in savePINPlayer; if every player is
                    // skipped, an empty batch is executed.
                    if (pinPlayer.getPIN() != null) {
                        preparedStatement.setString(1, pinPlayer.getUUID().toString());
                        preparedStatement.setString(2, pinPlayer.getPIN());
                        preparedStatement.setString(3, pinPlayer.getLastEnteredTime() == null ? null : Long.toString(pinPlayer.getLastEnteredTime()));
                        preparedStatement.setString(4, pinPlayer.getLastEnteredIP());
                        preparedStatement.addBatch();
                    }
                }

                preparedStatement.executeBatch();
                connection.commit();
            } catch (SQLException exception) {
                Common.tellConsole(true, "&cERROR SAVING ALL PLAYER INFORMATION TO THE DATABASE!");
                exception.printStackTrace();
            } finally {
                if (removeCachedData) {
                    // The argument may be the cache set itself, because getAllPINPlayers returns
                    // it, and unloadPlayerData shrinks that set.
                    for (PINPlayer pinPlayer : new HashSet<>(pinPlayers)) {
                        unloadPlayerData(pinPlayer.getUUID()); // Proper ConcurrentModificationException protection
                    }
                }

                try {
                    preparedStatement.close();
                } catch (Exception ignored) {
                }

                try {
                    connection.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Clears the PIN, time and IP on the object before deleting the row, so the object holds no
     * PIN afterwards even if the delete fails.
     */
    public synchronized void removePINPlayer(@NotNull final PINPlayer pinPlayer, final boolean removeCachedData) {
        Common.debugToConsole("Database", "Removing PINPlayer: %pinplayer%".replace("%pinplayer%", pinPlayer.toString()));

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {
            pinPlayer.setPIN(null);
            pinPlayer.setLastEnteredTime(null);
            pinPlayer.setLastEnteredIP(null);

            connection = getDatabaseConnector().getConnection();

            preparedStatement = connection.prepareStatement("DELETE FROM pinprompt_player_information WHERE uuid = ?");
            preparedStatement.setString(1, pinPlayer.getUUID().toString());
            preparedStatement.execute();
        } catch(SQLException exception) {
            Common.tellConsole(true, "&cERROR SAVING PLAYER INFORMATION TO THE DATABASE!");
            exception.printStackTrace();
        } finally {
            if (removeCachedData) {
                unloadPlayerData(pinPlayer.getUUID());
            }

            try {
                preparedStatement.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}
        }
    }

    public synchronized void loadPlayerData(@NotNull final PINPlayer pinPlayer) {
        // Drops any cached object with the same UUID first, so the set holds at most one object
        // per UUID, whatever PINPlayer's equality compares.
        unloadPlayerData(pinPlayer.getUUID());

        Common.debugToConsole("Database", "Loading player data for %pinplayer%".replace("%pinplayer%", pinPlayer.toString()));

        this.playerData.add(pinPlayer);
    }

    public synchronized void unloadPlayerData(@NotNull final UUID uuid) {
        Common.debugToConsole("Database", "Unloading player data for %uuid%".replace("%uuid%", uuid.toString()));

        // Matches are collected first and removed afterwards, because removing from the set while
        // this loop iterates it would throw ConcurrentModificationException.
        Collection<PINPlayer> pinPlayers = new ArrayList<>();

        for (PINPlayer pinPlayer : this.playerData) {
            if (pinPlayer.getUUID().equals(uuid)) {
                pinPlayers.add(pinPlayer);
            }
        }

        this.playerData.removeAll(pinPlayers);
    }

    /**
     * Returns the cached object when there is one. Otherwise loadPINPlayer reads and caches it, so
     * the next call is served from the set.
     */
    public synchronized PINPlayer getPINPlayer(@NotNull final UUID uuid) {
        Common.debugToConsole("Database", "Getting PINPlayer for %uuid%, most likely getting some sort of data such as their PIN etc.".replace("%uuid%", uuid.toString()));

        for (PINPlayer pinPlayer : this.playerData) {
            if (pinPlayer.getUUID().equals(uuid)) {
                return pinPlayer;
            }
        }

        return loadPINPlayer(uuid);
    }

    public synchronized Set<PINPlayer> getAllPINPlayers() {
        Common.debugToConsole("Database", "Getting all PINPlayers: %pinplayers%".replace("%pinplayers%", this.playerData.stream().map(PINPlayer::toString).collect(Collectors.joining(", "))));

        // Hands out the live cache, not a copy. A caller's changes alter the cache, and a caller
        // iterating it must not unload players at the same time.
        return this.playerData;
    }

    /**
     * Returns 0 when the count query fails.
     */
    public synchronized int getPlayerInformationRowAmount() {
        int rows = 0;

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = getDatabaseConnector().getConnection();

            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM pinprompt_player_information");
            preparedStatement.execute();

            resultSet = preparedStatement.getResultSet();
            resultSet.next();

            rows = resultSet.getInt(1);
        } catch(SQLException exception) {
            Common.tellConsole(true, "&cERROR GETTING ROW AMOUNT IN THE DATABASE!");
            exception.printStackTrace();
        } finally {
            try {
                resultSet.close();
            } catch(Exception ignored) {}

            try {
                preparedStatement.close();
            } catch(Exception ignored) {}

            try {
                connection.close();
            } catch(Exception ignored) {}
        }

        return rows;
    }

    /**
     * Not synchronized; the field is final and set once in the constructor.
     */
    public IDatabaseConnector getDatabaseConnector() {
        return this.databaseConnector;
    }

}
