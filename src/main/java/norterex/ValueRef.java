package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable holder of one value, e.g. for a result set inside a loop or lambda.
 */
public final class ValueRef<T> {
    @Nullable
    private T value;

    public ValueRef(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
