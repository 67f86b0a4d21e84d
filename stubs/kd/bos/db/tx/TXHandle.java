/* Stand-in of the host platform: a handle on a transaction; closing a marked handle rolls the store back. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final Object snapshot;

    private final boolean outermost;

    private boolean rollback;

    TXHandle(Object snapshot, boolean outermost) {
        this.snapshot = snapshot;
        this.outermost = outermost;
    }

    public void markRollback() {
        rollback = true;
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.close(this, snapshot, outermost);
    }
}
