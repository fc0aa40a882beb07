/*
 * Dialog that lists JIRA issues in a filterable, sortable table and records the issue the user
 * picks, next to an editor for the JQL queries that load them. The constructor stores data,
 * createControl builds the table, context menu and query panel, and addButtons adds Refresh and a
 * Load All Issues link; setIssues later replaces the rows. Query text is kept under
 * "jira.jqlQueries" in the BugtrackerStore, read by getDefaultJql and written by it and the Load
 * All link. After closing, getSelectedIssues returns what saveSelection captured.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class JiraCommitMessageSelect extends AbstractDialog {

  final IssueListener listener;
  final QueryProvider queryProvider;
  final BugtrackerStore settings;
  private final Options toolbarButton;
  private final SectionLayout sectionLayout;
  private final VisibilityManager visibilityManager;
  private IssueTableBase table;
  private List issues;
  /**
   * Read by JiraIssueTable: while false, every filtered refresh also refreshes the table.
   */
  boolean loadAll;
  /**
   * Controls whether the Load All link is visible; loadAll separately controls whether it is
   * enabled.
   */
  private boolean showLoadButton;
  private FileTable issueTable;
  private Control loadAllLink;
  /**
   * Assigned only in saveSelection and null before that, which getSelectedIssues turns into an
   * empty list.
   */
  private List selectedIssues;
  /**
   * Package-visible so JiraResetQueryAction can replace its text; null until createControl runs.
   */
  QueryEditor queryEditor;

  /**
   * Returns the stored query text, or saves and returns the defaults when nothing is stored. The
   * rewritten text is only returned, not written back.
   */
  public static String getDefaultJql(@NotNull final BugtrackerStore settings) {
    String jql = settings.getSecret("jira.jqlQueries");
    // For example "project=${project} AND fixVersion in unreleasedVersions(${project})" comes out
    // as "project in (${projects}) AND fixVersion in unreleasedVersions()".
    if (jql != null) {
      // Rewrite stored queries to the ${projects} form
      return jql
          .replace("project=${project}", "project in (${projects})")
          .replace("unreleasedVersions(${project})", "unreleasedVersions()")
          .replace("unreleasedVersions(${projects})", "unreleasedVersions()");
    }

    jql = defaultQueries();
    settings.setSecret("jira.jqlQueries", jql);
    return jql;
  }

  /**
   * Widgets are not built here, so table, issueTable, queryEditor and loadAllLink stay null until
   * createControl and addButtons run.
   */
  public JiraCommitMessageSelect(@NotNull List issues, boolean showLoadButton, boolean loadAll,
                                        IssueListener listener, QueryProvider queryProvider,
                                        BugtrackerStore settings, ConfigManager configManager, DialogParent parent) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "scJiraCommitMessageSelect", "Select commit message by JIRA issue",
        "The selected issue summary will be used as commit message.", parent);

    this.issues = issues;
    this.showLoadButton = showLoadButton;
    this.loadAll = loadAll;
    this.listener = listener;
    this.queryProvider = queryProvider;
    this.settings = settings;
    this.toolbarButton = configManager.getSettings().getButton("jira.select");

    getButtonBar().setOkLabel("Select");
    setTitle("Select Issue");
    configureSize("jiraCommitMessageSource", 560, configManager.getUiContext());
    sectionLayout = new SectionLayout();
    visibilityManager = sectionLayout.createVisibilityManager(3);
  }

  @Override
  protected @NotNull Control createControl(final @NotNull Composite parent) {
    Composite composite = Widgets.newComposite(parent);
    UiContext context = UiContext.current();
    ControlPair<Text, Composite> filterControlPair = context.createFilter("Filter", composite);

    issueTable = new FileTable(true, composite);
    issueTable.setSingleSelect();
    issueTable.addColumn(new JiraKeyColumn(this, "Key"), true, 75);
    issueTable.addColumn(new JiraSummaryColumn(this, "Summary"), true, 300);
    issueTable.addColumn(new JiraFixVersionColumn(this, "Fix Version"), true, 100);
    issueTable.addColumn(new JiraStatusColumn(this, "Status"), true, 100);
    issueTable.setPreferredSize(new Point(200, 100));
    // Default ordering sorts by Status first, then by Fix Version.
    issueTable.setSortColumns(new Column[]{new Column("Status", false), new Column("Fix Version", false)});
    issueTable.setOptions(toolbarButton);

    table = new JiraIssueTable(this, context, issueTable, null);
    table.setFilterControl(filterControlPair.first);
    table.setItems(issues);
    // OK starts disabled unless a row is already selected, and is re-evaluated on each selection
    // change.
    updateResetButton();
    issueTable.addSelectionListener((Runnable) this::updateResetButton);
    issueTable.setDefaultButton(getOkButton());

    // Both copy actions share one TableSelection over this table, so the context menu copies
    // whatever is selected when it runs.
    TableSelection selection = TableSelection.of(issueTable);
    Display display = issueTable.getControl().getDisplay();
    CopyKeyAction copyKeyAction = new CopyKeyAction(this, "Copy Key", selection, display);
    CopySummaryAction copySummaryAction = new CopySummaryAction(this, "Copy Summary", selection, display);
    issueTable.setRowActionHandler(new JiraContextMenu(this, copyKeyAction, copySummaryAction));

    SectionPanel queryPanel = new SectionPanel("Query Configuration", composite, this);
    Composite queryContentComposite = Widgets.newComposite(composite);

    queryEditor = new QueryEditor(null, false, queryContentComposite);
    queryEditor.setPreferredSize(new Point(400, 100));
    // Opening the dialog can write the default queries into the store if none were stored yet.
    queryEditor.setJql(getDefaultJql(settings));

    Button resetQueryButton = MenuItemFactory.createButton(new JiraResetQueryAction(this, "Reset to default"), queryContentComposite);
    GridBuilder gridBuilder = GridBuilder.of(queryContentComposite);
    gridBuilder.startRow();
    gridBuilder.addGap();
    gridBuilder.addSeparator();
    int col = gridBuilder.nextColumn();
    gridBuilder.add(resetQueryButton, col, 2);
    gridBuilder.finish();
    String labelText = "Enter the JQL-Queries which will be loaded in the specified order: every query on a new line," +
        " ${projects} will be substituted by the JIRA project key(s) which is derived or explicitly specified in your .gitbugtraq file.\n" +
        "\n" +
        "You can compose a JQL query directly in JIRA, using Issues|Search and go to Advanced view there.";
    Locale locale = ResourceManager.getInstance().getLocale();
    // The label width of 400 is multiplied by the composite's scale factor.
    Control label = FieldFactory.createText(labelText, locale, 400 * Composites.scaleFactor(composite), queryContentComposite);
    gridBuilder.add(label, col, 0, 2, 1);
    gridBuilder.endRow();
    gridBuilder.add(queryEditor.getControl(), gridBuilder.columnCount(), 0, 1, 3);
    queryPanel.setContent(queryContentComposite);
    sectionLayout.attach(composite);

    // Outer layout from top to bottom: filter field, issue table, query section header, then query
    // content.
    gridBuilder = GridBuilder.of(composite);
    gridBuilder.startRow();
    gridBuilder.add((Control) filterControlPair.second, gridBuilder.nextColumn(), 0);
    gridBuilder.endRow();
    gridBuilder.add(issueTable.getControl(), gridBuilder.columnCount(), 0);
    gridBuilder.endRow();
    gridBuilder.add(queryPanel.getControl(), gridBuilder.nextColumn(), 0);
    gridBuilder.endRow();
    gridBuilder.add(queryContentComposite, gridBuilder.nextColumn(), 0);
    return composite;
  }

  @Override
  protected void saveSelection() {
    // With no row selected it returns before super.saveSelection(), so the base class step is
    // skipped.
    selectedIssues = issueTable.getSelection();
    if (selectedIssues.isEmpty()) {
      return;
    }
    super.saveSelection();
  }

  @Override
  protected void addButtons(@NotNull ButtonBar buttonBar) {
    buttonBar.addButton(new JiraRefreshAction(this, "Refresh"), ButtonKind.OTHER);
    // Saves the editor's current JQL before loading, so the stored queries match what is
    // requested, then asks the listener to load it with both flags true.
    loadAllLink = buttonBar.addLink("<a href=\"dummy\">Load All Issues</a>", e -> {
      String jql = queryEditor.getJql();
      saveQueries(jql, settings);
      listener.loadQuery(queryProvider, jql, true, true);
    });
    // Must follow the assignment above, because updateLoadAllLink dereferences loadAllLink.
    updateLoadAllLink();
    super.addButtons(buttonBar);
  }

  @Override
  protected void onVisibilityChanged(boolean visible) {
  }

  public @NotNull List getSelectedIssues() {
    // Read-only view of the captured selection, or an empty list if saveSelection has not run.
    return selectedIssues != null ? Collections.unmodifiableList(selectedIssues) : Collections.emptyList();
  }

  /**
   * Relies on createControl and addButtons having run, because table and loadAllLink are
   * dereferenced. visibilityManager receives the new loadAll value before the field is updated.
   */
  public void setIssues(@NotNull List jiraIssues, boolean loadAll, boolean showLoadButton) {
    visibilityManager.update(loadAll);
    this.issues = jiraIssues;
    this.loadAll = loadAll;
    this.showLoadButton = showLoadButton;
    table.setItems(jiraIssues);
    updateLoadAllLink();
  }

  /**
   * Shows the link only when showLoadButton is set, and disables it once all issues are loaded.
   */
  private void updateLoadAllLink() {
    loadAllLink.setVisible(showLoadButton);
    loadAllLink.setEnabled(!loadAll);
  }

  /**
   * Enables the OK (Select) button only while at least one row is selected.
   */
  private void updateResetButton() {
    getButtonBar().setOkEnabled(issueTable.getSelectionCount() > 0);
  }

  private static void saveQueries(@NotNull String jql, @NotNull BugtrackerStore settings) {
    settings.setSecret("jira.jqlQueries", jql);
  }

  /**
   * Builds two newline-terminated queries: issues assigned to the current user with status=3, then
   * all issues of the projects with any other status. Both are limited to unreleased fix versions
   * and unresolved issues, and ${projects} is left for later substitution.
   */
  static @NotNull String defaultQueries() {
    StringBuilder builder = new StringBuilder();

    builder.append("project in (${projects})");
    builder.append(" AND assignee=currentUser()");
    builder.append(" AND fixVersion in unreleasedVersions()");
    builder.append(" AND resolution=unresolved");
    builder.append(" AND status=3\n");

    builder.append("project in (${projects})");
    builder.append(" AND fixVersion in unreleasedVersions()");
    builder.append(" AND resolution=unresolved");
    builder.append(" AND status!=3\n");

    return builder.toString();
  }

}
