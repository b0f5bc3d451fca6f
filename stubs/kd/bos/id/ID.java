/* Stand-in for the platform's id service: ids from the store's one generator. */
package kd.bos.id;

import kd.bos.db.StandInStore;

public class ID {

    public static long genLongId() {
        return StandInStore.genId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = StandInStore.genId();
        }
        return ids;
    }
}
