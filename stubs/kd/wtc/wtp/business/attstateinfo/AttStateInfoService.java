/*
 * Stand-in for the attendance module's (wtp) attendance state service over the store (entity
 * wtp_attstateinfo, one row per file boid in "fileboid"): reads the states of files and writes the
 * dates that a settlement moves. Each write sets the given date (null clears it) on the file's row,
 * and creates the row when the file has none.
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

public class AttStateInfoService {

    private static final String ENTITY = "wtp_attstateinfo";

    /** The states of the files, one per file that has a state row. */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        List<AttStateInfoBO> result = new ArrayList<>();
        if (fileBoIds == null || fileBoIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("fileboid", "in", fileBoIds)})) {
            AttStateInfoBO bo = new AttStateInfoBO();
            bo.setFileBoid(row.getLong("fileboid"));
            bo.setAccountTo(row.getDate("accountto"));
            bo.setLockTo(row.getDate("lockto"));
            bo.setStorageTo(row.getDate("storageto"));
            bo.setFrozenStartDate(row.getDate("frozenstartdate"));
            bo.setFronzenEnDate(row.getDate("frozenenddate"));
            bo.setAllowReaccountTime(row.getDate("allowreaccounttime"));
            result.add(bo);
        }
        return result;
    }

    public void lockTo(Map<Long, Date> lockToByFileBoId) {
        write(lockToByFileBoId, "lockto");
    }

    public void unlockTo(Map<Long, Date> lockToByFileBoId) {
        write(lockToByFileBoId, "lockto");
    }

    public void storageTo(Map<Long, Date> storageToByFileBoId) {
        write(storageToByFileBoId, "storageto");
    }

    public void unstorageTo(Map<Long, Date> storageToByFileBoId) {
        write(storageToByFileBoId, "storageto");
    }

    public void frozen(List<FrozenBO> frozenBOList) {
        writeFrozen(frozenBOList);
    }

    public void unfrozen(List<FrozenBO> frozenBOList) {
        writeFrozen(frozenBOList);
    }

    private void writeFrozen(List<FrozenBO> frozenBOList) {
        Map<Long, Date> starts = new HashMap<>();
        Map<Long, Date> ends = new HashMap<>();
        for (FrozenBO bo : frozenBOList) {
            starts.put(bo.getFileBoid(), bo.getFrozenStartDate());
            ends.put(bo.getFileBoid(), bo.getFrozenEndDate());
        }
        write(starts, "frozenstartdate");
        write(ends, "frozenenddate");
    }

    private void write(Map<Long, Date> dateByFileBoId, String field) {
        if (dateByFileBoId == null || dateByFileBoId.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        Map<Long, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : helper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("fileboid", "in", dateByFileBoId.keySet())})) {
            rows.putIfAbsent(row.getLong("fileboid"), row);
        }
        List<DynamicObject> changed = new ArrayList<>();
        dateByFileBoId.forEach((fileBoId, date) -> {
            DynamicObject row = rows.get(fileBoId);
            if (row == null) {
                row = helper.generateEmptyDynamicObject();
                row.set("fileboid", fileBoId);
            }
            row.set(field, date);
            changed.add(row);
        });
        helper.save(changed.toArray(new DynamicObject[0]));
    }
}
