/*
 * Stand-in for the sibling module's attendance-file picker query parameter: the file query's
 * conditions plus the form and field whose permission applies, the affiliated admin orgs to keep
 * and the files (by boid) to leave out.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String formId;
    private String permField;
    private Set<Long> affiliateAdminOrgSetIds;
    private Set<Long> boDelSetIds;

    public AttFileF7QueryParam(boolean authCheck) {
        super(authCheck);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPermField() {
        return permField;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }
}
