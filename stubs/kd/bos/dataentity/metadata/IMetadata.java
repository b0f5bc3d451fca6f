/* Stand-in for the platform's metadata base: a named item. */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();

    /** The store name of the item: a type's table, a property's column. */
    String getAlias();
}
