package norterex;

/**
 * Where an operation runs and reports its progress text and range; the defaults ignore both.
 */
public interface ExecutionContext extends ProgressDisplay {

    ExecutionContext NONE = new ExecutionContext() {
    };

    ExecutionContext DEFAULT = NONE;

    default void setText(String text) {
    }

    default void setRange(long stage, long maximum) {
    }

    /** The operation's progress report under its other name: the range reached so far. */
    @Override
    default void setProgress(long value, long maxValue) {
        setRange(value, maxValue);
    }
}
