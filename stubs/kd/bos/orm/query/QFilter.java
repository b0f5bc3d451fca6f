/*
 * Stand-in for the platform's query filter: a property, an operator and a value, with nested
 * filters joined by and/or. and/or change this filter and return it, as the callers rely on.
 * StandInStore turns it into SQL with parameters.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final Object[] expressionParams;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        this.expressionParams = null;
    }

    private QFilter(String expression, Object[] params) {
        this.property = expression;
        this.cp = null;
        this.value = null;
        this.expressionParams = params;
    }

    /**
     * A filter written as an SQL-like expression over property names, with ? parameters. A single
     * comparison of one operand with one parameter ("1 = ?", "owndate >= ?") is the plain filter of
     * that operand, operator and value.
     */
    public static QFilter of(String expression, Object... params) {
        java.util.regex.Matcher comparison = java.util.regex.Pattern
                .compile("\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<)\\s*\\?\\s*").matcher(expression);
        if (params != null && params.length == 1 && comparison.matches()) {
            return new QFilter(comparison.group(1), comparison.group(2), params[0]);
        }
        return new QFilter(expression, params == null ? new Object[0] : params);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpressValue() {
        return expressionParams != null;
    }

    /** Whether the filter joins another entity's table: the stand-in filter never does. */
    public boolean isJoinSQLFilter() {
        return false;
    }

    public Object[] getExpressionParams() {
        return expressionParams;
    }

    public List<QFilterNest> getNests(boolean includeChildren) {
        return nests;
    }

    public QFilter copy() {
        QFilter copy = expressionParams != null ? new QFilter(property, expressionParams)
                : new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property);
        if (expressionParams != null) {
            sb.append(' ').append(Arrays.toString(expressionParams));
        } else {
            sb.append(' ').append(cp).append(' ').append(value);
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** A filter joined to another by AND or OR. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return "AND".equals(op);
        }
    }
}
