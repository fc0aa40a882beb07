package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with OK and Cancel buttons. Its content is either one control (createControl) or a set
 * of pages (createControls with addPanel): a tree on the left selects the page shown on the right.
 * OK runs initialize, which by default accepts the input and closes the dialog; the editors
 * registered with getEditorSupport are validated first.
 */
public abstract class BaseDialog extends Dialog {
    public static final int OK = 0;

    @Nullable
    private final String key;
    @Nullable
    private final String message;
    /** The title of the page to show first, chosen by the opener; may be empty. */
    @Nullable
    private final String[] initialPage;
    private final EditorRegistry editorSupport = new EditorRegistry();
    private final List<PageRow> rows = new ArrayList<>();
    @NotNull
    private String okText = "OK";
    @Nullable
    private String helpId;
    @Nullable
    private UiContext helpContext;
    @Nullable
    private Tree pageTree;
    @Nullable
    private Composite pageArea;

    /**
     * A dialog of pages.
     *
     * @param initialPage one-element array with the title of the page to show first, or null
     */
    protected BaseDialog(int style, @Nullable String key, @Nullable String[] initialPage, @Nullable DialogParent parent) {
        super(style, null, parent);
        this.key = key;
        this.message = null;
        this.initialPage = initialPage;
    }

    /**
     * A dialog with a message above its control.
     */
    protected BaseDialog(int style, @Nullable String key, @Nullable String title, @Nullable String message, @Nullable DialogParent parent) {
        super(style, title, parent);
        this.key = key;
        this.message = message;
        this.initialPage = null;
    }

    /** The key the dialog's state is stored under. */
    @Nullable
    public String getKey() {
        return key;
    }

    public void setOkText(@NotNull String okText) {
        this.okText = okText;
    }

    /**
     * The help page F1 opens.
     */
    public void setHelpContext(@NotNull String helpId, @Nullable UiContext context) {
        this.helpId = helpId;
        this.helpContext = context;
    }

    @NotNull
    public Display getDisplay() {
        final Shell shell = getShell();
        return shell != null ? shell.getDisplay() : Display.getDefault();
    }

    @NotNull
    protected final EditorRegistry getEditorSupport() {
        return editorSupport;
    }

    /**
     * The dialog's content; by default the page tree and page area, filled by createControls.
     */
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        final Tree tree = new Tree(composite, SWT.SINGLE | SWT.BORDER);
        final GridData treeData = new GridData(SWT.FILL, SWT.FILL, false, true);
        treeData.widthHint = 180;
        tree.setLayoutData(treeData);
        pageTree = tree;

        final Composite area = new Composite(composite, SWT.NONE);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        area.setLayout(new StackLayout());
        pageArea = area;

        tree.addListener(SWT.Selection, event -> {
            if (event.item instanceof TreeItem) {
                showPage((PageRow) event.item.getData());
            }
        });

        createControls(composite);
        selectInitialPage();
        return composite;
    }

    /**
     * Adds the pages of the dialog with addPanel.
     */
    protected void createControls(@NotNull Composite parent) {
    }

    /**
     * Adds a page; with a null row it starts a new top-level entry, else it is placed below the
     * row's entry. The returned row is the page's own entry.
     */
    @NotNull
    protected final Row addPanel(@NotNull ConfigurationPage page, @Nullable Row row, @NotNull Composite parent) {
        final Tree tree = Assertions.notNull(pageTree);
        final TreeItem item = row instanceof PageRow ? new TreeItem(((PageRow) row).item, SWT.NONE) : new TreeItem(tree, SWT.NONE);
        item.setText(page.getTitle());
        final PageRow pageRow = new PageRow(page, item);
        // Every page is created at once, so its settings can be loaded before it is shown.
        pageRow.control = page.createControl(Assertions.notNull(pageArea));
        item.setData(pageRow);
        if (row instanceof PageRow) {
            ((PageRow) row).item.setExpanded(true);
        }
        rows.add(pageRow);
        return pageRow;
    }

    /**
     * Called once the shell is open.
     */
    protected void onShellOpened(@NotNull Shell shell) {
    }

    /**
     * Run by OK: validates the registered editors and accepts the input.
     */
    protected void initialize() {
        try {
            editorSupport.validate();
        } catch (ValidationException e) {
            final Shell shell = getShell();
            if (shell != null) {
                final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText(getTitle() != null ? getTitle() : "");
                box.setMessage(String.valueOf(e.getMessage()));
                box.open();
            }
            return;
        }
        acceptPattern();
    }

    /**
     * Closes the dialog with OK.
     */
    protected void acceptPattern() {
        buttonPressed(OK);
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        shell.setLayout(layout);

        if (message != null) {
            final Label label = new Label(shell, SWT.WRAP);
            label.setText(message);
            label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }

        createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.END, true, false));
        buttons.setLayout(new GridLayout(2, true));
        final Button okButton = new Button(buttons, SWT.PUSH);
        okButton.setText(okText);
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.addListener(SWT.Selection, event -> initialize());
        final Button cancelButton = new Button(buttons, SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancelButton.addListener(SWT.Selection, event -> buttonPressed(CANCEL));
        setDefaultButton(okButton);

        if (helpId != null) {
            shell.setData("helpId", helpId);
            shell.setData("helpContext", helpContext);
        }

        // Runs from the event loop, i.e. once open() has shown the shell.
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                onShellOpened(shell);
            }
        });
    }

    private void selectInitialPage() {
        if (rows.isEmpty() || pageTree == null) {
            return;
        }
        PageRow selected = rows.get(0);
        final String title = initialPage != null && initialPage.length > 0 ? initialPage[0] : null;
        if (title != null) {
            for (PageRow row : rows) {
                if (title.equals(row.page.getTitle())) {
                    selected = row;
                    break;
                }
            }
        }
        pageTree.setSelection(selected.item);
        showPage(selected);
    }

    private void showPage(@NotNull PageRow row) {
        final Composite area = Assertions.notNull(pageArea);
        ((StackLayout) area.getLayout()).topControl = row.control;
        area.layout();
    }

    /**
     * A page of the dialog and its tree entry.
     */
    private static final class PageRow implements Row {
        @NotNull
        final ConfigurationPage page;
        @NotNull
        final TreeItem item;
        @Nullable
        Control control;

        PageRow(@NotNull ConfigurationPage page, @NotNull TreeItem item) {
            this.page = page;
            this.item = item;
        }
    }
}
