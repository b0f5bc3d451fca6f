/*
 * What a recipient plugin answers for one attendance file under one push rule: the users that
 * receive the exception message, each with the rapid process that the message opens.
 */
package kd.wtc.wtte.common.abnormal;

import java.util.Map;

public class ExRecipientInfo {

    /**
     * key:接收用户id, value:快速处理
     */
    private Map<Long, ExRecipientRapidProcess> userAndRapidProcess;

    public Map<Long, ExRecipientRapidProcess> getUserAndRapidProcess() {
        return userAndRapidProcess;
    }

    public void setUserAndRapidProcess(Map<Long, ExRecipientRapidProcess> userAndRapidProcess) {
        this.userAndRapidProcess = userAndRapidProcess;
    }
}
