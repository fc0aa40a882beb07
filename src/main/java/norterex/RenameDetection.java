package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How renames are detected while the working tree is scanned.
 */
public final class RenameDetection {
    @NotNull
    private final RenameDetectionMode mode;

    public RenameDetection(@NotNull RenameDetectionMode mode) {
        this.mode = mode;
    }

    @NotNull
    public RenameDetectionMode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return mode.name();
    }
}
