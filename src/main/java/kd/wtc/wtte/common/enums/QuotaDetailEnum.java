package kd.wtc.wtte.common.enums;

/**
 * The quota detail pages: the bill form whose rows the accounting-record list shows, and the type
 * that the calculation-step page is opened with.
 */
public enum QuotaDetailEnum {

    QUOTA_DETAIL("wtte_quotadetahis", "wtte_quotadetail");

    private final String hisPage;
    private final String type;

    QuotaDetailEnum(String hisPage, String type) {
        this.hisPage = hisPage;
        this.type = type;
    }

    public String getHisPage() {
        return hisPage;
    }

    public String getType() {
        return type;
    }
}
