/*
 * Stand-in for the platform's dynamic property: a field of an entity read from the store's columns.
 * A reference property names its target entity; an entry property holds the entry's type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String alias;
    private final Class<?> propertyType;
    private final String refEntity;
    private final DynamicObjectType entryType;
    private DynamicObjectType parent;

    public DynamicProperty(String name, String alias, Class<?> propertyType, String refEntity,
                           DynamicObjectType entryType) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** The entity a reference points to, or null for a plain field. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The row type of an entry collection, or null. */
    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public boolean isReference() {
        return refEntity != null;
    }

    public boolean isEntry() {
        return entryType != null;
    }
}
