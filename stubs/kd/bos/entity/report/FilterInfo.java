/*
 * Stand-in for the platform's report filter: the filter items by field name, read with typed
 * getters, and the common filters by entity name.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilter = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The last item added under this name, or null. */
    public FilterItemInfo getFilterItem(String propName) {
        FilterItemInfo found = null;
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                found = item;
            }
        }
        return found;
    }

    public Object getValue(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        Object value = getValue(propName);
        return value == null ? null : value.toString();
    }

    public Date getDate(String propName) {
        return (Date) getValue(propName);
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getValue(propName);
    }

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }
}
