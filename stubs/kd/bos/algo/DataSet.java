/* Stand-in for the platform's data set: query rows held in memory and read one after another. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int position;

    public DataSet(String[] names, Class<?>[] types, List<Object[]> rows) {
        this.rowMeta = new RowMeta(names, types);
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rowMeta, rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** A data set over the same rows, read from the start. */
    public DataSet copy() {
        return new DataSet(rowMeta.getFieldNames(), rowMeta.getFieldTypes(), rows);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** The first n of the rows not yet read. */
    public DataSet top(int n) {
        return limit(0, n);
    }

    /** At most length of the rows not yet read, from the start-th on. */
    public DataSet limit(int start, int length) {
        int from = Math.min(position + Math.max(start, 0), rows.size());
        int to = Math.min(from + Math.max(length, 0), rows.size());
        return new DataSet(rowMeta.getFieldNames(), rowMeta.getFieldTypes(), new ArrayList<>(rows.subList(from, to)));
    }

    /** The rows not yet read of this data set followed by those of the others (duplicates kept). */
    public DataSet union(DataSet... others) {
        List<Object[]> all = new ArrayList<>(rows.subList(position, rows.size()));
        for (DataSet other : others) {
            all.addAll(other.rows.subList(other.position, other.rows.size()));
        }
        return new DataSet(rowMeta.getFieldNames(), rowMeta.getFieldTypes(), all);
    }

    /**
     * The rows not yet read with one more field, alias, whose value is the expression: a quoted
     * text ('abc'), a number, or the name of a field of this data set.
     */
    public DataSet addField(String expression, String alias) {
        String expr = expression.trim();
        int index = -1;
        for (int i = 0; i < rowMeta.getFieldCount() && index < 0; i++) {
            index = rowMeta.getFieldNames()[i].equalsIgnoreCase(expr) ? i : -1;
        }
        Object constant = null;
        Class<?> type;
        if (expr.length() >= 2 && expr.startsWith("'") && expr.endsWith("'")) {
            constant = expr.substring(1, expr.length() - 1).replace("''", "'");
            type = String.class;
        } else if (index >= 0) {
            type = rowMeta.getFields()[index].getType();
        } else if (expr.matches("-?\\d+")) {
            constant = Long.valueOf(expr);
            type = Long.class;
        } else if (expr.matches("-?\\d*\\.\\d+")) {
            constant = new java.math.BigDecimal(expr);
            type = java.math.BigDecimal.class;
        } else {
            throw new IllegalArgumentException("Unsupported field expression: " + expression);
        }
        String[] names = java.util.Arrays.copyOf(rowMeta.getFieldNames(), rowMeta.getFieldCount() + 1);
        names[names.length - 1] = alias;
        Class<?>[] types = java.util.Arrays.copyOf(rowMeta.getFieldTypes(), names.length);
        types[types.length - 1] = type;
        List<Object[]> added = new ArrayList<>();
        for (Object[] row : rows.subList(position, rows.size())) {
            Object[] copy = java.util.Arrays.copyOf(row, names.length);
            copy[names.length - 1] = index >= 0 ? row[index] : constant;
            added.add(copy);
        }
        return new DataSet(names, types, added);
    }

    /** The rows not yet read, each distinct row once, in their order. */
    public DataSet distinct() {
        List<Object[]> unique = new ArrayList<>();
        java.util.Set<List<Object>> seen = new java.util.HashSet<>();
        for (Object[] row : rows.subList(position, rows.size())) {
            if (seen.add(java.util.Arrays.asList(row))) {
                unique.add(row);
            }
        }
        return new DataSet(rowMeta.getFieldNames(), rowMeta.getFieldTypes(), unique);
    }

    /** The rows not yet read. */
    public List<Row> remaining() {
        List<Row> list = new ArrayList<>();
        while (hasNext()) {
            list.add(next());
        }
        return list;
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
