/* Stand-in for the platform's field editor: the control of one field of the page's data. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }
}
