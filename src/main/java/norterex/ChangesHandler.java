/*
 * Renders the selected commit as plain text in a read-only, wrapping StyledText. The widget is
 * built only when the pane created by createView builds its control. Until then, showCommit just
 * stores the commit, and update does nothing. Once the widget exists, each showCommit redraws it,
 * and when asked it also makes the owner reveal the commit in the graph.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details view of a log window: shows the commit selected in the graph, or nothing while
 * none or several are selected.
 */
final class ChangesHandler {

    /**
     * When true, update adds one "Ref:" line for each ref that LogGraphCommit.refsOf returns for
     * the commit.
     */
    private final boolean detailed;
    @Nullable
    private LogGraphCommit commit;
    @NotNull
    private final LogContext logContext;
    @NotNull
    private final ContextRevealer revealer;
    @NotNull
    private final Object repoInfo;
    @NotNull
    private final Layout windowSettings;
    @NotNull
    private final LogView3 owner;
    @NotNull
    private final DirectoryOptions options;
    @NotNull
    private final BackgroundContext appContext;
    @NotNull
    private final DialogParent parent;
    @Nullable
    private GraphController graph;
    /**
     * This stays null until buildControl runs, so every method must check it before touching the
     * widget.
     */
    @Nullable
    private StyledText text;

    ChangesHandler(boolean detailed, @Nullable LogGraphCommit commit, @NotNull LogContext logContext, @NotNull ContextRevealer revealer,
                   @NotNull Object repoInfo, @NotNull Layout windowSettings, @NotNull LogView3 owner,
                   @NotNull DirectoryOptions options, @NotNull BackgroundContext appContext, @NotNull DialogParent parent) {
        this.detailed = detailed;
        this.commit = commit;
        this.logContext = logContext;
        this.revealer = revealer;
        this.repoInfo = repoInfo;
        this.windowSettings = windowSettings;
        this.owner = owner;
        this.options = options;
        this.appContext = appContext;
        this.parent = parent;
    }

    @NotNull
    FocusablePane createView(@NotNull FocusGroupTracker tracker, @NotNull TabsPanel tabs) {
        return new FocusablePane("details", "Details", tracker) {
            @Override
            protected Set<Control> getFocusableControls() {
                // Before the control is built, the pane reports no focusable controls.
                return text != null ? Collections.singleton(text) : Collections.emptySet();
            }

            protected Control buildControl(@NotNull Composite composite) {
                text = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
                // This renders a commit that was set before the widget existed, whether by the
                // constructor or by an earlier showCommit.
                update();
                return text;
            }
        };
    }

    void attachGraph(@NotNull GraphController graph) {
        this.graph = graph;
    }

    /**
     * @param commit the commit to show, null to show nothing
     */
    void showCommit(@Nullable LogGraphCommit commit, boolean reveal) {
        // The commit is stored even when the widget is missing or disposed, so a later update
        // still shows it.
        this.commit = commit;
        update();
        // Revealing needs a commit id. A null commit or id still clears the text but reveals
        // nothing.
        if (reveal && commit != null && commit.getCommitId() != null) {
            owner.reveal(new Revelation(commit.getCommitId(), null, RevelationMode.SET));
        }
    }

    void update() {
        // A disposed SWT widget throws on use, so updates after the pane closes are dropped.
        if (text == null || text.isDisposed()) {
            return;
        }
        // A commit without an id is cleared the same way as no commit.
        if (commit == null || commit.getCommitId() == null) {
            text.setText("");
            return;
        }
        StringBuilder details = new StringBuilder();
        // The labels "Commit: ", "Author: ", "Date:   " and "Ref:    " are each eight characters
        // wide, so the values line up. For example: "Commit: <id>\nAuthor: Name <mail>\nDate:
        // <date>".
        details.append("Commit: ").append(commit.getCommitId().getFullId());
        if (commit.getAuthor() != null) {
            details.append("\nAuthor: ").append(commit.getAuthor());
            // The email is shown only inside an Author line, so an email without an author is
            // dropped.
            if (commit.getAuthorEmail() != null) {
                details.append(" <").append(commit.getAuthorEmail()).append('>');
            }
        }
        if (commit.getDate() != null) {
            details.append("\nDate:   ").append(commit.getDate());
        }
        if (detailed) {
            for (CommitRowRef ref : LogGraphCommit.refsOf(commit)) {
                details.append("\nRef:    ").append(ref.getName());
            }
        }
        if (commit.getMessage() != null) {
            // A blank line separates the header from the message.
            details.append("\n\n").append(commit.getMessage());
        }
        text.setText(details.toString());
    }
}
