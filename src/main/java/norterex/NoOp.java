package norterex;

/**
 * A callback that does nothing, for calls that require one.
 */
public final class NoOp implements Runnable {
    public static final NoOp INSTANCE = new NoOp();

    private NoOp() {
    }

    @Override
    public void run() {
    }
}
