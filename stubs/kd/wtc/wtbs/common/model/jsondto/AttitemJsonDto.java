/*
 * Stand-in for the sibling module's attendance item value as kept in a record's JSON: the item id
 * and number, its duration in seconds (whole or decimal) and in days.
 */
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;

public class AttitemJsonDto {

    private Long attitemId;
    private String number;
    private int seconds;
    private BigDecimal secondDecimal;
    private BigDecimal day;

    public Long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(Long attitemId) {
        this.attitemId = attitemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    public void setSecondDecimal(BigDecimal secondDecimal) {
        this.secondDecimal = secondDecimal;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }
}
