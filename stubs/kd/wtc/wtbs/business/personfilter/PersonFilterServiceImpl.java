/*
 * Stand-in for the sibling module's person filter, the condition engine that narrows a push
 * rule's candidate employees to the rule's person range. No condition engine runs here: every
 * rule has the range without conditions, so all candidates are in range and are answered under
 * "employee" (no attendance file range, so "attfile" and "attFileBoids" stay absent).
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PersonFilterServiceImpl {

    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getFilterInfo(long ruleId, String entityNumber, Set<Long> employeeIds) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("employee", new HashSet<>(employeeIds));
        return result;
    }
}
