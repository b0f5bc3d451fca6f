/* Stand-in for the sibling module's attendance-file schedule query parameter: the files (boids) and fields to read. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileScheduleQueryParam {

    private Set<Long> fileBoIdSet;
    private String properties;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
