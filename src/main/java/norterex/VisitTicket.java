package norterex;

/**
 * Counts the interim results handed to a graph visitor; each one gets the next number.
 */
public final class VisitTicket {

    private int value;

    public VisitTicket(int start) {
        this.value = start;
    }

    public synchronized int get() {
        return value;
    }

    /**
     * @return the incremented value
     */
    public synchronized int next() {
        return ++value;
    }
}
