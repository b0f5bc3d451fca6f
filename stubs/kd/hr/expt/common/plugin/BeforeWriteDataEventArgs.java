/*
 * Stand-in for the HR export framework's event before rows are written to the sheet: the template
 * rows (column index to a cell map with "key", the field, and "val", the value) and the export's
 * custom parameters.
 */
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeforeWriteDataEventArgs {

    private final List<Map<Integer, Map<String, Object>>> tplDataRows;
    private final ConcurrentHashMap<String, Object> customParams;

    public BeforeWriteDataEventArgs(List<Map<Integer, Map<String, Object>>> tplDataRows,
                                    ConcurrentHashMap<String, Object> customParams) {
        this.tplDataRows = tplDataRows;
        this.customParams = customParams;
    }

    public List<Map<Integer, Map<String, Object>>> getTplDataRows() {
        return tplDataRows;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }
}
