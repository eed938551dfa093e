/*
 * First schema revision, with id 1, which creates the plugin information table and the per-player
 * table and then records the plugin version. The two CREATE statements run together as a single
 * batch, and the insert runs only after the batch has executed. Both CREATE statements are guarded
 * by IF NOT EXISTS, but the insert is not, so a second run for the same plugin version violates
 * the composite primary key. In that case the SQLException propagates to the caller after the
 * finally block closes both statements.
 */
package dev.privoto.pinprompt.database.migrations;

import dev.privoto.pinprompt.utils.PluginInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Table information - <br>
 * |---pinprompt_information--|<br>
 * | init_plugin_version     |<br>
 * | current_revision        |<br>
 * |-------------------------|<br>
 * <br>
 * Table information - <br>
 * |---pinprompt_player_information---|<br>
 * | uuid                             |<br>
 * | pin                              |<br>
 * | last_entered_time                |<br>
 * | last_entered_ip                  |<br>
 * |----------------------------------|<br>
 * <br>
 */
public class _1_Init extends ADataRevision
{
    public _1_Init()
    {
        super(1);
    }

    @Override
    public void processRevision(Connection connection) throws SQLException
    {
        Statement statement = null;
        PreparedStatement preparedStatement = null;

        try
        {
            statement = connection.createStatement();
            // The primary key spans both columns, so the table holds at most one row per pair of
            // plugin version and revision.
            statement.addBatch("CREATE TABLE IF NOT EXISTS pinprompt_information (init_plugin_version VARCHAR(32) NOT NULL, current_revision INT NOT NULL, PRIMARY KEY (init_plugin_version, current_revision))");
            // A width of 36 fits a hyphenated UUID string and 45 fits the longest textual IPv6
            // address; only uuid is NOT NULL, so the pin, time and IP columns may be null.
            statement.addBatch("CREATE TABLE IF NOT EXISTS pinprompt_player_information (uuid VARCHAR(36) NOT NULL, pin VARCHAR(8), last_entered_time LONG, last_entered_ip VARCHAR(45), PRIMARY KEY (uuid))");
            statement.executeBatch();

            // This runs after executeBatch, so the table it writes to already exists.
            preparedStatement = connection.prepareStatement("INSERT INTO pinprompt_information VALUES (?, ?)");
            preparedStatement.setString(1, PluginInformation.getVersion());
            // The current_revision column is written as 0, not as this revision's id of 1.
            preparedStatement.setInt(2, 0);
            preparedStatement.execute();
        }
        finally
        {
            // Either statement may still be null if an earlier step threw; the empty catches
            // absorb that case as well as any error from closing.
            try { preparedStatement.close(); } catch (Exception ex) { }
            try { statement.close(); } catch (Exception ex) { }
        }
    }
}
