/*
 * Base for the commit-message area of a dialog. buildControl creates the CommitMessageEditor, asks
 * the subclass for template actions, and lays out the editor label, a template label and either
 * one button or a dropdown above the text widget. One createControl overload also registers the
 * editor with a checker that turns getValidationMessage into a ValidationException. Two flags are
 * kept: userEdited, set by listeners added through addEditorListener, and textSetPending, set by
 * setText and cleared on the next caret move, which TemplateAction reads to choose between
 * replacing and inserting. Every method that uses editor needs a createControl call first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitMessageSection {

    private final CommitViewOptions options;
    private final DialogParent dialogParent;
    private CommitMessageEditor editor;
    private Button templateButton;
    private List actions;
    /**
     * Set only through listeners added by addEditorListener; it chooses between the prompt text
     * and an empty string in getValidationMessage.
     */
    private boolean userEdited;
    /**
     * True after setText until the caret next moves; while it is true, TemplateAction replaces the
     * whole text instead of inserting at the caret.
     */
    private boolean textSetPending;

    protected abstract boolean isAvailable();

    protected abstract List createActions(
            CommitMessageSection section,
            List actionNamesCollector,
            @Nullable ActionContext selectionContext);

    protected CommitMessageSection(@NotNull CommitViewOptions options, @NotNull DialogParent dialogParent) {
        this.options = options;
        this.dialogParent = dialogParent;
    }

    /**
     * A non-null text yields null, meaning valid. Otherwise the prompt is returned after a user
     * edit and an empty string before one, and the registered checker turns that empty string into
     * a ValidationException without a message.
     */
    @Nullable
    public String getValidationMessage() {
        String message = getText();
        if (message != null) {
            return null;
        }
        return userEdited ? "Enter a commit message describing (the reason for) the commit." : "";
    }

    @NotNull
    public final Control createControl(
            @NotNull EditorRegistry editorRegistry, @Nullable ActionContext selectionContext,
            @NotNull Composite parent) {
        return createControl(null, editorRegistry, selectionContext, parent);
    }

    @NotNull
    public final Control createControl(
            @Nullable Supplier wordSupplier, @NotNull EditorRegistry editorRegistry,
            @Nullable ActionContext selectionContext, @NotNull Composite parent) {
        Control controlsPanel = buildControl(wordSupplier, false, selectionContext, parent);
        // The checker throws for any non-null message: a blank message gives an exception without
        // text, and any other message is carried in the exception.
        editorRegistry.registerCheckingEditor(editor, (editor) -> {
            String message = getValidationMessage();
            if (message != null) {
                if (StringHelpers.isBlank(message)) {
                    throw new ValidationException();
                } else {
                    throw new ValidationException(message);
                }
            }
        });
        return controlsPanel;
    }

    /**
     * Passes true for the flag that adds an extra endRow call in the grid layout, and registers no
     * checker.
     */
    @NotNull
    public final Control createControl(
            @NotNull Supplier wordSupplier, @Nullable ActionContext selectionContext,
            @NotNull Composite parent) {
        return buildControl(wordSupplier, true, selectionContext, parent);
    }

    public final void addControls(@NotNull TabOrderGroup focusGroup) {
        this.editor.addToFocusGroup(focusGroup);
        if (this.templateButton != null) {
            focusGroup.add(this.templateButton);
        }
    }

    public final void addEditorListener(@NotNull EditorListener listener) {
        // Every change sets userEdited before it is forwarded, so validation sees the edit by the
        // time the listener runs.
        editor.addChangeListener((change) -> {
            userEdited = true;
            listener.editorChanged(change);
        });
    }

    public final void setEditorEnabled(boolean enabled) {
        if (this.templateButton != null) {
            this.templateButton.setEnabled(enabled);
        }
        this.editor.setEnabledState(enabled);
    }

    @Nullable
    public String getText() {
        return this.editor.getRawText();
    }

    /**
     * textSetPending is set after the content is replaced, and any later caret move clears it
     * again.
     */
    public void setText(@Nullable String text) {
        this.editor.setText(text);
        this.textSetPending = true;
    }

    /**
     * The editor is marked unchanged only after the new text is in place.
     */
    public final void setTextAndReset(@NotNull String text) {
        this.setText(text);
        this.resetEditor();
    }

    protected void moveCaretToLine(int lineNumber) {
        this.editor.moveCaretToLine(lineNumber);
    }

    protected void clearTextSetPendingOnCaretMove(CommitMessageEditor messageEditor) {
        // Every caret event clears the flag, including those caused by typing or clicking.
        messageEditor.getTextWidget().addCaretListener((caretEvent) -> this.textSetPending = false);
    }

    public final void resetEditor() {
        this.editor.markUnchanged();
    }

    StyledText getStyledText() {
        return getTextWidget();
    }

    // The editor widget; it exists once the control is built.
    CommitMessageEditor getEditor() {
        return this.editor;
    }

    boolean isTextSetPending() {
        return this.textSetPending;
    }

    /**
     * Runs the actions in list order and skips null entries, as buildControl also does.
     */
    public void runActions() {
        if (this.actions != null) {
            Iterator it = this.actions.iterator();
            while (it.hasNext()) {
                TemplateAction action = (TemplateAction) it.next();
                if (action == null) {
                    continue;
                }

                action.runAction();
            }
        }

    }

    @NotNull
    public StyledText getTextWidget() {
        return this.editor.getTextWidget();
    }

    /**
     * Called when the dialog closes: a section with a message history keeps the entered message
     * there. The base section has no history, so nothing is kept.
     */
    public void storeHistory() {
    }

    /**
     * Releases the section's controls and actions; the section can't be used afterwards.
     */
    public void dispose() {
        // The isDisposed check avoids disposing a button that is already gone.
        if (this.templateButton != null && !this.templateButton.isDisposed()) {
            this.templateButton.dispose();
        }
        this.templateButton = null;
        this.actions = null;
    }

    /**
     * editor, actions and templateButton are replaced on every call; the returned panel holds all
     * the created widgets.
     */
    private Control buildControl(
            @Nullable Supplier wordSupplier, boolean visible, @Nullable ActionContext selectionContext,
            @NotNull Composite parent) {
        Composite controlsPanel = Widgets.createPanel(parent);
        this.editor = new CommitMessageEditor(
                "Commit Message", true, 300, this.options, this.dialogParent, controlsPanel);
        this.clearTextSetPendingOnCaretMove(this.editor);

        if (wordSupplier != null) {
            this.editor.setExcludedWords(wordSupplier);
        }

        // The subclass fills namesCsv with names while it returns the actions; the names later
        // become the template label's tooltip.
        List namesCsv = new ArrayList();
        this.actions = this.createActions(this, namesCsv, selectionContext);
        // One action gets a direct button, two or more get a "Select" dropdown, and none leaves
        // templateButton null.
        if (this.actions.size() == 1) {
            this.templateButton = MenuItemFactory.create((ActionBase) this.actions.get(0), controlsPanel);
        } else if (this.actions.size() > 1) {
            DropdownBuilder dropdownBuilder = new DropdownBuilder("Select");
            ActionMenuBuilder menuBuilder = new ActionMenuBuilder(false, controlsPanel.getShell());
            Iterator it = this.actions.iterator();
            while (it.hasNext()) {
                TemplateAction action = (TemplateAction) it.next();
                // A null entry adds no menu item and calls refreshEmptyState instead.
                if (action == null) {
                    menuBuilder.refreshEmptyState();
                } else {
                    //noinspection unchecked
                    menuBuilder.addItem(action);
                }
            }
            dropdownBuilder.setMenu(menuBuilder.getMenu());
            this.templateButton = dropdownBuilder.create(controlsPanel);
        }
        Label templateLabel = Widgets.createLabel(Messages.templateLabel(), controlsPanel);
        // The label shows only when at least one name was collected. The tooltip joins names with
        // newlines and trims the result, so ["Fix", "Feature"] gives "Fix\nFeature" without a
        // trailing newline.
        templateLabel.setVisible(namesCsv.size() > 0);
        StringBuilder names = new StringBuilder();
        Iterator it = namesCsv.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            names.append(name);
            names.append("\n");
        }
        templateLabel.setToolTipText(names.toString().trim());
        // Three rows are opened before the content row, with weight 100 on the first. The visible
        // flag adds one more endRow before currentRow is read.
        GridBuilder gridBuilder = GridBuilder.create(controlsPanel);
        gridBuilder.newRow();
        gridBuilder.setWeight(100);
        gridBuilder.newRow();
        gridBuilder.spanAll();
        gridBuilder.newRow();
        if (visible) {
            gridBuilder.endRow();
        }

        int rowIndex = gridBuilder.currentRow();
        // Column 0 holds the editor's layout control, column 2 the label and column 4 the button;
        // the text widget then spans all five columns in the next row.
        gridBuilder.add(this.editor.getLayoutControl(), rowIndex, 0, 1, 1, false, true, true, true);
        gridBuilder.add(templateLabel, rowIndex, 2, 1, 1, false, true, false, true);
        if (this.templateButton != null) {
            gridBuilder.add(this.templateButton, rowIndex, 4, 1, 1, false, true, false, true);
        }

        gridBuilder.endRow();
        gridBuilder.add(this.editor.getTextWidget(), gridBuilder.nextRow(), 0, 1, 5);
        return controlsPanel;
    }
}
