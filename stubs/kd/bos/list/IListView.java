/* Stand-in for the platform's list view: a form view that shows rows of an entity, one of them focused. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    Object getFocusRowPkId();

    void refresh();
}
