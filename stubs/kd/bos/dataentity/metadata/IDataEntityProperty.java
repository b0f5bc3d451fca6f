/* Stand-in for the platform's entity property metadata. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    Class<?> getPropertyType();

    /** The store column that holds the property. */
    String getAlias();

    IDataEntityType getParent();
}
