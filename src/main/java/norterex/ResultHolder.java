package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps one value that a callback produces for its caller.
 */
public final class ResultHolder {

    @Nullable
    private Object value;

    public void set(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object get() {
        return value;
    }
}
