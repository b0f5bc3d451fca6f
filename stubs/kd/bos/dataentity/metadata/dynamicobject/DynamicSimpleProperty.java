/* Stand-in for the platform's simple (non-reference) property. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty(String name, String alias, Class<?> propertyType) {
        super(name, alias, propertyType, null, null);
    }

    private String assignedName;

    /** A property whose name is set afterwards with setName. */
    public DynamicSimpleProperty() {
        super(null, null, Object.class, null, null);
    }

    public void setName(String name) {
        this.assignedName = name;
    }

    @Override
    public String getName() {
        return assignedName != null ? assignedName : super.getName();
    }
}
