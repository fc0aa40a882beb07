package norterex;

/**
 * What a log update reports once the new log is prepared: the details to show with it.
 */
public interface LogUpdateResult extends LogUpdate {
}
