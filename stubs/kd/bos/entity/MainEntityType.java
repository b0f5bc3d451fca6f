/*
 * Stand-in for the platform's main entity type: the dynamic type of a whole entity (not of an
 * entry), read by StandInStore from the entity's table. Every entity lives in the one store.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, String alias) {
        super(name, alias);
    }
}
