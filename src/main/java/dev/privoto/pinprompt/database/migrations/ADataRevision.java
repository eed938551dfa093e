/*
 * Base type for numbered schema revisions: each subclass fixes its id through the constructor and
 * implements processRevision to apply its changes on the given connection.
 */
package dev.privoto.pinprompt.database.migrations;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ADataRevision
{
    private final int id;

    public ADataRevision(int id)
    {
        this.id = id;
    }

    public int getID()
    {
        return this.id;
    }

    /**
     * Applies this revision's changes using the given connection.
     */
    public abstract void processRevision(Connection connection) throws SQLException;
}
