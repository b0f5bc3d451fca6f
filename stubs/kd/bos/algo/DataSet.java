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
