/*
 * Stand-in for the sibling module's attendance-file form helper: opens a file version's detail
 * form (wtp_attfilebase, in view mode) on a view; the stand-in form view records it.
 */
package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public final class AttFileBusiness {

    private AttFileBusiness() {
    }

    /** Opens the detail form of the file version in a new tab; with an action id the plug-in hears when it closes. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(AttFileQueryServiceImpl.ENTITY);
        parameter.setPkId(attFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPageId(view.getPageId() + "-" + attFileId);
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(parameter);
    }
}
