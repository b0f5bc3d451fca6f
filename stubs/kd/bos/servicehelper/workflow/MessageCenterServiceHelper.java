/*
 * Stand-in for the platform's message centre. Each message it is given is stored in the store
 * (entity wf_msg_message, which AbnormalPushService.getMsgDetailContent reads; its receivers in
 * entry "receiver") under the message's own id, or a new one where it has none. A message counts as sent when one of its receivers is a user of the
 * store (entity bos_user); the batch answer lists the ids of the sent messages.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.StandInStore;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private static final Log LOG = LogFactory.getLog(MessageCenterServiceHelper.class);

    private MessageCenterServiceHelper() {
    }

    /** Stores and sends one message; returns its id, or 0 when none of its receivers is a user. */
    public static long sendMessage(MessageInfo message) {
        DynamicObject row = store(message);
        return isSent(row) ? row.getLong("id") : 0L;
    }

    /**
     * Stores and sends the messages. The answer holds "success", "description" and "data", whose
     * "successMsgIds" lists the ids of the messages that reached a user.
     */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        Map<String, Object> result = new HashMap<>();
        ArrayList<Long> successMsgIds = new ArrayList<>();
        try {
            for (MessageInfo message : messages) {
                DynamicObject row = store(message);
                if (isSent(row)) {
                    successMsgIds.add(row.getLong("id"));
                }
            }
        } catch (KDException e) {
            LOG.warn("batchSendMessages failed: {}", e.getMessage());
            result.put("success", Boolean.FALSE);
            result.put("description", e.getMessage());
            return result;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("successMsgIds", successMsgIds);
        result.put("success", Boolean.TRUE);
        result.put("description", successMsgIds.size() + "/" + messages.size());
        result.put("data", data);
        return result;
    }

    private static DynamicObject store(MessageInfo message) {
        StandInStore store = StandInStore.get();
        DynamicObject row = new DynamicObject(store.getType("wf_msg_message"));
        long id = message.getId() == null || message.getId() == 0L ? StandInStore.genId() : message.getId();
        message.setId(id);
        row.set("id", id);
        row.set("type", message.getType());
        row.set("notifytype", message.getNotifyType());
        row.set("entitynumber", message.getEntityNumber());
        row.set("templatenumber", message.getTemplateNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("senderid", message.getSenderId());
        row.set("sendername", text(message.getMessageSenderName(), null));
        row.set("title", text(message.getMessageTitle(), message.getTitle()));
        row.set("content", text(message.getMessageContent(), message.getContent()));
        row.set("tag", text(message.getMessageTag(), message.getTag()));
        row.set("contenturl", message.getContentUrl());
        row.set("mobcontenturl", message.getMobContentUrl());
        row.set("nestbillno", message.getNestBillno());
        row.set("sendtime", new Date());
        DynamicObjectCollection receivers = row.getDynamicObjectCollection("receiver");
        if (message.getUserIds() != null) {
            for (Long userId : message.getUserIds()) {
                receivers.addNew().set("userid", userId);
            }
        }
        store.save(new DynamicObject[]{row});
        return row;
    }

    private static String text(LocaleString localeText, String plainText) {
        return localeText != null && localeText.getLocaleValue() != null ? localeText.getLocaleValue() : plainText;
    }

    private static boolean isSent(DynamicObject row) {
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject receiver : row.getDynamicObjectCollection("receiver")) {
            userIds.add(receiver.getLong("userid"));
        }
        return !userIds.isEmpty()
                && StandInStore.get().count("bos_user", new QFilter[]{new QFilter("id", "in", userIds)}) > 0;
    }
}
