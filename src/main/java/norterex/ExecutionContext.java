package norterex;

/**
 * Where an operation runs and reports its progress text and range; the defaults ignore both.
 */
public interface ExecutionContext {

    ExecutionContext NONE = new ExecutionContext() {
    };

    ExecutionContext DEFAULT = NONE;

    default void setText(String text) {
    }

    default void setRange(long stage, long maximum) {
    }
}
