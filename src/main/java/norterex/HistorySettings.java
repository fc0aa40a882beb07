package norterex;

/**
 * Settings of the history (log) views.
 */
public interface HistorySettings {
}
