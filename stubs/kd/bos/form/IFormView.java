/*
 * Stand-in for the platform's form view: the page that a plug-in or helper works on. The one
 * implementation here is StandInFormView, which holds a data model and a page cache and records
 * what the code asks the page to show.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    /** The open view with this page id, or null. */
    IFormView getView(String pageId);

    /** The control with this key on the page, or null when the page has none. */
    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();
}
