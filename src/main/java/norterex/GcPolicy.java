package norterex;

/**
 * How often repositories are checked for too many loose objects.
 */
public interface GcPolicy {
    /** The days between two checks of a repository; 0 turns the checks off. */
    int getIntervalDays();
}
