/* Stand-in for the platform's transaction handle: commits on close unless a rollback was marked. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A rollback mark travels up to the owning handle; only the outermost handle's first close rolls
 * back or commits, then closes the connection.
 */
public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private final TXHandle owner;
    private boolean rollback;
    private boolean closed;

    TXHandle(Connection connection, TXHandle owner) {
        this.connection = connection;
        this.owner = owner;
    }

    Connection getConnection() {
        return connection;
    }

    public void markRollback() {
        rollback = true;
        if (owner != null) {
            owner.markRollback();
        }
    }

    public boolean isRollback() {
        return rollback;
    }

    public void commit() {
        // committed when the outermost handle closes
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner != null || connection == null) {
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // closing a finished connection
            }
        }
    }
}
