package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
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
 * A dialog that leads the user through pages. Pages add themselves with {@link #addPage}; the
 * first one added is shown first. Next goes to the page a page asked for while leaving it (see
 * {@link #showPage}), otherwise to the following added page. Finish applies the visited pages,
 * lets the subclass build its result in {@link #buildTask} and closes with 0; cancel closes with
 * a negative result.
 */
public abstract class WizardBase {

    public static final int BACK = 0;
    public static final int NEXT = 1;
    public static final int FINISH = 2;
    public static final int CANCEL = 3;

    /**
     * Told when work a page started in the background has finished.
     */
    public interface ResultHandler {
        void onFinished(boolean success);
    }

    /**
     * The buttons at the bottom of the wizard.
     */
    public static final class Buttons {
        private final Button back;
        private final Button next;
        private final Button finish;
        private final Button exit;

        Buttons(@NotNull Button back, @NotNull Button next, @NotNull Button finish, @NotNull Button exit) {
            this.back = back;
            this.next = next;
            this.finish = finish;
            this.exit = exit;
        }

        @NotNull
        public Button getBackButton() {
            return back;
        }

        @NotNull
        public Button getNextButton() {
            return next;
        }

        @NotNull
        public Button getFinishButton() {
            return finish;
        }

        /**
         * The button that leaves the wizard without finishing it.
         */
        @NotNull
        public Button getExitButton() {
            return exit;
        }
    }

    private final int style;
    private final String id;
    @Nullable
    private final WindowSettings windowSettings;
    private final DialogParent parent;
    private final EditorRegistry editorRegistry = new EditorRegistry();
    private final List<PageBase> pages = new ArrayList<>();
    /** Every page made for this wizard, shown or not. */
    private final List<PageBase> constructed = new ArrayList<>();
    private final Set<PageBase> incomplete = new HashSet<>();
    private final Deque<PageBase> history = new ArrayDeque<>();
    private String title = "";

    private Shell shell;
    private Label titleLabel;
    private Label descriptionLabel;
    private Composite content;
    private StackLayout contentLayout;
    private Buttons buttons;
    @Nullable
    private PageBase current;
    @Nullable
    private PageBase requested;
    @Nullable
    private PageBase leavable;
    @Nullable
    private DialogResultHandler resultHandler;
    private int result = -1;

    protected WizardBase(int style, @NotNull String id, @NotNull DialogParent parent) {
        this(style, id, null, parent);
    }

    protected WizardBase(int style, @NotNull String id, @Nullable WindowSettings windowSettings, @NotNull DialogParent parent) {
        this.style = style;
        this.id = id;
        this.windowSettings = windowSettings;
        this.parent = parent;
        createShell();
    }

    // ---- hooks ------------------------------------------------------------------------------

    /**
     * Creates the pages; called once when the wizard opens.
     */
    protected void initPages() {
    }

    /**
     * Builds what the wizard produces, after the pages were applied and before it closes.
     */
    protected void buildTask() {
    }

    /**
     * Handles a press of one of the buttons BACK, NEXT, FINISH or CANCEL.
     */
    protected void handleAction(int buttonId) {
        switch (buttonId) {
            case BACK:
                back();
                break;
            case NEXT:
                next();
                break;
            case FINISH:
                if (leaveForFinish()) {
                    finishSetup();
                }
                break;
            default:
                close(-1);
                break;
        }
    }

    // ---- opening and closing ----------------------------------------------------------------

    /**
     * Opens the wizard; the handler gets 0 when it was finished and a negative value otherwise.
     * The controls of the pages made so far (in {@link #initPages} or before) exist from here on, so
     * a page can be filled in before it is shown.
     */
    public void open(@NotNull DialogResultHandler handler) {
        this.resultHandler = handler;
        initPages();
        for (PageBase page : new ArrayList<>(constructed)) {
            controlOf(page);
        }
        if (!pages.isEmpty()) {
            show(pages.get(0));
        }
        Point size = windowSettings != null ? windowSettings.getSize(id) : null;
        shell.setSize(size != null ? size : shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shell.open();
    }

    /**
     * Applies the visited pages, builds the result and closes the wizard with 0.
     */
    public void finishSetup() {
        if (isDisposed()) {
            return;
        }
        List<PageBase> visited = new ArrayList<>(history);
        Collections.reverse(visited);
        if (current != null) {
            visited.add(current);
        }
        applyPages(visited, 0, () -> {
            buildTask();
            close(0);
        });
    }

    /**
     * A successful background step finishes the wizard; after a failure it stays open.
     */
    @NotNull
    public ResultHandler getResultHandler() {
        return success -> {
            if (success && !isDisposed()) {
                finishSetup();
            }
        };
    }

    public void close(int result) {
        this.result = result;
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    public boolean isDisposed() {
        return shell != null && shell.isDisposed();
    }

    // ---- pages ------------------------------------------------------------------------------

    /**
     * A page made for this wizard; its control is created when the wizard opens.
     */
    void registerPage(@NotNull PageBase page) {
        constructed.add(page);
    }

    /**
     * The page made for this wizard right after the given one, null if there is none.
     */
    @Nullable
    PageBase madeAfter(@NotNull PageBase page) {
        int index = constructed.indexOf(page);
        return index >= 0 && index + 1 < constructed.size() ? constructed.get(index + 1) : null;
    }

    public void addPage(@NotNull PageBase page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
        updateButtons();
    }

    /**
     * Shows the page; while a page is being left, the wizard goes to this page next.
     */
    public void showPage(@NotNull PageBase page) {
        addPage(page);
        requested = page;
        if (current == null || shell == null) {
            return;
        }
        if (current != page) {
            history.push(current);
            show(page);
        }
        requested = null;
    }

    public void goToPage(@NotNull PageBase page) {
        showPage(page);
    }

    /**
     * An incomplete page cannot be left with next or finish.
     */
    public void setPageComplete(@NotNull PageBase page, boolean complete) {
        if (complete) {
            incomplete.remove(page);
        } else {
            incomplete.add(page);
        }
        updateButtons();
    }

    // ---- accessors --------------------------------------------------------------------------

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public EditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return parent;
    }

    @NotNull
    public DialogParent getParent() {
        return parent;
    }

    @NotNull
    public DialogParent getRootPath() {
        return parent;
    }

    @Nullable
    public Shell getShell() {
        return shell;
    }

    /**
     * The shell the wizard's results are shown on.
     */
    @Nullable
    public Shell owner() {
        return shell;
    }

    @NotNull
    public Display getDisplay() {
        return shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
    }

    @NotNull
    public Composite getContent() {
        return content;
    }

    @NotNull
    public Buttons getButtons() {
        return buttons;
    }

    // ---- internals --------------------------------------------------------------------------

    private void createShell() {
        Shell parentShell = parent.getShell();
        shell = parentShell != null ? new Shell(parentShell, style | SWT.APPLICATION_MODAL) : new Shell(Display.getDefault(), style | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
        shell.addListener(SWT.Close, e -> {
            e.doit = false;
            handleAction(CANCEL);
        });
        shell.addListener(SWT.Dispose, e -> {
            if (windowSettings != null) {
                windowSettings.setSize(id, shell.getSize());
            }
            DialogResultHandler handler = resultHandler;
            resultHandler = null;
            if (handler != null) {
                handler.handleOption(result);
            }
        });

        titleLabel = new Label(shell, SWT.NONE);
        titleLabel.setFont(ResourceManager.getInstance().getHeaderFont());
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        descriptionLabel = new Label(shell, SWT.WRAP);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        content = new Composite(shell, SWT.NONE);
        contentLayout = new StackLayout();
        content.setLayout(contentLayout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite buttonBar = new Composite(shell, SWT.NONE);
        buttonBar.setLayout(new GridLayout(4, true));
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        buttons = new Buttons(createButton(buttonBar, "< Back", BACK), createButton(buttonBar, "Next >", NEXT),
                              createButton(buttonBar, "Finish", FINISH), createButton(buttonBar, "Cancel", CANCEL));
    }

    @NotNull
    private Button createButton(@NotNull Composite bar, @NotNull String text, int buttonId) {
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> handleAction(buttonId));
        return button;
    }

    private void show(@NotNull PageBase page) {
        current = page;
        contentLayout.topControl = controlOf(page);
        titleLabel.setText(page.getTitle() != null ? page.getTitle() : "");
        String description = page.getDescription();
        descriptionLabel.setText(description != null ? description : "");
        if (shell.isVisible()) {
            // a description of more lines makes the wizard higher: the page keeps its room
            shell.setSize(shell.getSize().x, Math.max(shell.getSize().y, shell.computeSize(shell.getClientArea().width, SWT.DEFAULT).y));
        }
        shell.layout(true, true);
        page.onShow();
        Control focus = page.getEditorControl();
        if (focus != null) {
            focus.setFocus();
        }
        updateButtons();
    }

    /**
     * The page's control, created on first use.
     */
    @NotNull
    private Control controlOf(@NotNull PageBase page) {
        Control control = (Control) content.getData(controlKey(page));
        if (control == null) {
            control = page.createControl(content);
            content.setData(controlKey(page), control);
        }
        return control;
    }

    @NotNull
    private static String controlKey(@NotNull PageBase page) {
        return "page@" + System.identityHashCode(page);
    }

    private void back() {
        if (!history.isEmpty()) {
            show(history.pop());
        }
    }

    /**
     * Finish leaves the current page forward first, as next does (a page takes its input there);
     * the wizard stays open when the page can't be left yet.
     */
    private boolean leaveForFinish() {
        PageBase page = current;
        if (page == null) {
            return true;
        }
        if (!checkEditors(page)) {
            return false;
        }
        leavable = null;
        page.validate();
        page.onNext();
        return !isDisposed() && current == page && leavable == page;
    }

    /**
     * Runs the checkers of the page's editors, which take the page's input; with an error the
     * page is not left, and the error shows in place of its description.
     */
    private boolean checkEditors(@NotNull PageBase page) {
        try {
            editorRegistry.validate(controlOf(page));
            return true;
        } catch (ValidationException e) {
            if (e.getMessage() != null) {
                descriptionLabel.setText(e.getMessage());
            }
            return false;
        }
    }

    /**
     * The page may be left forward; see {@link PageBase#onNext}.
     */
    void leaveAllowed(@NotNull PageBase page) {
        leavable = page;
    }

    private void next() {
        PageBase page = current;
        if (page == null || incomplete.contains(page) || !checkEditors(page)) {
            return;
        }
        requested = null;
        leavable = null;
        page.validate();
        page.onNext();
        if (isDisposed() || current != page || leavable != page) {
            return;
        }
        PageBase target = requested != null ? requested : following(page);
        requested = null;
        if (target != null) {
            history.push(page);
            show(target);
        }
    }

    @Nullable
    private PageBase following(@NotNull PageBase page) {
        int index = pages.indexOf(page);
        return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1) : null;
    }

    private void applyPages(@NotNull List<PageBase> visited, int index, @NotNull Runnable done) {
        if (index >= visited.size()) {
            done.run();
            return;
        }
        visited.get(index).applyAndRun(() -> applyPages(visited, index + 1, done));
    }

    private void updateButtons() {
        if (buttons == null || shell.isDisposed()) {
            return;
        }
        boolean complete = current != null && !incomplete.contains(current);
        buttons.getBackButton().setEnabled(!history.isEmpty());
        buttons.getNextButton().setEnabled(complete && current != null && following(current) != null);
        buttons.getFinishButton().setEnabled(complete);
    }
}
