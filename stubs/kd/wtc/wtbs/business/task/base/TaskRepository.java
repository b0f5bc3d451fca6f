/* Stand-in for the sibling module's task framework: access to the stored tasks of every category. */
package kd.wtc.wtbs.business.task.base;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public interface TaskRepository {

    WTCTaskRepository getRepository(String category);
}
