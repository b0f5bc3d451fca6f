/* Stand-in for the platform's entity type metadata. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {

    /** The store table of the entity. */
    String getAlias();

    DataEntityPropertyCollection getProperties();
}
