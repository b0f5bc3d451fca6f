/*
 * Stand-in for the sibling module's quota line detail store: reads wtp_qtlinedetail from the
 * stand-in store, as lines or grouped into one pool per attendance file boid.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {

    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    private static final String LINE_FIELDS = "id,bid,number,attfilebo,qttypeid,org,source,periodcircleid,"
            + "periodnum,crossenddate,genstartdate,genenddate,usestartdate,useenddate";

    /** The lines of the given files (boids) and quota types that also match the filter. */
    public static List<QTLineDetail> loadLineBatch(Set<Long> attFileBoIds, Set<Long> qtTypeIds, QFilter filter,
                                                   String orderBy) {
        QFilter[] filters = {new QFilter("attfilebo", "in", attFileBoIds), new QFilter("qttypeid", "in", qtTypeIds),
                filter};
        List<QTLineDetail> lines = new ArrayList<>();
        for (DynamicObject row : lineDetailDao.queryOriginalCollection(LINE_FIELDS, filters, orderBy)) {
            lines.add(new QTLineDetail(row));
        }
        return lines;
    }

    /** The same lines grouped into one pool per attendance file boid. */
    public static List<QTPool> loadPoolBatch(Set<Long> attFileBoIds, Set<Long> qtTypeIds, QFilter filter) {
        Map<Long, List<QTLineDetail>> byFile = new LinkedHashMap<>();
        for (QTLineDetail line : loadLineBatch(attFileBoIds, qtTypeIds, filter, "id")) {
            byFile.computeIfAbsent(line.getAttFileBoId(), k -> new ArrayList<>()).add(line);
        }
        List<QTPool> pools = new ArrayList<>(byFile.size());
        byFile.forEach((boId, lines) -> pools.add(new QTPool(boId, lines)));
        return pools;
    }
}
