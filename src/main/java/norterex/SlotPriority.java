package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Key of a text slot of a status field; a lower value is shown in preference to a higher one.
 */
public final class SlotPriority implements Comparable<SlotPriority> {
    private final int value;

    public SlotPriority(int value) {
        this.value = value;
    }

    @Override
    public int compareTo(@NotNull SlotPriority other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SlotPriority && ((SlotPriority) obj).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "SlotPriority " + value;
    }
}
