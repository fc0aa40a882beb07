package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The value a commit map keeps for one commit; two snapshots agree on a commit when its values
 * are equal.
 */
public final class EntryValue {
    @Nullable
    private final Object value;

    public EntryValue(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EntryValue && Objects.equals(value, ((EntryValue) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
