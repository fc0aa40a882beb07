package norterex;

/**
 * Debug switches for progress monitors.
 */
public final class MonitorFlags {
    /**
     * Set by the system property norterex.monitor.check: progress reports are checked to only move
     * forward.
     */
    public static final boolean enabled = Boolean.getBoolean("norterex.monitor.check");

    private MonitorFlags() {
    }
}
