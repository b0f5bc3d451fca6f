/*
 * Stand-in for the sibling module's direct-superior record: the employee who is the direct
 * superior of another one (read by WTCEmployeeQuerySupport.queryDirectSuperior).
 */
package kd.wtc.wtbs.business.person;

public class DirectSuperiorDto {

    private final Long employeeId;

    public DirectSuperiorDto(Long employeeId) {
        this.employeeId = employeeId;
    }

    /** The superior's employee id. */
    public Long getEmployeeId() {
        return employeeId;
    }
}
