/* Stand-in for the platform's date display format of a column. */
package kd.bos.entity.format;

public class DateFormatObject {

    private String dateFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
