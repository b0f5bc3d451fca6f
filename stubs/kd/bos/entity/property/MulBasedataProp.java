/*
 * Stand-in for the platform's multi-select reference property. StandInStore reads it from a child
 * table t_{entity}__{field} whose reference column ffbasedataidid names the target entity; each
 * row of the collection holds one chosen target in property "fbasedataid".
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, String alias, DynamicObjectType itemType) {
        super(name, alias, DynamicObjectCollection.class, null, itemType);
    }

    /** The type of one row of the collection. */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getEntryType();
    }
}
