/*
 * Stand-in for the sibling module's person-filter condition service: reads a rule's conditions
 * from its JSON ({"conditionList": [{"index": "1", "param": "...", "operators": "=", "value": ...}],
 * "conditionExpressStr": "1 AND (2 OR 3)"}), turns each condition into a filter on the entity
 * that the path prefix names (a condition's param below that prefix, e.g.
 * "attfile.wtp_attfilebase.org.id" under "attfile.wtp_attfilebase" filters "org.id"), and joins
 * the filters as the expression says.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;

public final class JudgeConditionService {

    private JudgeConditionService() {
    }

    public static RuleConditionInfo getRuleCondition(String conditionJson) {
        return JSON.parseObject(conditionJson, RuleConditionInfo.class);
    }

    /** One filter per condition, keyed by the condition's number. */
    public static Map<String, QFilter> packageQFilter(RuleConditionInfo ruleCondition, String pathPrefix) {
        Map<String, QFilter> filters = new HashMap<>();
        for (Map<String, Object> condition : ruleCondition.getConditionList()) {
            String param = String.valueOf(condition.get("param"));
            String property = param.startsWith(pathPrefix + ".") ? param.substring(pathPrefix.length() + 1) : param;
            filters.put(String.valueOf(condition.get("index")),
                    new QFilter(property, String.valueOf(condition.get("operators")), condition.get("value")));
        }
        return filters;
    }

    /** The filters joined by the expression of their numbers, AND, OR and parentheses. */
    public static QFilter parseQFilter(Map<String, QFilter> filters, String expression) {
        List<String> tokens = new ArrayList<>();
        for (String token : expression.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        int[] position = {0};
        QFilter result = or(filters, tokens, position);
        if (position[0] != tokens.size()) {
            throw new KDException("Bad condition expression " + expression);
        }
        return result;
    }

    private static QFilter or(Map<String, QFilter> filters, List<String> tokens, int[] position) {
        QFilter left = and(filters, tokens, position);
        while (position[0] < tokens.size() && "OR".equalsIgnoreCase(tokens.get(position[0]))) {
            position[0]++;
            left.or(and(filters, tokens, position));
        }
        return left;
    }

    private static QFilter and(Map<String, QFilter> filters, List<String> tokens, int[] position) {
        QFilter left = operand(filters, tokens, position);
        while (position[0] < tokens.size() && "AND".equalsIgnoreCase(tokens.get(position[0]))) {
            position[0]++;
            left.and(operand(filters, tokens, position));
        }
        return left;
    }

    private static QFilter operand(Map<String, QFilter> filters, List<String> tokens, int[] position) {
        if (position[0] >= tokens.size()) {
            throw new KDException("Incomplete condition expression");
        }
        String token = tokens.get(position[0]++);
        if ("(".equals(token)) {
            QFilter inner = or(filters, tokens, position);
            if (position[0] >= tokens.size() || !")".equals(tokens.get(position[0]++))) {
                throw new KDException("Unbalanced condition expression");
            }
            return inner;
        }
        QFilter filter = filters.get(token);
        if (filter == null) {
            throw new KDException("No condition " + token);
        }
        return filter.copy();
    }
}
