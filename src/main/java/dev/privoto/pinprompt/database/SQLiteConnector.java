/*
 * Stores data in a single SQLite file named database.db inside the plugin data folder. The
 * constructor creates the folder and an empty file when they are absent and loads the SQLite JDBC
 * driver; it only logs any failure and does not stop. getConnection opens one shared connection on
 * first use and returns that same connection on every later call. If the connection has been
 * closed, the next call reopens it, and closeConnections closes that single connection.
 */
package dev.privoto.pinprompt.database;

import dev.privoto.pinprompt.PINPrompt;
import dev.privoto.pinprompt.utils.Common;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLiteConnector implements IDatabaseConnector
{
    @NotNull private final File databaseFile;
    /**
     * The one shared connection; it stays null until the first getConnection call.
     */
    @Nullable private Connection connection = null;

    public SQLiteConnector()
    {
        this.databaseFile = new File(PINPrompt.getInstance().getDataFolder(), "database.db");

        if (!this.databaseFile.exists())
        {
            try
            {
                if (!this.databaseFile.getParentFile().exists())
                {
                    // Only the immediate parent folder is created, because mkdir does not create
                    // missing ancestor folders.
                    this.databaseFile.getParentFile().mkdir();
                }
                this.databaseFile.createNewFile();
            }
            catch (IOException exception)
            {
                Common.tellConsole(true, "&cERROR CREATING DATABASE.DB FILE");
                exception.printStackTrace();
            }
        }

        try
        {
            // Loading the driver class registers it with DriverManager, which getConnection relies
            // on to open jdbc:sqlite URLs.
            Class.forName("org.sqlite.JDBC");
        }
        catch (ClassNotFoundException exception)
        {
            Common.tellConsole(true, "&cERROR SETTING UP JDBC DRIVER");
            exception.printStackTrace();
        }
    }

    @Override
    public void closeConnections()
    {
        try
        {
            // Any exception is ignored here, including the case where no connection was ever
            // opened and the field is still null.
            this.connection.close();
        }
        catch (Exception e) {}
    }

    @Override
    public Connection getConnection()
    {
        try
        {
            // A closed connection is replaced with a new one, so an earlier closeConnections call
            // does not stop later use.
            if (this.connection == null || this.connection.isClosed())
            {
                this.connection = DriverManager.getConnection("jdbc:sqlite:" + this.databaseFile.getAbsolutePath());
            }
            return this.connection;
        }
        catch (SQLException exception)
        {
            Common.tellConsole(true, "&cERROR GETTING CONNECTION TO DATABASE");
            exception.printStackTrace();
        }
        // Returned only when opening the connection or checking whether it is closed threw an
        // SQLException.
        return null;
    }
}
