/* Stand-in for the platform's simple (non-reference) property. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty(String name, String alias, Class<?> propertyType) {
        super(name, alias, propertyType, null, null);
    }
}
