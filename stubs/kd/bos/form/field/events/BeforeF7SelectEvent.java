/*
 * Stand-in for the platform's before-F7-select event: the picker control (source), how it was
 * opened, the field's current value and the list that the picker will show. A listener may add
 * filters to that list or cancel the picker.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String sourceMethod;
    private final transient Object originalValue;
    private final transient ListShowParameter formShowParameter = new ListShowParameter();
    private final transient List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, String sourceMethod, Object originalValue) {
        super(source);
        this.sourceMethod = sourceMethod;
        this.originalValue = originalValue;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
