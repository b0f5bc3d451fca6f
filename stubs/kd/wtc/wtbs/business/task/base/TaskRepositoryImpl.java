/* Stand-in for the sibling module's task framework: the stored tasks of every category, through each category's repository. */
package kd.wtc.wtbs.business.task.base;

import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public final class TaskRepositoryImpl implements TaskRepository {

    private static final TaskRepositoryImpl INSTANCE = new TaskRepositoryImpl();

    private TaskRepositoryImpl() {
    }

    public static TaskRepositoryImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public WTCTaskRepository getRepository(String category) {
        return WTCTaskInstanceHelper.getRepository(category);
    }
}
