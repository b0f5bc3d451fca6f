/* Stand-in for the platform's entity type metadata. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {

    /** The store table of the entity. */
    String getAlias();

    DataEntityPropertyCollection getProperties();

    /** The database route of the entity: there is one store, so any key leads to it. */
    default String getDBRouteKey() {
        return "wtc";
    }
}
