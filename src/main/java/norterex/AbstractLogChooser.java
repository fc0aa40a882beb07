package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that lets the user pick commits from the repository log. The list is loaded in the
 * background; every load and selection change runs {@link #setup}, whose ValidationException
 * disables the OK actions and shows its message. Closing with {@link #RESULT_OK} runs the task
 * given to {@link #onConfirm}.
 */
public abstract class AbstractLogChooser extends DialogLayout {

    protected static final int RESULT_OK = 2;

    // Dialog sizes by key, kept for the session.
    private static final Map<String, Point> SIZES = new HashMap<>();

    /**
     * Layout of the panel holding the list.
     */
    protected static final class OptionsPanel {
        private int margin;
        private int spacing = 5;

        public void applyLayout(@NotNull GridLayout layout) {
            margin = layout.marginWidth;
            spacing = layout.verticalSpacing;
        }
    }

    @NotNull
    protected final LogChooserContext context;
    @NotNull
    protected final TabOrderGroup focusGroup = TabOrderGroup.create();
    @NotNull
    protected final CommitListPanel chooser;
    @NotNull
    private final DialogParent dialogParent;
    @NotNull
    private final OptionsPanel optionsPanel = new OptionsPanel();
    @Nullable
    private String description;
    @Nullable
    private final Image icon;
    private final boolean singleCommit;

    @Nullable
    private Label descriptionLabel;
    @Nullable
    private MessageLabel messageLabel;
    @Nullable
    private String errorMessage;
    @Nullable
    private String sizeKey;
    @Nullable
    private Point initialSize;
    @Nullable
    private Task followUp;
    // Cleared once the result is taken, so no check runs while the dialog closes.
    private boolean loaded = true;
    private int result = -1;

    protected AbstractLogChooser(@NotNull FileNode node, @NotNull String helpId, @NotNull String title, @Nullable String description,
                                 @Nullable Image icon, @NotNull LogChooserContext context, @NotNull DialogParent parent) {
        this(node, helpId, title, description, icon, context, false, parent);
    }

    protected AbstractLogChooser(@NotNull FileNode node, @NotNull String helpId, @NotNull String title, @Nullable String description,
                                 @Nullable Image icon, @NotNull LogChooserContext context, boolean checkStateColumn,
                                 @NotNull DialogParent parent) {
        this(context.getRepository(), node.getRepositoryConfig(), helpId, title, icon, description, checkStateColumn, false, context, parent);
    }

    protected AbstractLogChooser(@NotNull FileNode node, @NotNull String helpId, @NotNull String title, @Nullable String description,
                                 @NotNull LogChooserOptions options, @NotNull LogChooserContext context, @NotNull DialogParent parent) {
        this(context.getRepository(), node.getRepositoryConfig(), helpId, title, null, description, false, options.isSingleCommit(), context, parent);
    }

    protected AbstractLogChooser(@NotNull RootedRepository repository, @NotNull RepositoryConfig repositoryConfig, @NotNull String helpId,
                                 @NotNull String title, @Nullable Image icon, @Nullable String description,
                                 @NotNull LogChooserContext context, @NotNull DialogParent parent) {
        this(repository, repositoryConfig, helpId, title, icon, description, false, false, context, parent);
    }

    private AbstractLogChooser(@NotNull RootedRepository repository, @NotNull RepositoryConfig repositoryConfig, @NotNull String helpId,
                               @NotNull String title, @Nullable Image icon, @Nullable String description, boolean checkStateColumn,
                               boolean singleCommit, @NotNull LogChooserContext context, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, helpId, parent);
        this.context = context;
        this.dialogParent = parent;
        this.icon = icon;
        this.description = description;
        this.singleCommit = singleCommit;
        this.chooser = new CommitListPanel(repository, repositoryConfig, context, checkStateColumn,
                new ColorSettings(Display.getDefault()), context.getRepoSettings(), parent);
        setTitle(title);
    }

    /**
     * Checks the entries of the list; a ValidationException disables the OK actions.
     */
    protected abstract void setup(CommitListPanel listPanel) throws ValidationException;

    protected void setOkEnabled(boolean enabled) {
        getOkAction().setEnabled(enabled);
    }

    /**
     * The option action that is the default in dialogs offering several; null where the OK
     * button alone closes the dialog.
     */
    @Nullable
    protected ActionBase getDefaultAction() {
        return null;
    }

    protected void createButtons(@NotNull ButtonBar buttonBar) {
        Button okButton = buttonBar.addButton(getOkAction(), ButtonKind.AFFIRMATION);
        buttonBar.addButton(getCancelAction(), ButtonKind.CANCEL);
        focusGroup.add(okButton);
        setDefaultButton(okButton);
    }

    @NotNull
    public CommitListPanel getListPanel() {
        return chooser;
    }

    @NotNull
    protected OptionsPanel getOptionsPanel() {
        return optionsPanel;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    @NotNull
    public DialogParent getMonitor() {
        return dialogParent;
    }

    /**
     * The text shown above the list.
     */
    protected void setHelpLabel(@NotNull String text) {
        description = text;
        if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
            descriptionLabel.setText(text);
        }
    }

    /**
     * Creates the commit list with its description and message line, and starts loading it.
     */
    @NotNull
    protected Control createPanel(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(icon != null ? 2 : 1, false);
        layout.marginWidth = optionsPanel.margin;
        layout.marginHeight = optionsPanel.margin;
        layout.verticalSpacing = optionsPanel.spacing;
        panel.setLayout(layout);

        if (description != null) {
            if (icon != null) {
                Label iconLabel = new Label(panel, SWT.NONE);
                iconLabel.setImage(icon);
            }
            descriptionLabel = new Label(panel, SWT.WRAP);
            descriptionLabel.setText(description);
            descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        Control listControl = chooser.createControl(panel);
        listControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, layout.numColumns, 1));

        messageLabel = new MessageLabel(panel);
        messageLabel.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, layout.numColumns, 1));
        messageLabel.setMessage(errorMessage);

        chooser.getGraph().addListener((RowSelectionListener) this::reload);
        chooser.refreshThen(createInitRunnable());
        return panel;
    }

    /**
     * Runs once the list is loaded for the first time.
     */
    @NotNull
    protected Runnable createInitRunnable() {
        return this::reload;
    }

    /**
     * Checks the list again and enables the OK actions accordingly.
     */
    public void refresh() {
        if (!loaded) {
            return;
        }
        try {
            setup(chooser);
            if (singleCommit) {
                chooser.findSingleItem("Select exactly one commit.");
            }
            setErrorMessage(null);
            setOkEnabled(true);
        } catch (ValidationException e) {
            setErrorMessage(e.getMessage());
            setOkEnabled(false);
        }
    }

    protected void reload() {
        refresh();
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setErrorMessage(@Nullable String message) {
        errorMessage = message;
        if (messageLabel != null) {
            messageLabel.setMessage(message);
        }
    }

    /**
     * Adds the list's own controls to the focus group.
     */
    protected void layoutToolbar(@NotNull TabOrderGroup group) {
        chooser.layoutToolbar(group);
    }

    /**
     * Starts with the size last used for the key in this session, else the given one.
     */
    protected void restoreSize(@NotNull String key, int width, int height, @NotNull UiContext ui) {
        sizeKey = key;
        Point size;
        synchronized (SIZES) {
            size = SIZES.get(key);
        }
        setInitialSize(size != null ? size : new Point(width, height));
    }

    /**
     * Like {@link #restoreSize(String, int, int, UiContext)}, for dialogs given the preferences of
     * their window.
     */
    protected void restoreSize(@NotNull String key, int width, int height, @NotNull Preferences preferences) {
        sizeKey = key;
        Point size;
        synchronized (SIZES) {
            size = SIZES.get(key);
        }
        setInitialSize(size != null ? size : new Point(width, height));
    }

    /**
     * Like {@link #restoreSize(String, int, int, UiContext)}, with the height the content asks for
     * at that width.
     */
    protected void restoreSize(@NotNull String key, int width, @NotNull UiContext ui) {
        restoreSize(key, width, SWT.DEFAULT, ui);
    }

    /** Sizes the open shell, or the shell when it opens. */
    private void setInitialSize(@NotNull Point size) {
        initialSize = size;
        final Shell shell = getShell();
        if (shell != null) {
            shell.setSize(size.x, size.y != SWT.DEFAULT ? size.y : shell.computeSize(size.x, SWT.DEFAULT).y);
        }
    }

    @Nullable
    @Override
    protected Point getInitialSize() {
        return initialSize;
    }

    /**
     * The help id of the dialog, kept on its shell beside the help topic.
     */
    protected void setHelpId(@NotNull String helpId) {
        final Shell shell = getShell();
        if (shell != null) {
            shell.setData("norterex.helpId", helpId);
        }
    }

    /**
     * Sizes the dialog for the key.
     */
    protected void configureDialog(@NotNull String key, int width, @NotNull HelpTopic helpTopic) {
        sizeKey = key;
        Point size;
        synchronized (SIZES) {
            size = SIZES.get(key);
        }
        setInitialSize(size != null ? size : new Point(width, SWT.DEFAULT));
    }

    /**
     * Opens the dialog; the task runs when the dialog is closed with {@link #RESULT_OK}.
     */
    public void onConfirm(@NotNull Task task) {
        followUp = task;
        open();
    }

    public void show(@NotNull Task task) {
        onConfirm(task);
    }

    public void whenFinished(@NotNull Task task) {
        onConfirm(task);
    }

    public int getResult() {
        return result;
    }

    protected void onOk() {
        close(RESULT_OK);
    }

    public void close(int result) {
        this.result = result;
        setLoaded(false);
        onClosed(result);
        Shell shell = getShell();
        if (!shell.isDisposed()) {
            if (sizeKey != null) {
                synchronized (SIZES) {
                    SIZES.put(sizeKey, shell.getSize());
                }
            }
            shell.dispose();
        }
        if (result == RESULT_OK && followUp != null) {
            followUp.run();
        }
    }

    /**
     * Called once with the result before the dialog goes away.
     */
    protected void onClosed(int result) {
        chooser.dispose();
    }
}
