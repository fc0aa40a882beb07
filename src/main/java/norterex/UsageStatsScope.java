package norterex;

/**
 * Which data the information text about usage statistics covers.
 */
public enum UsageStatsScope {
    usageStatsOnly
}
