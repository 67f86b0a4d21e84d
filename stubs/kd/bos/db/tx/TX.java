/*
 * Stand-in of the host platform: transactions on the in-memory store. The outermost required()
 * takes a copy of the store; when it closes after any handle was marked for rollback, the store
 * goes back to that copy. Inner handles join the outer one.
 */
package kd.bos.db.tx;

import standin.Store;

public class TX {

    private static int depth;

    private static boolean rollback;

    public static synchronized TXHandle required() {
        boolean outermost = depth == 0;
        depth++;
        if (outermost) {
            rollback = false;
        }
        return new TXHandle(outermost ? Store.get().snapshot() : null, outermost);
    }

    /** Runs outside any surrounding transaction: a handle of its own, whose rollback puts back only what was done under it. */
    public static synchronized TXHandle notSupported() {
        return new TXHandle(Store.get().snapshot(), true);
    }

    static synchronized void markRollback() {
        rollback = true;
    }

    static synchronized void close(TXHandle handle, Object snapshot, boolean outermost) {
        depth = Math.max(0, depth - 1);
        if (outermost && rollback) {
            Store.get().restore(snapshot);
            rollback = false;
        }
    }
}
