/* Stand-in for the platform's SQL parameter pair: an SQL fragment and the values of its placeholders. */
package kd.bos.orm.query;

public class QParameter {

    private final String sql;
    private final Object[] parameters;

    public QParameter(String sql, Object[] parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
