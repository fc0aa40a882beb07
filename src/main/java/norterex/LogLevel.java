package norterex;

/**
 * Severity of a log entry, from the least to the most severe.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
