/*
 * Stand-in for the sibling module's permission fields of an attendance-file version: the version,
 * its employee, attendance tag, position record and attendance org (built by
 * AttFileF7Utils.getAttFileAuthList, read by HRAuthUtil.getAuthFieldByAttFile).
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AttFileInfo.AttFile attFile;
    private final long employeeId;
    private final long attTagId;
    private final long empPosOrgRelId;
    private final long orgId;

    public AttFileAuth(AttFileInfo.AttFile attFile, long employeeId, long attTagId, long empPosOrgRelId,
                       long orgId) {
        this.attFile = attFile;
        this.employeeId = employeeId;
        this.attTagId = attTagId;
        this.empPosOrgRelId = empPosOrgRelId;
        this.orgId = orgId;
    }

    public AttFileInfo.AttFile getAttFile() {
        return attFile;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getAttTagId() {
        return attTagId;
    }

    public long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public long getOrgId() {
        return orgId;
    }
}
