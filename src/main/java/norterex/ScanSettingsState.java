package norterex;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The values of the scan settings that decide what a refresh finds: how renames are detected and
 * whether line endings are inspected. There is one instance per combination, so states can be
 * compared by reference.
 */
public final class ScanSettingsState {
    private static final Map<RenameDetectionMode, ScanSettingsState[]> STATES = new EnumMap<>(RenameDetectionMode.class);

    static {
        for (RenameDetectionMode mode : RenameDetectionMode.values()) {
            STATES.put(mode, new ScanSettingsState[]{new ScanSettingsState(mode, false), new ScanSettingsState(mode, true)});
        }
    }

    @NotNull
    private final RenameDetectionMode renameDetectionMode;
    private final boolean inspectEols;

    private ScanSettingsState(@NotNull RenameDetectionMode renameDetectionMode, boolean inspectEols) {
        this.renameDetectionMode = renameDetectionMode;
        this.inspectEols = inspectEols;
    }

    @NotNull
    public static ScanSettingsState of(@NotNull ScanSettings settings) {
        return STATES.get(settings.getRenameDetectionMode().getMode())[settings.isRefreshInspectEolsEnabled() ? 1 : 0];
    }

    @NotNull
    public RenameDetectionMode getRenameDetectionMode() {
        return renameDetectionMode;
    }

    public boolean isInspectEols() {
        return inspectEols;
    }

    @Override
    public String toString() {
        return renameDetectionMode + (inspectEols ? ", inspect EOLs" : "");
    }
}
