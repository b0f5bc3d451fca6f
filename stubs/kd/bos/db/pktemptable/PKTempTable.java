/*
 * Stand-in for the platform's primary-key temp table: a real table of the store (one BIGINT
 * column fid) that given SQL can join; close drops it. Its DDL and rows go through a connection
 * of its own, so that an open transaction is not committed by the DDL.
 */
package kd.bos.db.pktemptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import kd.bos.db.StandInStore;
import kd.bos.exception.KDException;

public class PKTempTable implements AutoCloseable {

    private final String name;
    private boolean closed;

    PKTempTable(String name) {
        this.name = name;
        run("CREATE TABLE " + name + " (fid BIGINT PRIMARY KEY)");
    }

    public String getName() {
        return name;
    }

    /** Adds the ids to the table; an id already there is kept once. */
    public void insert(Collection<Long> ids) {
        try (Connection c = StandInStore.get().openConnection();
             PreparedStatement ps = c.prepareStatement("MERGE INTO " + name + " (fid) KEY (fid) VALUES (?)")) {
            for (Long id : ids) {
                ps.setObject(1, id);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e.getMessage() + "");
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            run("DROP TABLE IF EXISTS " + name);
        }
    }

    private static void run(String ddl) {
        try (Connection c = StandInStore.get().openConnection(); Statement st = c.createStatement()) {
            st.execute(ddl);
        } catch (SQLException e) {
            throw new KDException(e.getMessage() + "");
        }
    }
}
