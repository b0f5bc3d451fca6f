/*
 * Stand-in for the platform's user service: the current user is the one of the RequestContext;
 * users are the rows of entity bos_user in the store.
 */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * The selected fields of the current user's bos_user row. Without a row, a row of that shape
     * holding the user id (and the context's user name where "name" is selected) is returned.
     */
    public static DynamicObject getCurrentUser(String selectProperties) {
        long userId = getCurrentUserId();
        DynamicObjectCollection rows = StandInStore.get().queryFlat("bos_user", "id," + selectProperties,
                new QFilter[]{new QFilter("id", "=", userId)}, null, 1);
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        DynamicObject user = rows.addNew();
        user.set("id", userId);
        if (user.containsProperty("name")) {
            user.set("name", RequestContext.get().getUserName());
        }
        return user;
    }
}
