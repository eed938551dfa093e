/*
 * Moves player data out of the legacy pin_information table into the current storage, and does all
 * of its work inside the constructor. It reads from the old data.db file when that file exists and
 * the active connector is SQLite; otherwise it reads from the active connector's own database. If
 * the legacy table is present, each row becomes a PINPlayer and the whole set is saved through
 * DataManager. The legacy table is then dropped, and when the data came from the file, the file is
 * deleted. SQL errors are logged, and everything opened here is closed in the finally block.
 */
package dev.privoto.pinprompt.database.migrations;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.database.SQLiteConnector;
import dev.privoto.pinprompt.managers.DataManager;
import dev.privoto.pinprompt.objects.PINPlayer;
import dev.privoto.pinprompt.utils.Common;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class _SPECIAL_Version2Migrator
{
    public _SPECIAL_Version2Migrator()
    {
        Connection connection = null;
        ResultSet dataSet = null;
        ResultSet tablesSet = null;
        Statement selectStatement = null;
        Statement dropStatement = null;
        try
        {
            File file = new File(PINPrompt.getInstance().getDataFolder(), "data.db");
            // The old data file is read, and deleted afterwards, only when SQLite is in use
            boolean readFromFile = file.exists() && DataManager.getInstance().getDatabaseConnector() instanceof SQLiteConnector;
            // A file source gets its own DriverManager connection; otherwise the connector's
            // connection is used and also closed in finally, which for SQLite closes the shared
            // connection until getConnection reopens it.
            connection = readFromFile ?
                    DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath()) : DataManager.getInstance().getDatabaseConnector().getConnection();
            // The table is looked up through the connection's metadata; if it is not found,
            // nothing is migrated and the constructor only closes what it opened.
            tablesSet = connection.getMetaData().getTables(null, null, "pin_information", null);
            if (tablesSet.next()) {
                Common.tellConsole(true, "&cFound v2 database! Migrating data, may take a moment...");
                selectStatement = connection.createStatement();
                selectStatement.execute("SELECT * FROM pin_information");
                dataSet = selectStatement.getResultSet();
                Set<PINPlayer> playerSet = new HashSet<>();
                while (dataSet.next()) {
                    UUID uuid = UUID.fromString(dataSet.getString("uuid"));
                    // Legacy rows hold the literal text Unknown, compared without regard to case,
                    // for missing values, and each such value is stored as null.
                    String pin = dataSet.getString("pin").equalsIgnoreCase("Unknown") ? null : dataSet.getString("pin");
                    // The time column is first read as text to test for Unknown, and only then
                    // read again as a long.
                    Long lastTime = dataSet.getString("pin_last_time").equalsIgnoreCase("Unknown") ? null : dataSet.getLong("pin_last_time");
                    String lastIp = dataSet.getString("pin_last_ip").equalsIgnoreCase("Unknown") ? null : dataSet.getString("pin_last_ip");
                    playerSet.add(new PINPlayer(uuid, pin, lastTime, lastIp));
                }
                // The save comes before the drop, so the legacy table is removed only after
                // saveAllPINPlayers has returned.
                DataManager.getInstance().saveAllPINPlayers(playerSet, false);
                tablesSet.close();
                dropStatement = connection.createStatement();
                dropStatement.execute("DROP TABLE pin_information");
                if (readFromFile) {
                    // The file connection is closed before the delete; the finally block closes it
                    // again and swallows any resulting exception.
                    connection.close();
                    file.delete();
                }
                Common.tellConsole(true, "&aDone migrating data!");
            }
        } catch (SQLException exception) {
            Common.tellConsole(true, "&cERROR MIGRATING OLD DATA");
            exception.printStackTrace();
        } finally {
            // Any of these may be null or already closed, and the empty catches absorb both cases.
            try { dataSet.close(); } catch (Exception e) { }
            try { tablesSet.close(); } catch (Exception e) { }
            try { selectStatement.close(); } catch (Exception e) { }
            try { dropStatement.close(); } catch (Exception e) { }
            try { connection.close(); } catch (Exception e) { }
        }
    }
}
