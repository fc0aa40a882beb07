package norterex;

/**
 * The code review a repository takes part in.
 */
public interface ReviewInfo {

    /** When the review was last used, in milliseconds since the epoch. */
    long getTimestamp();
}
