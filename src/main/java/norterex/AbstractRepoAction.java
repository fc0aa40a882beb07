package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the actions of a repository window that work on the window's current selection. It also
 * holds the checks an operation makes before it runs: each shows its own message and answers
 * false when the operation must not start.
 */
public abstract class AbstractRepoAction {
    /**
     * The repository window; subclasses know it as view, repo or repoView.
     */
    @NotNull
    protected final RepoView view;
    @NotNull
    protected final RepoView repo;
    @NotNull
    protected final RepoView repoView;
    @NotNull
    protected final RepoView context;

    protected AbstractRepoAction(@NotNull RepoView view) {
        this.view = view;
        this.repo = view;
        this.repoView = view;
        this.context = view;
    }

    /**
     * The label and icon of an action whose entry follows a setting (e.g. the sync order).
     */
    @Nullable
    private String text;
    @Nullable
    private Image image;

    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    /**
     * Told when the window's selection changed; actions whose entry follows the selection override it.
     */
    public void onSelectionChanged(@NotNull ActionContext context) {
    }

    /**
     * Whether the selected branch tracks a remote branch, for actions that need one; none by default.
     */
    public boolean hasTrackedBranch(@NotNull ActionContext context) {
        return false;
    }

    /**
     * Actions on the window's context override this; actions on the repository tree's selection
     * override the selection forms below, which this hands the context's tree selection to.
     */
    public boolean isEnabled(@NotNull ActionContext context) {
        final BranchStatusHolder selection = context.getSelectionTarget().getSelection();
        return selection != null && isEnabled(selection);
    }

    public void perform(@NotNull ActionContext context) {
        final BranchStatusHolder selection = context.getSelectionTarget().getSelection();
        if (selection != null) {
            perform(selection);
        }
    }

    /**
     * Shown whenever the window offers the action at all, unless the tree selection form hides it.
     */
    public boolean isVisible(@NotNull ActionContext context) {
        final BranchStatusHolder selection = context.getSelectionTarget().getSelection();
        return selection == null || isVisible(selection);
    }

    /**
     * Where the action's entry goes in a context menu for the context: 1 among the entries for the
     * selection, -1 elsewhere; 0 leaves the place to the menu.
     */
    public int getOrder(@NotNull ActionContext context) {
        return 0;
    }

    // The forms for a selection in the repository tree; an action that does not override them
    // does not apply to such a selection.

    public boolean isEnabled(@NotNull BranchStatusHolder selection) {
        return isEnabled((ActionSelection) selection);
    }

    public boolean isEnabled(@NotNull ActionSelection selection) {
        return false;
    }

    /**
     * Whether the action is enabled as a context menu entry for the selection.
     */
    public boolean isEnabledInMenu(@NotNull BranchStatusHolder selection) {
        return isEnabled(selection);
    }

    public boolean isVisible(@NotNull BranchStatusHolder selection) {
        return isVisible((ActionSelection) selection);
    }

    public boolean isVisible(@NotNull ActionSelection selection) {
        return true;
    }

    public void perform(@NotNull BranchStatusHolder selection) {
        perform((ActionSelection) selection);
    }

    public void perform(@NotNull ActionSelection selection) {
    }

    // The forms for an action started on the selection context of a view, e.g. in a batch over
    // the selected repositories; an action that does not override them does not apply there.

    public boolean canHandle(@NotNull SelectionContext context) {
        return false;
    }

    public boolean isPending(@NotNull SelectionContext context) {
        return false;
    }

    public void runOn(@NotNull SelectionContext context) {
    }

    /**
     * The submenu the action opens in a context menu; a plain entry has none.
     */
    @Nullable
    public ContextMenuBuilder getSubMenu() {
        return null;
    }

    /**
     * Told the commit selection of the log before the action's entry is shown or run; actions on
     * the selected commits keep it, the others ignore it.
     */
    public void prepare(@NotNull LogWindowSelectionModel commit) {
    }

    /**
     * Whether the commit selected in the log is one this action works on; none by default.
     */
    public boolean matchesCommit(@NotNull LogWindowSelectionModel commit) {
        return false;
    }

    public boolean isCommitMatching(@NotNull LogWindowSelectionModel commit) {
        return matchesCommit(commit);
    }

    /**
     * Called when the selected commit could not be resolved; tells the user.
     */
    public void handleMissingCommit(@NotNull LogWindowSelectionModel commit) {
        Dialogs.showWarning(null, "Commit", "The selected commit could not be found.", null, false, view.getDialogParent());
    }

    /**
     * The repository must have been read completely.
     */
    public static boolean checkRepository(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        if (repository instanceof FileNode && ((FileNode) repository).getStatus() != RepositoryStatus.VALID) {
            Dialogs.showWarning(null, title, "The repository '" + repository.getName() + "' can't be used.", "Its state is: " + ((FileNode) repository).getStatus() + ".", false, parent);
            return false;
        }
        return true;
    }

    /**
     * The working tree directory must exist.
     */
    public static boolean checkWorkingTree(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        if (!repository.isAvailable()) {
            Dialogs.showWarning(null, title, "The working tree of '" + repository.getName() + "' does not exist.", repository.getPath().toString(), false, parent);
            return false;
        }
        return true;
    }

    public static boolean checkPreconditions(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkRepository(repository, title, parent) && checkWorkingTree(repository, title, parent);
    }

    public static boolean isAllowed(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkPreconditions(repository, title, parent);
    }

    public static boolean canRun(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkPreconditions(repository, title, parent);
    }

    /**
     * Every repository of the selection must pass checkPreconditions; the first that does not
     * stops the check.
     */
    public static boolean confirmSelection(@NotNull Set<? extends RootedRepository> repositories, @NotNull String title, @NotNull DialogParent parent) {
        for (RootedRepository repository : repositories) {
            if (!checkPreconditions(repository, title, parent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The git config of the repository, or null (after a message) when the repository can't be
     * used.
     */
    @Nullable
    public static GitConfig openConfig(@NotNull FileNode root, @NotNull String title, @NotNull DialogParent parent) {
        if (!checkRepository(root, title, parent)) {
            return null;
        }
        return GitConfig.open(root.getPath(), root.getRegistry());
    }

    /**
     * Tells the user that what the action was asked to show does not exist (any more).
     */
    public static void showNotFound(@NotNull String title, @NotNull DialogParent parent) {
        Dialogs.showWarning(null, title, "The selected item could not be found.", "It does not exist at the selected commit.", false, parent);
    }

    /**
     * A menu entry that runs the action on the given context; it shows and enables as the action
     * does for that context.
     */
    @NotNull
    protected static ActionBase createMenuItem(@NotNull AbstractRepoAction action, @NotNull ActionContext context, @NotNull String title) {
        final ActionBase item = new ActionBase(title) {
            @Override
            protected void execute() {
                action.perform(context);
            }
        };
        item.setVisible(action.isVisible(context));
        item.setEnabled(action.isEnabled(context));
        return item;
    }

    protected static boolean validateFile(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkRepository(repository, title, parent);
    }

    protected static boolean validateTask(@NotNull RootedRepository repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkWorkingTree(repository, title, parent);
    }
}
