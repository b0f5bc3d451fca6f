/* Stand-in for the platform's report column: the field key it shows and whether it is hidden. */
package kd.bos.entity.report;

public abstract class AbstractReportColumn {

    private String fieldKey;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
