/*
 * Common contract for handing out JDBC connections and releasing the ones a connector holds.
 */
package dev.privoto.pinprompt.database;

import java.sql.Connection;

public interface IDatabaseConnector
{
    void closeConnections();

    Connection getConnection();
}
