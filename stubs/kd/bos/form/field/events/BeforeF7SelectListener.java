/* Stand-in for the platform's listener that is told before an F7 picker opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
