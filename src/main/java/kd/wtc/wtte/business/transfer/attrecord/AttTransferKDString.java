/*
 * Gives the localized message templates for migration failures, each loaded through ResManager by
 * its resource key in the wtc-wtte-business project, with the Chinese text as the default.
 */
package kd.wtc.wtte.business.transfer.attrecord;

import kd.bos.dataentity.resource.ResManager;

public class AttTransferKDString {
    /**
     * 考勤项目:{0}不存在。
     * @return
     */
    public static String attItemEmpty() {
        // The {0} placeholder is not filled here because no argument is passed;
        // SHRAttRecordDetailService fills it with the item code through MessageFormat.
        return ResManager.loadKDString("考勤项目:{0}不存在。","SHRAttTransferKDString_0",
                "wtc-wtte-business", new Object[0]);
    }

    /**
     * 归属日期不能为空。
     * @return
     */
    public static  String ownDateEmpty() {
        return ResManager.loadKDString("归属日期不能为空。","SHRAttTransferKDString_1",
                "wtc-wtte-business", new Object[0]);
    }

    /**
     * 该人员在归属日期：{0}没有考勤档案。
     * @return
     */
    public static String attFileNotExist() {
        return ResManager.loadKDString("该人员在归属日期：{0}没有考勤档案。","SHRAttTransferKDString_2",
                "wtc-wtte-business", new Object[0]);
    }

    /**
     * 未匹配到人员考勤期间，请检查人员档案的考勤期间。
     * @return ;
     */
    public static String attFileNotPeriod() {
        return ResManager.loadKDString("未匹配到人员考勤期间，请检查人员档案的考勤期间。","SHRAttTransferKDString_3",
                "wtc-wtte-business", new Object[0]);
    }

    /***
     * 写入数据库失败：{0}
     * @return ;
     */
    public static String writeDbFail(Exception exp) {
        // The only message built from an exception: its getMessage text is passed as the argument,
        // so exp must not be null.
        return ResManager.loadKDString("写入数据库失败：{0}","SHRAttTransferKDString_4",
                "wtc-wtte-business", new Object[]{exp.getMessage()});
    }

    /****
     * 考勤项目“{0}”的值不是数值类型
     * @param attItemNumber ;
     * @return ;
     */
    public static String attItemValueNotNumber(String attItemNumber) {
        // The item code is passed as the argument that goes with the {0} placeholder.
        return ResManager.loadKDString("考勤项目“{0}”的值不是数值类型。","SHRAttTransferKDString_5",
                "wtc-wtte-business", new Object[]{attItemNumber});
    }

    /***
     * 日明细记录迁移失败，错误信息:{0}
     * @return ;
     */
    public static String attTransFail() {
        // An empty argument array is passed, so the {0} placeholder is left for the caller to
        // fill.
        return ResManager.loadKDString("日明细记录迁移失败，错误信息:{0}","SHRAttTransferKDString_6",
                "wtc-wtte-business", new Object[]{});
    }
}
