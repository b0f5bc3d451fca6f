/*
 * What the push hands a recipient plugin: the push rule and the attendance file whose recipients
 * it asks for.
 */
package kd.wtc.wtte.common.abnormal;

import kd.bos.dataentity.entity.DynamicObject;

public class ExRecipientReq {

    /**
     * 异常推送规则
     */
    private DynamicObject exPushRuleDy;

    /**
     * 考勤档案
     */
    private DynamicObject attFileBoDy;

    public DynamicObject getExPushRuleDy() {
        return exPushRuleDy;
    }

    public void setExPushRuleDy(DynamicObject exPushRuleDy) {
        this.exPushRuleDy = exPushRuleDy;
    }

    public DynamicObject getAttFileBoDy() {
        return attFileBoDy;
    }

    public void setAttFileBoDy(DynamicObject attFileBoDy) {
        this.attFileBoDy = attFileBoDy;
    }
}
