package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A Boolean value that may be unset (null); the object also serves as the lock for its users.
 */
public final class Flag {
    @Nullable
    private volatile Boolean value;

    public Flag() {
        this(null);
    }

    public Flag(@Nullable Boolean value) {
        this.value = value;
    }

    @Nullable
    public Boolean get() {
        return value;
    }

    public void set(@Nullable Boolean value) {
        this.value = value;
    }

    /** True only when the value is TRUE; unset counts as not set. */
    public boolean isSet() {
        return Boolean.TRUE.equals(value);
    }
}
