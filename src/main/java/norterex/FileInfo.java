/*
 * Holds the fixed status of a file between two revisions; its text form is the status's string
 * form, as String.valueOf gives it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What happened to a file between two revisions.
 */
public final class FileInfo {
    @NotNull
    private final FileStatus status;

    public FileInfo(@NotNull FileStatus status) {
        this.status = status;
    }

    @NotNull
    public FileStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }
}
