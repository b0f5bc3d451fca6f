/* Stand-in for the attendance module's (wtp) frozen range of one file, handed to AttStateInfoService. */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class FrozenBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long fileBoid;
    private final Date frozenStartDate;
    private final Date frozenEndDate;

    public FrozenBO(Long fileBoid, Date frozenStartDate, Date frozenEndDate) {
        this.fileBoid = fileBoid;
        this.frozenStartDate = frozenStartDate;
        this.frozenEndDate = frozenEndDate;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public Date getFrozenEndDate() {
        return frozenEndDate;
    }
}
