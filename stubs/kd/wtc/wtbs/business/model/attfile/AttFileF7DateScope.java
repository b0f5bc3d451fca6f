/*
 * Stand-in for the sibling module's date scope of the attendance-file picker: the picker offers
 * the file versions in force in [beginDate, endDate]; "intersect" says that a version overlapping
 * the scope counts (otherwise it must cover it).
 */
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.util.Date;

public class AttFileF7DateScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date beginDate;
    private final Date endDate;
    private final boolean intersect;

    public AttFileF7DateScope(Date beginDate, Date endDate, boolean intersect) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.intersect = intersect;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isIntersect() {
        return intersect;
    }
}
