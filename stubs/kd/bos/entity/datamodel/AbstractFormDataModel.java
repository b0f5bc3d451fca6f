/* Stand-in for the platform's form data model base: adds creating entry rows from a table of values. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Appends one entry row per row of the setter, with the setter's fields set, and returns their indexes. */
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}
