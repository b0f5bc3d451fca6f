/*
 * Stand-in for the HR import framework's bill data: one imported bill, that is the rows
 * startIndex..endIndex of a sheet, as JSON keyed by entity number (the main entity's object holds
 * its fields and entry arrays).
 */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final String mainEntityId;
    private final JSONObject data;

    public ImportBillData(String sheetName, int startIndex, int endIndex, String mainEntityId, JSONObject data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.mainEntityId = mainEntityId;
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public JSONObject getData() {
        return data;
    }
}
