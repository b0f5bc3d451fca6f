/* Stand-in for the platform's table value setter: rows of values for the given fields, to create entry rows from. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {

    private final String[] fields;
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = fields.clone();
    }

    public void addRow(Object... values) {
        rows.add(values.clone());
    }

    String[] getFields() {
        return fields;
    }

    List<Object[]> getRows() {
        return rows;
    }
}
