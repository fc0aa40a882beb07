package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message pane of a repository tab: it shows the commit message history of the selected
 * repository node while the pane is visible.
 */
public final class HistoryPanel {

    private final CommitMessages messages;
    @Nullable
    private Text text;
    @Nullable
    private Supplier nodeSupplier;
    @Nullable
    private ModelNode node;
    private boolean visible;

    public HistoryPanel(@NotNull CommitMessages messages, @NotNull RepoLoader loader, @NotNull Object repoSettings, @NotNull Object appContext,
                        @NotNull MessageCommitHandler commandHandler, @NotNull Object commandRunner, @NotNull Object historyStore,
                        @NotNull org.eclipse.swt.widgets.Shell shell, @NotNull DialogParent dialogParent) {
        this.messages = messages;
    }

    /**
     * Follows the single selection of the branch panel.
     */
    public void bind(@NotNull BranchPanelModel panel) {
        nodeSupplier = panel::getSingleSelection;
    }

    /**
     * Creates the pane's control; the supplier gives the node whose history is shown.
     */
    public void bind(@NotNull Supplier supplier, @NotNull Composite parent) {
        nodeSupplier = supplier;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        update();
    }

    @Nullable
    public Control getControl() {
        return text != null ? text.getParent() : null;
    }

    @NotNull
    public Set<Control> getExtraControls() {
        return text != null ? Collections.singleton(text) : Collections.emptySet();
    }

    public void setNode(@Nullable ModelNode node) {
        this.node = node;
        update();
    }

    /**
     * The history is only kept up to date while the pane is visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        update();
    }

    public void close() {
        node = null;
        nodeSupplier = null;
        if (text != null && !text.isDisposed()) {
            text.getParent().dispose();
        }
        text = null;
    }

    /**
     * Shows the message history that the messages keep for the repository of the context, e.g.
     * when the pane's menu asks for it.
     */
    public void loadMessages(@NotNull CommitMessages messages, @NotNull ActionContext context) {
        show(messages, context.getFileNode());
    }

    private void update() {
        show(messages, node != null ? node : nodeSupplier != null ? nodeSupplier.get() : null);
    }

    private void show(@NotNull CommitMessages messages, @Nullable Object current) {
        Text control = text;
        if (control == null || control.isDisposed() || !visible) {
            return;
        }
        if (!(current instanceof Repository7)) {
            control.setText("");
            return;
        }
        StringBuilder history = new StringBuilder();
        for (Object message : messages.getMessageHistory((Repository7) current)) {
            if (history.length() > 0) {
                history.append("\n\n");
            }
            history.append(message);
        }
        control.setText(history.toString());
    }
}
