/* Stand-in for the sibling module's quota pool: the quota line details of one attendance file (by boid). */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTPool {

    private final Long attFileBoId;
    private final List<QTLineDetail> lineDetailList;

    public QTPool(Long attFileBoId, List<QTLineDetail> lineDetailList) {
        this.attFileBoId = attFileBoId;
        this.lineDetailList = lineDetailList;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }
}
