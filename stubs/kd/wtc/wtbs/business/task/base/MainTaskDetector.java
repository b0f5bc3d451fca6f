/* Stand-in for the sibling module's task framework: finds out whether a main task has ended and ends it. */
package kd.wtc.wtbs.business.task.base;

public interface MainTaskDetector {

    /** Ends the main task when none of its sub-tasks is new or running; returns whether it ended. */
    boolean detect(long taskId, String category);
}
