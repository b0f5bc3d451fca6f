/* Stand-in for the platform's entity metadata cache: the types that StandInStore reads from its tables. */
package kd.bos.entity;

import kd.bos.db.StandInStore;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return (MainEntityType) StandInStore.get().getType(entityNumber);
    }
}
