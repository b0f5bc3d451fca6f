/*
 * Stand-in for the sibling module's attendance-file query service over the store. Each row of
 * wtp_attfilebase is one version of a file: "boid" is the file, "iscurrentversion" is '1' on the
 * version in force now, "startdate"/"enddate" are the file's attendance dates and "bsed"/"bsled"
 * the dates the version is in force. An empty set of file boids sets no limit (callers add 0 to
 * match none). No rule limits the current user, so the permission parts of a query (auth check,
 * form, field, app) select every file.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl implements IAttFileQueryService {

    static final String ENTITY = "wtp_attfilebase";

    public static AttFileQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileQueryServiceImpl.class);
    }

    /** The file versions that meet the parameter's conditions, ordered by file and version start. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return query(param.getProperties(), filters(param));
    }

    /** As queryAttFiles, further limited to the picker's affiliated admin orgs and without its left-out files. */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        List<QFilter> filters = filters(param);
        if (param.getAffiliateAdminOrgSetIds() != null) {
            filters.add(new QFilter("affiliateadminorg", "in", param.getAffiliateAdminOrgSetIds()));
        }
        if (param.getBoDelSetIds() != null && !param.getBoDelSetIds().isEmpty()) {
            filters.add(new QFilter("boid", "not in", param.getBoDelSetIds()));
        }
        return query(param.getProperties(), filters);
    }

    /** One page (rows start .. start + limit - 1) of the files that queryAttFilesByCustomAuth gives. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int start, int limit) {
        List<DynamicObject> all = queryAttFilesByCustomAuth(param);
        int from = Math.min(Math.max(start, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), all.size());
        return new Page<>(new ArrayList<>(all.subList(from, to)));
    }

    @Override
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", ids));
        return query(properties, filters);
    }

    /**
     * Limits a file picker opened from the entity in the app to the orgs the user may see there:
     * every org is permitted, so the picker keeps its own filters.
     */
    public void setFileF7OrgPerm(FormShowParameter parameter, String entityNumber, String appId) {
    }

    private static List<QFilter> filters(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (param.getSetBoIds() != null && !param.getSetBoIds().isEmpty()) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getEmployeeSetIds() != null) {
            filters.add(new QFilter("employee", "in", param.getEmployeeSetIds()));
        }
        if (param.getOrgSetIds() != null) {
            filters.add(new QFilter("org", "in", param.getOrgSetIds()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus().getCode()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(true));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("startdate", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("enddate", ">=", param.getStartDate()));
        }
        return filters;
    }

    private static List<DynamicObject> query(String properties, List<QFilter> filters) {
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).query(properties, filters.toArray(new QFilter[0]),
                "boid,bsed");
        return new ArrayList<>(Arrays.asList(rows));
    }
}
