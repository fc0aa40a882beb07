/*
 * Builds the commit dialog's message panel: a multi-line text box under a label, with any option
 * pages as tabs below it. create returns a MessagePanel made from the label, or a default, and the
 * pages. A message set before init is held in pendingMessage and copied into the box when init
 * creates it. Validation goes through getHint: setValidator registers a check with the registry
 * and adds the registry as a listener, so each edit checks the dialog again. commit hands each
 * page the focus group, which exists only after init has built the tabs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the commit message panel of the commit dialog.
 */
public final class CommitTreeFactory {

    /**
     * Private, so the class is used only through its static create.
     */
    private CommitTreeFactory() {
    }

    /**
     * @param label       the label above the message, null for the default one
     * @param focusedFile the file the dialog was opened for, null if none
     * @param pages       further pages of commit options, shown as tabs below the message
     */
    @NotNull
    public static CommitTreePanel create(@Nullable String label, @Nullable FileNode focusedFile,
                                         @NotNull CommitDialogContext context, @NotNull List pages,
                                         @Nullable DialogParent parent) {
        // A null label falls back to "Commit Message"; init adds the colon when it shows it.
        return new MessagePanel(label != null ? label : "Commit Message", pages);
    }

    /**
     * A message box with the option pages in tabs below it.
     */
    private static final class MessagePanel implements CommitTreePanel, Editor {
        @NotNull
        private final String label;
        @NotNull
        private final List<ConfigurationPage> pages = new ArrayList<>();
        private final List<EditorListener> listeners = new ArrayList<>();
        @Nullable
        private Composite control;
        @Nullable
        private Text text;
        @Nullable
        private String pendingMessage;
        @Nullable
        private TabOrderGroup focusGroup;
        private boolean edited;

        MessagePanel(@NotNull String label, @NotNull List pages) {
            this.label = label;
            for (Object page : pages) {
                // Each page is cast here, so a list holding any other type fails with
                // ClassCastException when the panel is built, not in init.
                this.pages.add((ConfigurationPage) page);
            }
        }

        @Override
        public void init(@NotNull Supplier selection, @NotNull Preferences preferences, @NotNull Composite parent) {
            final Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout(1, false));
            final Label title = new Label(panel, SWT.NONE);
            title.setText(label + ":");
            final Text messageText = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
            messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Carries a message set before init, e.g. by setInitialMessage, into the new box.
            if (pendingMessage != null) {
                messageText.setText(pendingMessage);
            }
            // The listener is added after the pending text is set, so that text does not count as
            // an edit.
            messageText.addListener(SWT.Modify, e -> {
                edited = true;
                // Iterates over a copy, so a listener may add or remove listeners while it is
                // being told.
                for (EditorListener listener : new ArrayList<>(listeners)) {
                    listener.editorChanged(this);
                }
            });

            if (!pages.isEmpty()) {
                final CTabFolder folder = new CTabFolder(panel, SWT.BORDER);
                folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                focusGroup = TabOrderGroup.create();
                for (ConfigurationPage page : pages) {
                    final CTabItem item = new CTabItem(folder, SWT.NONE);
                    item.setText(page.getTitle());
                    item.setControl(page.createControl(folder));
                    page.setFocusGroup(focusGroup);
                }
                // Opens on the first page; the folder exists only when there is at least one page,
                // so index 0 is valid.
                folder.setSelection(0);
            }
            this.text = messageText;
            this.control = panel;
        }

        @NotNull
        @Override
        public Control getControl() {
            return Assertions.notNull(control);
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (text != null && !text.isDisposed()) {
                text.setEnabled(enabled);
            }
        }

        @Override
        public void setInitialMessage(@Nullable String message) {
            // Fills only a blank box: getMessage treats whitespace as no message, so "  " is
            // replaced but "Fix" is kept.
            if (getMessage() == null) {
                setMessage(message);
            }
        }

        @Nullable
        @Override
        public String getMessage() {
            // Reads the live box while it exists, otherwise the pending value; an empty or
            // whitespace-only message counts as none.
            final String message = text != null && !text.isDisposed() ? text.getText() : pendingMessage;
            return message == null || message.trim().isEmpty() ? null : message;
        }

        @Override
        public void setMessage(@Nullable String message) {
            if (text != null && !text.isDisposed()) {
                text.setText(message != null ? message : "");
            } else {
                // Before init, or after release, the message is kept for init to show.
                pendingMessage = message;
            }
        }

        @Nullable
        @Override
        public String getHint() {
            // Null means the message is valid; an empty hint blocks without text, a non-empty one
            // also says why.
            if (getMessage() != null) {
                return null;
            }
            // Before the user typed anything, a missing message blocks the commit without text.
            return edited ? "Enter a commit message describing (the reason for) the commit." : "";
        }

        @Override
        public void addListener(@NotNull EditorListener listener) {
            listeners.add(listener);
        }

        @Override
        public void setValidator(@NotNull EditorRegistry validator) {
            validator.registerCheckingEditor(this, editor -> {
                final String hint = getHint();
                if (hint != null) {
                    // The empty hint before any edit blocks the dialog without showing an error
                    // message yet.
                    throw hint.isEmpty() ? new ValidationException() : new ValidationException(hint);
                }
            });
            // A typed message validates the dialog again.
            addListener(validator);
        }

        @Override
        public void commit() {
            // focusGroup is set only when init built tabs, so with no pages, or before init, no
            // page is told.
            if (focusGroup != null) {
                for (ConfigurationPage page : pages) {
                    page.performOk(focusGroup);
                }
            }
        }

        @Override
        public void release() {
            // After this getMessage falls back to the pending message, not to the text that was
            // typed.
            listeners.clear();
            text = null;
            control = null;
        }
    }
}
