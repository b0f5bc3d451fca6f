package kd.sdk.wtc.wtte.business.attrecord.report;

/** The sort order of a record report's base query; a plugin may set another. */
public class OnGetBaseSortEventArgs {

    private String defBaseSort;

    public OnGetBaseSortEventArgs(String defBaseSort) {
        this.defBaseSort = defBaseSort;
    }

    public String getDefBaseSort() {
        return defBaseSort;
    }

    public void setDefBaseSort(String defBaseSort) {
        this.defBaseSort = defBaseSort;
    }
}
