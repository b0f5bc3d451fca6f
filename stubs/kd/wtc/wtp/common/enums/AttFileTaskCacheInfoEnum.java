/*
 * Stand-in for the attendance module's (wtp) kinds of task that occupy attendance files (the
 * occupation is recorded by AttFileSyncService), with the text that tells a user which task holds
 * a file.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum AttFileTaskCacheInfoEnum {

    ATT_FILE_SETTLE(new Msg("考勤档案正在结算中，请稍后再试。", "AttFileTaskCacheInfoEnum_0"));

    private final Msg msg;

    AttFileTaskCacheInfoEnum(Msg msg) {
        this.msg = msg;
    }

    public Msg getMsg() {
        return msg;
    }

    /** A localized text: its default and its resource key. */
    public static final class Msg {

        private final String text;
        private final String resourceId;

        Msg(String text, String resourceId) {
            this.text = text;
            this.resourceId = resourceId;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, resourceId, "wtc-wtp-common");
        }
    }
}
