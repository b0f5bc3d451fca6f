/*
 * Stand-in for the platform's code-rule service: a new number for an entity from a counter per
 * entity kept in the store (table t_bos_coderulecounter). The number is the entity number in
 * upper case, a hyphen and the counter's value in six digits ("WTTE_SETTLE-000001").
 */
package kd.bos.servicehelper.coderule;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    public static synchronized String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        long value = StandInStore.get().withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement(
                    "UPDATE t_bos_coderulecounter SET fcurrent = fcurrent + 1 WHERE fentity = ?")) {
                ps.setString(1, entityNumber);
                if (ps.executeUpdate() == 0) {
                    try (PreparedStatement insert = c.prepareStatement(
                            "INSERT INTO t_bos_coderulecounter (fid, fentity, fcurrent) VALUES (?, ?, 1)")) {
                        insert.setLong(1, StandInStore.genId());
                        insert.setString(2, entityNumber);
                        insert.executeUpdate();
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT fcurrent FROM t_bos_coderulecounter WHERE fentity = ?")) {
                ps.setString(1, entityNumber);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        });
        return String.format("%s-%06d", entityNumber.toUpperCase(), value);
    }
}
