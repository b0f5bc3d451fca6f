/*
 * Stand-in for the platform's dynamic object: the values of one entity row by property name.
 * Dotted names walk references ("attfile.name"); "x_id" and "x.id" read a reference's id. A
 * reference loaded from the store is fetched from it on first use of one of its other fields.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.StandInStore;

/**
 * Keeps one entity row as a map from lower-cased property name to value, so lookups ignore case.
 * The constructor fills entry and multi-select properties with empty collections bound to this
 * row, and plain fields with 0, 0L, BigDecimal.ZERO or false (null for other types); references
 * stay unset. get tries, in order, a stored key or declared property, then a dotted path through a
 * referenced object, then a "_id" suffix, then an "id" suffix on a reference, and otherwise
 * throws. set turns a number or text on a reference into a lazy reference read from StandInStore
 * on first use of a field other than id; an id of 0 stores null.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;
    private boolean lazy;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property instanceof kd.bos.entity.property.MulBasedataProp) {
                values.put(key(property.getName()), new MulBasedataDynamicObjectCollection(property.getEntryType(), this));
            } else if (property.isEntry()) {
                values.put(key(property.getName()), new DynamicObjectCollection(property.getEntryType(), this));
            } else if (!property.isReference()) {
                values.put(key(property.getName()), defaultValue(property.getPropertyType()));
            }
        }
    }

    /** A reference to the row with this id, read from the store when one of its fields is used. */
    public static DynamicObject lazyReference(DynamicObjectType type, Object id) {
        DynamicObject ref = new DynamicObject(type);
        ref.values.put("id", id);
        ref.lazy = true;
        return ref;
    }

    private static Object defaultValue(Class<?> cls) {
        if (cls == Long.class || cls == long.class) {
            return 0L;
        }
        if (cls == Integer.class || cls == int.class) {
            return 0;
        }
        if (cls == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        if (cls == Boolean.class || cls == boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    private void loadIfLazy(String name) {
        if (lazy && !"id".equalsIgnoreCase(name)) {
            lazy = false;
            DynamicObject loaded = StandInStore.get().loadById(type, values.get("id"));
            if (loaded != null) {
                values.putAll(loaded.values);
                for (Object v : values.values()) {
                    if (v instanceof DynamicObjectCollection) {
                        ((DynamicObjectCollection) v).setParent(this);
                    }
                }
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k) || type.getProperties().containsKey(name)) {
            loadIfLazy(name);
            return values.get(k);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return "id".equalsIgnoreCase(name.substring(dot + 1)) ? head : null;
        }
        if (k.endsWith("_id") && containsProperty(name.substring(0, name.length() - 3))) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (k.endsWith("id") && k.length() > 2) {
            DynamicProperty refProperty = type.getProperty(name.substring(0, name.length() - 2));
            if (refProperty != null && refProperty.isReference()) {
                Object ref = get(refProperty.getName());
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        if (!type.getProperties().containsKey(name)) {
            if (name.toLowerCase().endsWith("_id") && containsProperty(name.substring(0, name.length() - 3))) {
                name = name.substring(0, name.length() - 3);
            } else {
                throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
            }
        }
        loadIfLazy(name);
        DynamicProperty property = type.getProperty(name);
        if (property.isReference() && value != null && !(value instanceof DynamicObject)) {
            long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            value = id == 0L ? null : lazyReference(StandInStore.get().getType(property.getRefEntity()), id);
        }
        if (value instanceof String && property.getPropertyType() == OrmLocaleValue.class) {
            // a multi-language text holds the ORM's locale value
            value = new OrmLocaleValue((String) value);
        }
        values.put(key(name), value);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index).getName(), value);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    public Integer getInteger(String name) {
        return getInt(name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
