/*
 * Stand-in for the HR rule engine's condition: the conditions of a rule, read from its JSON, and
 * the expression ("1 AND (2 OR 3)") that combines them by their numbers.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleConditionInfo {

    private List<Map<String, Object>> conditionList = new ArrayList<>();
    private String conditionExpressStr;

    public List<Map<String, Object>> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<Map<String, Object>> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
