/*
 * Runs a one-off permission upgrade. It builds a list of rows, each naming an entity and
 * permission item, a target entity and item, and an id array from PermApiConst. It hands the list
 * to PermissionServiceHelper.appendPermItemAuthUpgrade, logs the outcome, and reports success
 * exactly when the returned PermResult is ok.
 */
package kd.wtc.wtte.business.task.upgrade;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.constant.PermApiConst;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class QTDettailItemModifyUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(QTDettailItemModifyUpgrade.class);

    @Override
    protected String getJobId() {
        return "5THY/Y5ZNQ3Y";
    }

    @Override
    protected String getScheduleId() {
        return "5TI23TX1BSQN";
    }

    @Override
    protected boolean process() {
        List<Object[]> oldEntPerItem2NewMapList = Lists.newArrayListWithCapacity(16);
        // Both rows use wtp_qtlinedetail on each side and the same id array; they differ only in
        // their permission item ids.
        oldEntPerItem2NewMapList.add(new Object[] { "wtp_qtlinedetail", "4730fc5d000000ac", "wtp_qtlinedetail",
                "/KT6ZLHIL0Y8", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } });
        oldEntPerItem2NewMapList.add(new Object[] { "wtp_qtlinedetail", "0=KX5+R7YTRT", "wtp_qtlinedetail",
                "4EMAFQ+W9W/H", new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } });
        PermResult permResult = PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, new StringBuilder());
        LOG.info("权限项授权升级结果：permResult.isOk() = {}, permResult.getMsg() = {}", permResult.isOk(), permResult.getMsg());
        // A failed PermResult makes the task report failure.
        return permResult.isOk();
    }
}
