/* Stand-in for the sibling module's transfer scheme item entry: an attendance item and its flat column. */
package kd.wtc.wtp.common.attrecordtrans;

public class ItemEntryVO {

    private long attItemBoId;
    private String property;
    private String releaseStatus;

    public long getAttItemBoId() {
        return attItemBoId;
    }

    public void setAttItemBoId(long attItemBoId) {
        this.attItemBoId = attItemBoId;
    }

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
