package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree state of a file as a scan found it.
 */
public final class FileFlags {

    @NotNull
    private final WorkingTreeStatusType type;

    public FileFlags(@NotNull WorkingTreeStatusType type) {
        this.type = type;
    }

    @NotNull
    public WorkingTreeStatusType getType() {
        return type;
    }
}
