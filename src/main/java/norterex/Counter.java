package norterex;

/**
 * A mutable int, e.g. for counting inside a lambda.
 */
public final class Counter {
    private int value;

    public Counter(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    /** The current value, e.g. the index the next item goes to. */
    public int next() {
        return value;
    }

    public void increment() {
        value++;
    }
}
