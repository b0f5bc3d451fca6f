/* Stand-in for the platform's property-changed event: the changes made to a field's value. */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

    private final ChangeData[] changeSet;

    public PropertyChangedArgs(ChangeData... changeSet) {
        this.changeSet = changeSet.clone();
    }

    public ChangeData[] getChangeSet() {
        return changeSet.clone();
    }
}
