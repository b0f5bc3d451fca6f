/*
 * Stand-in for the sibling module's attendance-file info: which file (boid) and which version
 * (vid) a row of wtp_attfilebase is.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AttFile attFile;

    public AttFileInfo(AttFile attFile) {
        this.attFile = attFile;
    }

    public AttFile getAttFile() {
        return attFile;
    }

    /** A file version: the file's boid and the version's id. */
    public static class AttFile implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Long boid;
        private final Long vid;

        public AttFile(Long boid, Long vid) {
            this.boid = boid;
            this.vid = vid;
        }

        public Long getBoid() {
            return boid;
        }

        public Long getVid() {
            return vid;
        }
    }
}
