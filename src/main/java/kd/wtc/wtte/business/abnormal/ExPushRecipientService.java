/*
 * The recipient plugin of an abnormal push rule. A push entry whose recipients include "C" names a
 * plugin class (recipientplugin.classpath); the push creates it with its no-argument constructor
 * and asks it, once per attendance file, which users receive the message.
 */
package kd.wtc.wtte.business.abnormal;

import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

public interface ExPushRecipientService {

    /**
     * 获取自定义接收人
     *
     * @param req 推送规则与考勤档案
     * @return 接收用户与快速处理
     */
    ExRecipientInfo getPushInfo(ExRecipientReq req);
}
