/* Stand-in for the platform's change data: one changed value, at an entry row index. */
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final int rowIndex;

    public ChangeData(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
