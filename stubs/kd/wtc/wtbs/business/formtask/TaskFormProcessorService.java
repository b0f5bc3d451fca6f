/* Stand-in for the sibling module's task form: the processor that builds a task form for one task category. */
package kd.wtc.wtbs.business.formtask;

public interface TaskFormProcessorService {

    void beforeGenTaskForm(Object param);

    WTCTaskForm genTaskForm(Object param);

    void afterGenTaskForm(Object param);
}
