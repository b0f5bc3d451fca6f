/* Stand-in for the sibling module's task framework: the objects of one task category (its repository). */
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskObjectFactory {

    private final WTCCalTaskRepository repository;

    public WTCTaskObjectFactory(String category) {
        this.repository = new WTCCalTaskRepository(category);
    }

    public WTCTaskRepository getRepository() {
        return repository;
    }
}
