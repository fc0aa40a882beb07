package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a log is loaded: derived from a base mode, optionally only the commits reachable from
 * HEAD, and optionally starting at a given ref.
 */
public final class ModeSettings {
    public static final ModeSettings DEFAULT = new ModeSettings(null, false, null);

    @Nullable
    private final ModeSettings base;
    private final boolean onlyHead;
    @Nullable
    private final GitRef startRef;

    public ModeSettings(@Nullable ModeSettings base, boolean onlyHead, @Nullable GitRef startRef) {
        this.base = base;
        this.onlyHead = onlyHead;
        this.startRef = startRef;
    }

    public boolean isOnlyHead() {
        return onlyHead || (base != null && base.isOnlyHead());
    }

    /** The ref the log starts at; without one, that of the base mode. */
    @Nullable
    public GitRef getStartRef() {
        if (startRef != null) {
            return startRef;
        }
        return base != null ? base.getStartRef() : null;
    }
}
