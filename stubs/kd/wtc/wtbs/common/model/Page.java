/* Stand-in for the sibling module's page of query results. */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> listRecords;

    public Page(List<T> listRecords) {
        this.listRecords = listRecords == null ? new ArrayList<>() : listRecords;
    }

    public List<T> getListRecords() {
        return listRecords;
    }
}
