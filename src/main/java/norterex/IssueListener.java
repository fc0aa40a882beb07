package norterex;

/**
 * Loads the issues of a query into the issue selection.
 */
public interface IssueListener {

    void loadQuery(QueryProvider provider, String jql, boolean loadAll, boolean showLoadButton);
}
