package norterex;

/**
 * A mutable boolean shared between a caller and the code it hands the flag to, safe to read and
 * write from several threads.
 */
public final class BooleanFlag {

    private volatile boolean value;

    public BooleanFlag() {
        this(false);
    }

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public boolean isSet() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    /**
     * Sets the value and returns the one before.
     */
    public synchronized boolean update(boolean value) {
        final boolean previous = this.value;
        this.value = value;
        return previous;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
