/*
 * Stand-in for the platform's transactions: one JDBC connection per outermost handle on this
 * thread; required joins the open one, requiresNew opens another, notSupported runs without one.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.StandInStore;

public final class TX {

    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        TXHandle current = HANDLES.get().peek();
        if (current != null && current.getConnection() != null) {
            return push(new TXHandle(current.getConnection(), current));
        }
        return requiresNew();
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle requiresNew() {
        try {
            Connection connection = StandInStore.get().openConnection();
            connection.setAutoCommit(false);
            return push(new TXHandle(connection, null));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    public static TXHandle notSupported() {
        return push(new TXHandle(null, null));
    }

    /** The connection of the innermost open transaction on this thread, or null. */
    public static Connection currentConnection() {
        TXHandle current = HANDLES.get().peek();
        return current == null ? null : current.getConnection();
    }

    private static TXHandle push(TXHandle handle) {
        HANDLES.get().push(handle);
        return handle;
    }

    static void pop(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
