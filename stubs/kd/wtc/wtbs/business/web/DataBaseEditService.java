/*
 * Stand-in for the sibling module's base-data page helper: builds the show parameters of a form
 * or of a list (with a list form) in a given show style, and gives a list its default size.
 */
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;

public final class DataBaseEditService {

    private DataBaseEditService() {
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static ListShowParameter getListShowParameter(String billFormId, String listFormId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(listFormId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static void setListDefaultWidthAndHeight(ListShowParameter parameter) {
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960");
        styleCss.setHeight("580");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
    }
}
