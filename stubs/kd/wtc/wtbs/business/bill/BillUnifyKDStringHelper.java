/* Stand-in for the sibling module's texts of the bill imports: the attendance file matching errors. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public final class BillUnifyKDStringHelper {

    private static final String PROJECT = "wtc-wtbs-business";

    private BillUnifyKDStringHelper() {
    }

    /** No attendance file of the employee number is in force on the row's date. */
    public static String attErrorByPersonNum(String personNumber) {
        return ResManager.loadKDString("工号{0}在该日期没有生效的考勤档案。", "BillUnifyKDStringHelper_0", PROJECT, personNumber);
    }

    /** The row lacks the employee number needed to match a file on the named date. */
    public static String personNumForAttError(String dateName) {
        return ResManager.loadKDString("请填写工号和{0}日期，以匹配考勤档案。", "BillUnifyKDStringHelper_1", PROJECT, dateName);
    }
}
