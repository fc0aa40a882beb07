/*
 * Shows the commit message prepared for the selected file node in a multi-line SWT text field and
 * writes each edit of the field back through CommitMessages. create builds the field and must run
 * before getControl or showMessage, which otherwise throw from requireText. The node comes from
 * setSelection or, while that is null, from the supplier given to create; refreshSelection acts
 * only while the panel is active and the field is not disposed. The clearing flag keeps the Modify
 * event raised by clear from storing the emptied text, and showMessage pops up the earlier
 * messages so one can replace the text.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details of the working tree or Index selected in the log: the commit message prepared for
 * its repository, with the history of earlier messages to pick from.
 */
public final class DetailsPanel {
    @NotNull
    private final CommitMessages commitMessages;
    @NotNull
    private final ViewSettings viewSettings;
    @NotNull
    private final ViewRefresher viewRefresher;
    @NotNull
    private final BackgroundContext repositoryActions;
    @NotNull
    private final MessageCache messageCache;
    @NotNull
    private final RepositoryLevelServices repositoryContext;
    @NotNull
    private final FileIndex fileIndex;
    @NotNull
    private final Shell shell;
    @NotNull
    private final DialogParent dialogParent;

    @Nullable
    private Text text;
    /**
     * Asked on each lookup whenever no explicit selection is set, so the field can follow a
     * selection held elsewhere.
     */
    @Nullable
    private Supplier selectionSupplier;
    @Nullable
    private Object selection;
    /**
     * False at first, so the refresh inside create leaves the field empty until setActive(true).
     */
    private boolean active;
    /**
     * True only while clear empties the field, so storeMessage skips that change instead of saving
     * an empty message for a node the supplier may still return.
     */
    private boolean clearing;

    public DetailsPanel(@NotNull CommitMessages commitMessages, @NotNull ViewSettings viewSettings, @NotNull ViewRefresher viewRefresher,
                        @NotNull BackgroundContext repositoryActions, @NotNull MessageCache messageCache, @NotNull RepositoryLevelServices repositoryContext,
                        @NotNull FileIndex fileIndex, @NotNull Shell shell, @NotNull DialogParent dialogParent) {
        this.commitMessages = commitMessages;
        this.viewSettings = viewSettings;
        this.viewRefresher = viewRefresher;
        this.repositoryActions = repositoryActions;
        this.messageCache = messageCache;
        this.repositoryContext = repositoryContext;
        this.fileIndex = fileIndex;
        this.shell = shell;
        this.dialogParent = dialogParent;
    }

    /** Creates the message field; the supplier gives the selection when none was set. */
    @NotNull
    public Control create(@NotNull Supplier selectionSupplier, @NotNull Composite parent) {
        this.selectionSupplier = selectionSupplier;
        text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // Modify also fires for text set by code, so refreshSelection and the history menu reach
        // storeMessage too.
        text.addListener(SWT.Modify, event -> storeMessage());
        refreshSelection();
        return text;
    }

    @NotNull
    public Control getControl() {
        return requireText();
    }

    @NotNull
    public Set<Control> getExtraControls() {
        return Collections.emptySet();
    }

    /** Only an active panel follows the selection. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            refreshSelection();
        }
    }

    /** Shows the repository's prepared commit message, or the working tree or Index selected. */
    public void setSelection(@Nullable Object selection) {
        this.selection = selection;
        refreshSelection();
    }

    public void clear() {
        // Clearing the selection drops only the explicit one; the supplier may still give a node
        // afterwards.
        selection = null;
        if (text != null && !text.isDisposed()) {
            clearing = true;
            try {
                text.setText("");
            } finally {
                clearing = false;
            }
        }
    }

    /** Shows the message of the current selection again, while the panel is active. */
    public void refreshSelection() {
        if (!active || text == null || text.isDisposed()) {
            return;
        }
        final FileNode node = getNode();
        // No node, or a node without a message, both show as an empty field.
        final String message = node != null ? CommitMessages.getMessageOrLog(node, commitMessages) : null;
        final String shown = message != null ? message : "";
        // Skipping identical text avoids a Modify event and a store that would change nothing.
        if (!shown.equals(text.getText())) {
            text.setText(shown);
        }
    }

    /**
     * Offers the earlier messages of the repository below the message field; the one picked
     * replaces the text. The message shows instead when there is no history.
     */
    public void showMessage(@Nullable String message, @NotNull ActionContext context) {
        final FileNode node = getNode();
        // Without a node the history is empty, so the message or the default notice is shown
        // instead of a menu.
        final List history = node != null ? commitMessages.getMessageHistory(node) : Collections.emptyList();
        if (history.isEmpty()) {
            context.showMessage(message != null ? message : "There are no earlier commit messages.");
            return;
        }
        final Text field = requireText();
        final Menu menu = new Menu(shell, SWT.POP_UP);
        for (Object entry : history) {
            final String value = String.valueOf(entry);
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            // Only the first line labels the item; the split limit of 2 leaves the rest in one
            // piece that is never used.
            item.setText(value.split("\n", 2)[0]);
            // Picking an entry sets its full text, which fires Modify and so stores it as the
            // node's message.
            item.addListener(SWT.Selection, event -> field.setText(value));
        }
        PopupMenus.disposeOnHide(menu);
        // Field-relative point (0, height) converted to display coordinates, so the menu opens
        // just below the field's lower left corner.
        final Point location = field.toDisplay(0, field.getSize().y);
        menu.setLocation(location);
        menu.setVisible(true);
    }

    @Nullable
    private FileNode getNode() {
        Object current = selection;
        if (current == null && selectionSupplier != null) {
            current = selectionSupplier.get();
        }
        // Any selection that is not a FileNode counts as none, so the field stays empty and edits
        // are not stored.
        return current instanceof FileNode ? (FileNode) current : null;
    }

    private void storeMessage() {
        final FileNode node = getNode();
        if (!clearing && node != null && text != null) {
            CommitMessages.setMessageIfChanged(node, text.getText(), commitMessages);
        }
    }

    @NotNull
    private Text requireText() {
        if (text == null) {
            throw new IllegalStateException("The details panel has not been created.");
        }
        return text;
    }
}
