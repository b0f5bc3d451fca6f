package kd.sdk.wtc.wtte.business.attrecord.report;

/** The sort order of a record report's detail query; a plugin may set another. */
public class OnGetDetailSortEventArgs {

    private String defDetailSort;

    public OnGetDetailSortEventArgs(String defDetailSort) {
        this.defDetailSort = defDetailSort;
    }

    public String getDefDetailSort() {
        return defDetailSort;
    }

    public void setDefDetailSort(String defDetailSort) {
        this.defDetailSort = defDetailSort;
    }
}
