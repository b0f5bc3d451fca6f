package kd.wtc.wtte.common.enums.attsettle;

/**
 * Lock state of a personal attendance period in its settle info ('1' locked, '2' unlocked,
 * '3' partly locked: the codes of the periods' lock status).
 */
public enum LockStatusEnum {

    LOCKED("1"),
    UNLOCK("2"),
    LOCK_PART("3");

    private final String lockStatusCode;

    LockStatusEnum(String lockStatusCode) {
        this.lockStatusCode = lockStatusCode;
    }

    public String getLockStatusCode() {
        return lockStatusCode;
    }
}
