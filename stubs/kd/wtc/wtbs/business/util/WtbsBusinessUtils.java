/*
 * Stand-in for the sibling module's business helpers: opens a form of another app on a view, with
 * the app whose rights are checked in the custom parameter "checkRightAppId" (the stand-in form
 * view records the form).
 */
package kd.wtc.wtbs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public final class WtbsBusinessUtils {

    private WtbsBusinessUtils() {
    }

    public static void openTargetFormView(IFormView view, FormShowParameter parameter, String appId) {
        parameter.setCustomParam("checkRightAppId", appId);
        view.showForm(parameter);
    }
}
