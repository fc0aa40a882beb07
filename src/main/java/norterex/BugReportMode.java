package norterex;

/**
 * Which kind of reports the information text about sent reports covers.
 */
public enum BugReportMode {
    bugReportsOnly
}
