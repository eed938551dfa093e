/*
 * Builds a pooled MySQL data source once, in the constructor, from the plugin's Database config
 * section, and then serves connections from that pool. Every setting is read through the plugin
 * singleton, so the plugin config must be loaded before this class is constructed. getConnection
 * logs the failure and returns null instead of throwing, so callers must check for null.
 * closeConnections shuts down the whole pool.
 */
package dev.privoto.pinprompt.database;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.shaded.hikari.HikariConfig;
import dev.privoto.pinprompt.shaded.hikari.HikariDataSource;
import dev.privoto.pinprompt.utils.Common;

import java.sql.Connection;
import java.sql.SQLException;

public class MySQLConnector implements IDatabaseConnector
{
    private final HikariDataSource hikari;

    public MySQLConnector()
    {
        final HikariConfig config = new HikariConfig();



        // The URL template's placeholders are filled by plain string replacement from config
        // values, and the SSL flag is written as the text true or false.
        config.setJdbcUrl("jdbc:mysql://%ip%:%port%/%database%?allowPublicKeyRetrieval=true&useSSL=%ssl%"
                .replace("%ip%", PINPrompt.getInstance().getConfig().getString("Database.IP"))
                .replace("%port%", PINPrompt.getInstance().getConfig().getString("Database.Port"))
                .replace("%database%", PINPrompt.getInstance().getConfig().getString("Database.Database"))
                .replace("%ssl%", Boolean.toString(PINPrompt.getInstance().getConfig().getBoolean("Database.SSL"))));
        config.setUsername(PINPrompt.getInstance().getConfig().getString("Database.Username"));
        config.setPassword(PINPrompt.getInstance().getConfig().getString("Database.Password"));
        // The config gives the timeout in seconds, possibly fractional, while Hikari expects
        // milliseconds, so a value of 2.5 becomes 2500.
        config.setConnectionTimeout((long) (PINPrompt.getInstance().getConfig().getDouble("Database.Connection Timeout") * 1000));
        config.setMaximumPoolSize(PINPrompt.getInstance().getConfig().getInt("Database.Maximum Pool Size"));

        // Constructing the data source from the config starts the pool immediately.
        this.hikari = new HikariDataSource(config);
    }

    @Override
    public void closeConnections()
    {
        this.hikari.close();
    }

    @Override
    public Connection getConnection()
    {
        try
        {
            return this.hikari.getConnection();
        }
        catch (SQLException exception)
        {
            Common.tellConsole(true, "&cERROR GETTING CONNECTION TO DATABASE");
            exception.printStackTrace();
        }
        // Reached only after a failed checkout, so callers get null rather than an exception.
        return null;
    }
}
