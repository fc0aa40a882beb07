/*
 * Runs the issue dialog: run builds it, fills it from the default JQL of the host's store, opens
 * it, and writes the first selected issue as "KEY summary" into the commit view. The dialog calls
 * back loadQuery to search again, which needs the dialog field already set.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Menu item that takes the summary of a JIRA issue as the commit message. The issues are loaded
 * from the query the dialog shows.
 */
final class JiraSelectItem extends ActionBase implements IssueListener {
    private final CommitView owner;
    private final JiraClient client;
    private JiraCommitMessageSelect dialog;

    JiraSelectItem(CommitView owner, String title, JiraClient client) {
        super();
        this.owner = owner;
        this.client = client;
        setTitle(title);
    }

    @Override
    protected void run() {
        BugtrackerHost host = client.getHost();
        dialog = new JiraCommitMessageSelect(Collections.emptyList(), true, false, this, client, host.getStore(),
                host.getConfigManager(), client.getParent());
        // Must follow the dialog's creation, since loadQuery writes the found issues into it.
        loadQuery(client, JiraCommitMessageSelect.getDefaultJql(host.getStore()), false, true);
        dialog.open();
        List issues = dialog.getSelectedIssues();
        if (!issues.isEmpty()) {
            JiraIssue issue = (JiraIssue) issues.get(0);
            owner.applyMessage(issue.getKey() + " " + issue.getSummary());
        }
    }

    @Override
    public void loadQuery(QueryProvider provider, String jql, boolean loadAll, boolean showLoadButton) {
        try {
            List issues = client.search(jql, loadAll);
            // The load button is offered only when fewer than all issues were asked for.
            dialog.setIssues(issues, loadAll, showLoadButton && !loadAll);
        } catch (IOException e) {
            // A failed search shows an error and does not touch the dialog's issues.
            ErrorHandler.show(new OperationFailedException("Loading JIRA issues failed: " + e.getMessage(), e), false, client.getParent());
        }
    }
}
