package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a panel that shows details of one item: loads it in the background, then writes a
 * header, details and children, and handles the links written there.
 */
public abstract class AbstractDetailsPanel<T> {
    private static final String COMMIT_PREFIX = "norterex://selectCommit?";

    protected final PanelSettings panelSettings;
    protected final ApplicationContext context;
    private final JobScheduler scheduler;
    protected final DialogParent settings;
    private final List<PaneCallbacks> callbacks = new ArrayList<>();
    @Nullable
    private volatile T current;
    @Nullable
    private String headerText;

    protected AbstractDetailsPanel(@NotNull PanelSettings panelSettings, @NotNull ApplicationContext context,
                                   @NotNull JobScheduler scheduler, @NotNull DialogParent owner) {
        this.panelSettings = panelSettings;
        this.context = context;
        this.scheduler = scheduler;
        this.settings = owner;
    }

    /** Loads what the item needs; false if it could not be loaded. Runs in the background. */
    protected abstract boolean loadContent(T node, ProgressMonitor monitor);

    protected abstract void showContent(T node);

    protected abstract void writeDetails(T node, Renderer output);

    protected abstract void writeChildren(T node, Renderer output);

    /** The title of the item, null for none. */
    @Nullable
    protected abstract String describeCommit(@NotNull T node);

    protected abstract void selectCommit(@NotNull String id);

    /** The commit id of a select-commit link, null for other links. */
    @Nullable
    protected static String extractCommitId(@NotNull String url) {
        return url.startsWith(COMMIT_PREFIX) ? url.substring(COMMIT_PREFIX.length()) : null;
    }

    /** Shows the item, or nothing for null. */
    public final void setContent(@Nullable T node) {
        current = node;
        headerText = null;
        if (node == null) {
            fireContentChanged();
            return;
        }
        scheduler.schedule("Loading details", monitor -> {
            if (current == node && loadContent(node, monitor) && current == node) {
                Display.getDefault().asyncExec(() -> {
                    if (current == node) {
                        showContent(node);
                        fireContentChanged();
                    }
                });
            }
        });
    }

    @Nullable
    public final T getContent() {
        return current;
    }

    /** Writes the details and children of the shown item. */
    public final void render(@NotNull Renderer details, @NotNull Renderer children) {
        final T node = current;
        if (node != null) {
            writeDetails(node, details);
            writeChildren(node, children);
        }
    }

    @Nullable
    public final String getTitle() {
        final T node = current;
        return node != null ? describeCommit(node) : null;
    }

    @Nullable
    public final String getHeaderText() {
        return headerText;
    }

    protected final void setHeaderText(@Nullable String headerText) {
        this.headerText = headerText;
    }

    /** Opens a link written in the panel: select-commit links select the commit. */
    public void set(@NotNull String url, Object parameter) {
        final String commitId = extractCommitId(url);
        if (commitId != null) {
            selectCommit(commitId);
        }
    }

    /** The tooltip of a link, null for none. */
    @Nullable
    public String get(@NotNull String link) {
        return null;
    }

    protected final void writeAuthor(@Nullable String name, @Nullable String email, @Nullable Date date, @NotNull Renderer output) {
        if (name != null) {
            output.appendText(name);
        }
        if (email != null && !email.isEmpty()) {
            output.appendText(name != null ? " <" : "<");
            output.appendLink(email, "norterex://mailto?" + email);
            output.appendText(">");
        }
        if (date != null) {
            final DateFormat format = panelSettings.isShowTime() ? DateFormat.getDateTimeInstance() : DateFormat.getDateInstance();
            output.appendText((name != null || email != null && !email.isEmpty() ? ", " : "") + format.format(date));
        }
    }

    @NotNull
    protected final FocusablePane createPage(@NotNull String id, @NotNull String label, @NotNull PaneHost host, @NotNull PaneCallbacks paneCallbacks) {
        callbacks.add(paneCallbacks);
        return host.createPane(id, label, this, paneCallbacks);
    }

    private void fireContentChanged() {
        for (PaneCallbacks paneCallbacks : callbacks) {
            paneCallbacks.contentChanged();
        }
    }
}
