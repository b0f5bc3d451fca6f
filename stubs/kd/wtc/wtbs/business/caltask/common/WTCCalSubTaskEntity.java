/*
 * Stand-in for the sibling module's task framework: a calculation sub-task (shard) with its file
 * and person counts. A count left null is not written when the sub-task is updated.
 */
package kd.wtc.wtbs.business.caltask.common;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

public class WTCCalSubTaskEntity extends WTCSubTaskEntity {

    private Integer totalAttFile;
    private Integer totalAttPerson;
    private Integer succeedAttFile;
    private Integer failedAttFile;
    private Integer runAttFile;
    private Integer notRunAttFile;
    private Integer succeedAttPerson;
    private Integer failedAttPerson;
    private Integer runAttPerson;
    private Integer notRunAttPerson;

    public Integer getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(Integer totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public Integer getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(Integer totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public Integer getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(Integer succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public Integer getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(Integer failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public Integer getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(Integer runAttFile) {
        this.runAttFile = runAttFile;
    }

    public Integer getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(Integer notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public Integer getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(Integer succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public Integer getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(Integer failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public Integer getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(Integer runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public Integer getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(Integer notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }
}
