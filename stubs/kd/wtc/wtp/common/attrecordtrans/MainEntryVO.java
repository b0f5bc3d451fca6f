/* Stand-in for the sibling module's transfer scheme main entry: a base field copied to the flat table. */
package kd.wtc.wtp.common.attrecordtrans;

public class MainEntryVO {

    private String property;
    private String releaseStatus;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getReleaseStatus() {
        return releaseStatus;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }
}
