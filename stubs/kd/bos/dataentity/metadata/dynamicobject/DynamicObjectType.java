/* Stand-in for the platform's dynamic entity type: the entity name, its table and its properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final String alias;
    private final DynamicPropertyCollection properties = new DynamicPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public DynamicObjectType(String name) {
        this(name, null);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public DynamicPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    public IDataEntityProperty getPrimaryKey() {
        return properties.get("id");
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    /** A new empty object of this type. */
    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    /** Adds a simple property to this type (objects created before it read null for it). */
    public DynamicSimpleProperty registerProperty(String name, Class<?> propertyType, Object defaultValue,
                                                  boolean readOnly) {
        DynamicSimpleProperty property = new DynamicSimpleProperty(name, "f" + name, propertyType);
        addProperty(property);
        return property;
    }
}
