/*
 * Stand-in for the platform's form data model: the page's data entity is a DynamicObject, either
 * given or new of an entity from the store; entry rows are its DynamicObjectCollections. A key
 * names a header field or a field of one of the entries; an entry field without a row index is the
 * entry's current row. Setting a multi-select field (an entry whose rows hold fbasedataid) replaces
 * its rows with one row per given id or object.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.StandInStore;

public class StandInDataModel extends AbstractFormDataModel {

    private static final String BASEDATA_ID = "fbasedataid";

    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;

    public StandInDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** A model over a new, empty data entity of the store's entity with this name. */
    public StandInDataModel(String entityName) {
        this(new DynamicObject(StandInStore.get().getType(entityName)));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Focuses a row of the entry, as a click on the grid does. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        DynamicObjectType type = dataEntity.getDynamicObjectType();
        if (type.getProperties().containsKey(key)) {
            return type.getProperty(key);
        }
        String entryKey = entryOf(key);
        return entryKey == null ? null : type.getProperty(entryKey).getEntryType().getProperty(key);
    }

    @Override
    public Object getValue(String key) {
        String entryKey = entryOf(key);
        return entryKey == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entryKey = entryOf(key);
        return entryKey == null ? dataEntity.get(key) : getEntryEntity(entryKey).get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            setOn(dataEntity, key, value);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entryKey));
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entryKey = entryOf(key);
        setOn(entryKey == null ? dataEntity : getEntryEntity(entryKey).get(rowIndex), key, value);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entryKey, setter.getRows().size());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        String[] fields = setter.getFields();
        for (int i = 0; i < indexes.length; i++) {
            Object[] values = setter.getRows().get(i);
            for (int f = 0; f < fields.length && f < values.length; f++) {
                setOn(rows.get(indexes[i]), fields[f], values[f]);
            }
        }
        return indexes;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    /** The entry that holds this field, or null for a header field (or a key no entry has). */
    private String entryOf(String key) {
        DynamicObjectType type = dataEntity.getDynamicObjectType();
        if (type.getProperties().containsKey(key)) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isEntry() && property.getEntryType().getProperties().containsKey(key)) {
                return property.getName();
            }
        }
        return null;
    }

    private static void setOn(DynamicObject target, String key, Object value) {
        DynamicProperty property = target.getDynamicObjectType().getProperty(key);
        if (property == null || !property.isEntry()) {
            target.set(key, value);
            return;
        }
        Collection<?> items = new ArrayList<>(value == null ? Collections.emptyList()
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value));
        DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
        rows.clear();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty(BASEDATA_ID)) {
                item = ((DynamicObject) item).get(BASEDATA_ID);
            }
            rows.addNew().set(BASEDATA_ID, item);
        }
    }
}
