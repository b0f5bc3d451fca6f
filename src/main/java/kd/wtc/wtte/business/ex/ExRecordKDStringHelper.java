/*
 * Supplies the localized messages used when confirming attendance exception records and sending
 * reminders about them. Each static method loads a fixed key from the "wtc-wtte-business" resource
 * project through ResManager.loadKDString, using the embedded Chinese text as the default, and
 * returns the resulting string. The methods keep no state and do not depend on each other, so
 * callers can use any of them as a tip, an error or a piece of message text.
 */
package kd.wtc.wtte.business.ex;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each key is tied to its default text and project, so changing a key or a project name changes
 * which translation is loaded even when the default text stays the same.
 */
public class ExRecordKDStringHelper {
    public static String notScene() {
        return ResManager.loadKDString("请先选择推送场景。", "ExRecordKDStringHelper_0", "wtc-wtte-business", new Object[0]);
    }
    public static String notMsg() {
        return ResManager.loadKDString("请先选择内容模板。", "ExRecordKDStringHelper_1", "wtc-wtte-business", new Object[0]);
    }
    /**
     * Tells the user that the exception has been updated and the page should be refreshed, for
     * when the record being acted on is no longer current.
     */
    public static String notExit() {
        return ResManager.loadKDString("异常已更新，请刷新页面。", "ExRecordKDStringHelper_2", "wtc-wtte-business", new Object[0]);
    }
    public static String sure() {
        return ResManager.loadKDString("异常记录已确认。", "ExRecordKDStringHelper_3", "wtc-wtte-business", new Object[0]);
    }
    public static String sureTips() {
        return ResManager.loadKDString("已确认的异常记录不能进行催办。", "ExRecordKDStringHelper_4", "wtc-wtte-business", new Object[0]);
    }
    public static String notPer() {
        return ResManager.loadKDString("无此人员权限", "ExRecordKDStringHelper_5", "wtc-wtte-business", new Object[0]);
    }
    public static String notPerTips() {
        return ResManager.loadKDString("没有权限对此人员（考勤档案）进行催办操作。", "ExRecordKDStringHelper_6", "wtc-wtte-business", new Object[0]);
    }
    public static String freeze() {
        return ResManager.loadKDString("数据已冻结", "ExRecordKDStringHelper_7", "wtc-wtte-business", new Object[0]);
    }
    public static String freezeTips() {
        return ResManager.loadKDString("此记录已被冻结，无法催办。", "ExRecordKDStringHelper_8", "wtc-wtte-business", new Object[0]);
    }
    public static String lock() {
        return ResManager.loadKDString("数据已锁定", "ExRecordKDStringHelper_9", "wtc-wtte-business", new Object[0]);
    }
    public static String lockTips() {
        return ResManager.loadKDString("此记录已被锁定，无法催办。", "ExRecordKDStringHelper_10", "wtc-wtte-business", new Object[0]);
    }
    public static String seal() {
        return ResManager.loadKDString("数据已封存", "ExRecordKDStringHelper_11", "wtc-wtte-business", new Object[0]);
    }
    public static String sealTips() {
        return ResManager.loadKDString("此记录已被封存，无法催办。", "ExRecordKDStringHelper_12", "wtc-wtte-business", new Object[0]);
    }
    /**
     * Fills placeholder {0} with the given name, so passing a person's name yields that name
     * followed by the reminder title text.
     */
    public static String exPushName(String exPushName) {
        return ResManager.loadKDString("{0}的考勤异常催办提醒。", "ExRecordKDStringHelper_13", "wtc-wtte-business", new Object[]{exPushName});
    }

    public static String urging() {
        return ResManager.loadKDString("考勤异常催办提醒。", "ExRecordKDStringHelper_14", "wtc-wtte-business", new Object[0]);
    }

    /**
     * Fills {0} with the count, so passing 3 gives "（3次）", a suffix that shows how many times a
     * reminder has been sent.
     */
    public static String count(Integer count) {
        return ResManager.loadKDString("（{0}次）", "ExRecordKDStringHelper_15", "wtc-wtte-business", new Object[]{count});
    }

    public static String urgingSuccessTips() {
        return ResManager.loadKDString("催办成功。", "ExRecordKDStringHelper_17", "wtc-wtte-business", new Object[0]);
    }

    /**
     * The placeholders are positional: name goes to {0} and number to {1} with no separator between
     * them, and exInfo follows a line break, so the caller must pass exInfo already formatted as
     * the list of exceptions.
     */
    public static String messageContent(String name,String number,String exInfo) {
        return ResManager.loadKDString("（{0}{1}）你好，请尽快处理考勤异常。具体如下：\n{2}", "ExRecordKDStringHelper_18", "wtc-wtte-business", new Object[]{name,number,exInfo});
    }

    public static String seeError() {
        return ResManager.loadKDString("消息发送失败，不支持查看。", "ExRecordKDStringHelper_19", "wtc-wtte-business", new Object[0]);
    }
    /**
     * Only returns the text that states the limit; the limit itself is not checked here.
     */
    public static String maxNum() {
        return ResManager.loadKDString("最大催办数据不能超过1万条。", "ExRecordKDStringHelper_20", "wtc-wtte-business", new Object[0]);
    }
    /**
     * This method and notResultReason differ only in the trailing full stop, so they can be used
     * as a tip and as a reason.
     */
    public static String notResultTips() {
        return ResManager.loadKDString("不存在考勤异常，请重新选择。", "ExRecordKDStringHelper_21", "wtc-wtte-business", new Object[0]);
    }

    public static String notResultReason() {
        return ResManager.loadKDString("不存在考勤异常，请重新选择", "ExRecordKDStringHelper_22", "wtc-wtte-business", new Object[0]);
    }
}
