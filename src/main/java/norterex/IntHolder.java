package norterex;

/**
 * A changeable int, e.g. for a counter that lambdas update.
 */
public final class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int increment() {
        return ++value;
    }
}
