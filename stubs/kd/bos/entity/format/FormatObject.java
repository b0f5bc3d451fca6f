/* Stand-in for the platform's user display format of a column. */
package kd.bos.entity.format;

public class FormatObject {

    private DateFormatObject dateFormat;

    public DateFormatObject getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }
}
