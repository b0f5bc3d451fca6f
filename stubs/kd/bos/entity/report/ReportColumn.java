/* Stand-in for the platform's report data column: field type, freeze flag and display format. */
package kd.bos.entity.report;

import kd.bos.entity.format.FormatObject;

/**
 * Adds field type, freeze flag and user format to a report column.
 */
public class ReportColumn extends AbstractReportColumn {

    private String fieldType;
    private boolean freeze;
    private FormatObject userFormat;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public FormatObject getUserFormat() {
        return userFormat;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }
}
