/*
 * Stand-in for the sibling module's attendance-file query service interface (implemented by
 * AttFileQueryServiceImpl).
 */
package kd.wtc.wtbs.business.web.file;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAttFileQueryService {

    /** The file versions (wtp_attfilebase rows) with the given ids. */
    List<DynamicObject> queryAttFileByIds(String properties, List<?> ids);
}
