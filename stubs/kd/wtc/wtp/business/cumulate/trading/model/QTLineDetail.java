/*
 * Stand-in for the sibling module's quota line detail: one row of wtp_qtlinedetail (a quota
 * detail line of an attendance file and quota type) as a plain model.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class QTLineDetail {

    private final Long id;
    private final Long bid;
    private final String number;
    private final Long attFileBoId;
    private final Long qtTypeId;
    private final Long orgId;
    private final String source;
    private final Long pCycleId;
    private final Integer periodNum;
    private final Date crossEnddate;
    private final Date genStartDate;
    private final Date genEndDate;
    private final Date useStartDate;
    private final Date useEndDate;

    /** The line of a row of wtp_qtlinedetail queried by QTLineDetailDBService. */
    public QTLineDetail(DynamicObject row) {
        this.id = row.getLong("id");
        this.bid = row.getLong("bid");
        this.number = row.getString("number");
        this.attFileBoId = row.getLong("attfilebo");
        this.qtTypeId = row.getLong("qttypeid");
        this.orgId = row.getLong("org");
        this.source = row.getString("source");
        this.pCycleId = row.getLong("periodcircleid");
        this.periodNum = row.getInt("periodnum");
        this.crossEnddate = row.getDate("crossenddate");
        this.genStartDate = row.getDate("genstartdate");
        this.genEndDate = row.getDate("genenddate");
        this.useStartDate = row.getDate("usestartdate");
        this.useEndDate = row.getDate("useenddate");
    }

    public Long getId() {
        return id;
    }

    public Long getBid() {
        return bid;
    }

    public String getNumber() {
        return number;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getSource() {
        return source;
    }

    public Long getpCycleId() {
        return pCycleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public Date getCrossEnddate() {
        return crossEnddate;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }
}
