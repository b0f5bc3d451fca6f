/*
 * Stand-in for the platform's ORM utilities: toDataSet turns dynamic objects into a data set with
 * one field per property of the first object's type (entries left out, a reference as its id).
 */
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class ORMUtil {

    private ORMUtil() {
    }

    public static DataSet toDataSet(DynamicObjectCollection objects) {
        DynamicObjectType type = objects.isEmpty() ? objects.getDynamicObjectType()
                : objects.get(0).getDynamicObjectType();
        List<DynamicProperty> properties = new ArrayList<>();
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!((DynamicProperty) p).isEntry()) {
                    properties.add((DynamicProperty) p);
                }
            }
        }
        String[] names = new String[properties.size()];
        Class<?>[] classes = new Class<?>[properties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = properties.get(i).getName();
            classes[i] = properties.get(i).isReference() ? Long.class : properties.get(i).getPropertyType();
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                Object value = object.get(names[i]);
                values[i] = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            }
            rows.add(values);
        }
        return new DataSet(names, classes, rows);
    }
}
