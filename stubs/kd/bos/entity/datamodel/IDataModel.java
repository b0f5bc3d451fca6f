/*
 * Stand-in for the platform's data model of a form: the page's data entity (a DynamicObject) with
 * its entry rows, read and written by field key. The implementation here is StandInDataModel.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    /** The property with this key on the header or on one of its entries, or null. */
    IDataEntityProperty getProperty(String key);

    /** A header field, or an entry field of the entry's current row. */
    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    /** Appends count new rows to the entry and returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    void beginInit();

    void endInit();
}
