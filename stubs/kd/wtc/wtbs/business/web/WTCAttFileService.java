/*
 * Stand-in for the sibling module's attendance-file service: the file info (boid and version id)
 * of wtp_attfilebase rows by their ids, read through the attendance-file query service.
 */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

public class WTCAttFileService {

    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> ids) {
        List<AttFileInfo> infos = new ArrayList<>();
        for (DynamicObject row : AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid", ids)) {
            infos.add(new AttFileInfo(new AttFileInfo.AttFile(row.getLong("boid"), row.getLong("id"))));
        }
        return infos;
    }
}
