package norterex;

/**
 * A busy flag; a counting one stays busy until every setBusy(true) was matched by a
 * setBusy(false).
 */
public final class BusyState {
    private final boolean counting;
    private int count;

    public BusyState(boolean counting) {
        this.counting = counting;
    }

    public synchronized boolean isBusy() {
        return count > 0;
    }

    public synchronized void setBusy(boolean busy) {
        if (busy) {
            count = counting ? count + 1 : 1;
        } else if (count > 0) {
            count = counting ? count - 1 : 0;
        }
    }

    public synchronized void reset() {
        count = 0;
    }
}
