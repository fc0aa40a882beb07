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

    /**
     * The current values of the settings as one state; the same values give the same instance.
     */
    @NotNull
    default ScanSettingsState getState() {
        return ScanSettingsState.of(this);
    }

    /**
     * How staged changes are examined for moves: on unless rename detection is off, at git's
     * default similarity of 50%.
     */
    @NotNull
    default ChangeConfig getChangeConfig() {
        final DetectionMode mode = getRenameDetectionMode().getMode() == RenameDetectionMode.off ? DetectionMode.off : DetectionMode.on;
        return new ChangeConfig() {
            @Override
            public DetectionMode getDetectionMode() {
                return mode;
            }

            @Override
            public int getSimilarity() {
                return 50;
            }
        };
    }
}
