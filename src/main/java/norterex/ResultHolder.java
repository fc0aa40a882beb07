package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps one value that a callback produces for its caller.
 */
public final class ResultHolder<T> {

    @Nullable
    private T value;

    public void set(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }
}
