/*
 * The rapid process that a pushed exception message opens: the app and the form (entity number)
 * that the message's link leads to. The employee's own messages open the self-service home form;
 * a recipient plugin names its own form for each user it returns.
 */
package kd.wtc.wtte.common.abnormal;

public class ExRecipientRapidProcess {

    private final String appName;

    private final String entityNumber;

    private ExRecipientRapidProcess(String appName, String entityNumber) {
        this.appName = appName;
        this.entityNumber = entityNumber;
    }

    /**
     * 快速处理打开的表单
     *
     * @param appName      应用
     * @param entityNumber 表单编码
     */
    public static ExRecipientRapidProcess buildFormParamView(String appName, String entityNumber) {
        return new ExRecipientRapidProcess(appName, entityNumber);
    }

    public String getAppName() {
        return appName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
