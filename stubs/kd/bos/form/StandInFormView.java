/*
 * Stand-in for the platform's form engine: one plain page. It holds its own show parameter (form
 * id and custom parameters), a data model, a page cache (a map) and the controls put on it, and it
 * records what the code asks of the page: the forms it is asked to show, the error and tip
 * notifications, the keys it is asked to refresh, the views whose actions it sends, the data it
 * returns to its parent and whether it was closed. Tests read these through the getters. An open
 * view can be found by its page id (getView) until it closes. ListView and ReportView are the same
 * page as a list (with a focused row) and as a report (whose query parameter is the one it was
 * opened with).
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportShowParameter;

public class StandInFormView implements IFormView {

    private static final Map<String, IFormView> OPEN_VIEWS = new ConcurrentHashMap<>();

    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    public StandInFormView(String pageId, FormShowParameter formShowParameter, IDataModel model) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
        this.model = model;
        OPEN_VIEWS.put(pageId, this);
    }

    /** A page of the form formId over the data entity (no model when it is null). */
    public StandInFormView(String pageId, String formId, DynamicObject dataEntity) {
        this(pageId, showParameter(formId), dataEntity == null ? null : new StandInDataModel(dataEntity));
    }

    private static FormShowParameter showParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getView(String viewPageId) {
        return OPEN_VIEWS.get(viewPageId);
    }

    /** Puts a control on the page. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void close() {
        closed = true;
        OPEN_VIEWS.remove(pageId, this);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The page as a list: one row is focused, and the list can be refreshed. */
    public static class ListView extends StandInFormView implements IListView {

        private Object focusRowPkId;
        private int refreshCount;

        public ListView(String pageId, String formId) {
            super(pageId, formId, null);
        }

        @Override
        public Object getFocusRowPkId() {
            return focusRowPkId;
        }

        /** Focuses the row with this primary key, as a click on the list does. */
        public void setFocusRowPkId(Object focusRowPkId) {
            this.focusRowPkId = focusRowPkId;
        }

        @Override
        public void refresh() {
            refreshCount++;
        }

        public int getRefreshCount() {
            return refreshCount;
        }
    }

    /** The page as a report, opened with a report show parameter over its filter data entity. */
    public static class ReportView extends StandInFormView implements IReportView {

        public ReportView(String pageId, ReportShowParameter parameter, DynamicObject dataEntity) {
            super(pageId, parameter, dataEntity == null ? null : new StandInDataModel(dataEntity));
        }

        @Override
        public ReportQueryParam getQueryParam() {
            return ((ReportShowParameter) getFormShowParameter()).getQueryParam();
        }
    }

    private static final class PageCache implements IPageCache {

        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return new HashMap<>(values);
        }
    }
}
