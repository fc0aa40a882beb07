package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings that decide how a refresh scans the working tree.
 */
public interface ScanSettings {
    /** Whether and how renames are detected while scanning. */
    @NotNull
    RenameDetection getRenameDetectionMode();

    /** Whether the scan inspects line endings of changed files. */
    boolean isRefreshInspectEolsEnabled();
}
