/*
 * Stand-in for the sibling module's personal attendance period system parameters (loaded by
 * PerAttPeriodUtils.getPerAttPeriodSysParams): "cult" says that a personal period need only lie
 * within one file version's dates instead of matching the attendance period cut by the file's.
 */
package kd.wtc.wtbs.wtp.model.perattperiod;

import java.io.Serializable;

public class PerAttPeriodSysParamVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean cult;

    public boolean isCult() {
        return cult;
    }

    public void setCult(boolean cult) {
        this.cult = cult;
    }
}
