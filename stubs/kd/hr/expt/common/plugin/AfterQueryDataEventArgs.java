/*
 * Stand-in for the HR export framework's event after the export query: the queried bills and the
 * export's custom parameters, which the later events of the same export share.
 */
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryDataEventArgs {

    private final List<DynamicObject> dataList;
    private final ConcurrentHashMap<String, Object> customParams;

    public AfterQueryDataEventArgs(List<DynamicObject> dataList, ConcurrentHashMap<String, Object> customParams) {
        this.dataList = dataList;
        this.customParams = customParams;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }
}
