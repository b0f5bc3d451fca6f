/*
 * Carries one push target for an abnormal-attendance notification: the channel, the message
 * template, the receiving user id, the attendance file as both id and object, and an
 * ExRecipientRapidProcess. Two instances are equal when their template and user id match. A
 * HashSet of them therefore keeps one entry per template and user, whatever the channel, file or
 * process.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;

public class AbnormalPushInfo {

    /**
     * 推送渠道
     */
    private String type;

    /**
     * 对应的消息模板
     */
    private DynamicObject messageTemplate;

    /**
     * 需要推送的用户id
     */
    private String userId;

    /**
     * 考勤档案id
     */
    private Long attFileBoId;

    /**
     * 考勤档案DynamicObject
     */
    private DynamicObject attFileBoDy;

    private ExRecipientRapidProcess process;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the template's "id" field as a String, and yields null instead of throwing when no
     * template has been set.
     */
    public String getMessageTmpId() {
        return Optional.ofNullable(messageTemplate).map(mt -> mt.getString("id")).orElse(null);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ExRecipientRapidProcess getProcess() {
        return process;
    }

    public void setProcess(ExRecipientRapidProcess process) {
        this.process = process;
    }

    public DynamicObject getAttFileBoDy() {
        return attFileBoDy;
    }

    public void setAttFileBoDy(DynamicObject attFileBoDy) {
        this.attFileBoDy = attFileBoDy;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public DynamicObject getMessageTemplate() {
        return messageTemplate;
    }

    public void setMessageTemplate(DynamicObject messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    /**
     * Only messageTemplate and userId are compared. Two entries that differ only in type,
     * attFileBoId, attFileBoDy or process count as the same entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbnormalPushInfo that = (AbnormalPushInfo) o;
        return Objects.equals(messageTemplate, that.messageTemplate) &&
                Objects.equals(userId, that.userId);
    }

    /**
     * Hashes exactly the two fields that equals compares, which keeps the equals/hashCode contract
     * for set and map keys.
     */
    @Override
    public int hashCode() {
        return Objects.hash(messageTemplate, userId);
    }
}
