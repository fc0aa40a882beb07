package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that rebases, run for an action context. A subclass says when it applies and what it
 * does on one of three levels: the context's repository (isApplicable/apply), the context's
 * target (isRebaseEnabled/performRebase), or a rebase prepared for a repository
 * (createOperation), which then runs on the window's queue.
 */
public abstract class RebaseActionBase extends ActionBase {
    @NotNull
    protected final RepoView repoView;
    /** The branch panel whose selection the action works on, if it was built for one. */
    @Nullable
    protected final BranchPanelModel model;
    /** The options the rebase remembers, if any. */
    @Nullable
    protected final TaskOptions options;
    protected final boolean withFixups;
    @Nullable
    private final RootedRepository repository;
    private final List<ActionBase> followUpActions;

    /** A rebase of the branch panel's selection. */
    protected RebaseActionBase(@NotNull String title, @NotNull BranchPanelModel model, @NotNull RepoView repoView,
                               @NotNull TaskOptions options) {
        super(title);
        this.repoView = repoView;
        this.model = model;
        this.options = options;
        this.withFixups = false;
        this.repository = null;
        this.followUpActions = Collections.emptyList();
    }

    /**
     * A rebase of the context's repository; the continue, skip and abort actions, where given, are
     * the ones that take over while the rebase stops.
     */
    protected RebaseActionBase(boolean withFixups, @NotNull RepoView repoView, @Nullable ActionBase continueAction,
                               @Nullable ActionBase skipAction, @Nullable ActionBase abortAction) {
        super(RebaseTexts.getRebaseName());
        this.repoView = repoView;
        this.model = null;
        this.options = null;
        this.withFixups = withFixups;
        this.repository = null;
        final List<ActionBase> actions = new ArrayList<>();
        for (ActionBase action : new ActionBase[]{continueAction, skipAction, abortAction}) {
            if (action != null) {
                actions.add(action);
            }
        }
        this.followUpActions = Collections.unmodifiableList(actions);
    }

    /** A rebase prepared for the repository, described for the user. */
    protected RebaseActionBase(@NotNull String title, @NotNull String description, @NotNull RootedRepository repository,
                               @NotNull RepoView repoView) {
        super(repository, title);
        setDescription(description);
        this.repoView = repoView;
        this.model = null;
        this.options = null;
        this.withFixups = false;
        this.repository = repository;
        this.followUpActions = Collections.emptyList();
    }

    /** The continue, skip and abort actions of a stopped rebase, in this order. */
    @NotNull
    public final List<ActionBase> getFollowUpActions() {
        return followUpActions;
    }

    public boolean isEnabled(@NotNull ActionContext context) {
        return isApplicable(context);
    }

    public void perform(@NotNull ActionContext context) {
        final FileNode repository = context.getFileNode();
        if (repository != null) {
            apply(repository, context);
        }
    }

    /** By default the action applies where its target allows the rebase. */
    protected boolean isApplicable(@NotNull ActionContext context) {
        final ActionTarget target = context.getTarget();
        return target != null && isRebaseEnabled(target);
    }

    /** By default the rebase is performed on the context's target. */
    protected void apply(@NotNull FileNode repository, @NotNull ActionContext context) {
        final ActionTarget target = context.getTarget();
        if (target != null) {
            performRebase(target);
        }
    }

    /** By default only an action prepared for a repository can rebase. */
    protected boolean isRebaseEnabled(@NotNull ActionTarget target) {
        return repository != null;
    }

    /** By default the prepared rebase runs on the window's queue. */
    protected void performRebase(@NotNull ActionTarget target) {
        runPrepared(target.getDialogParent());
    }

    /** Run from a menu or a drop, an action prepared for a repository runs its rebase. */
    @Override
    protected void execute() {
        runPrepared(repoView.getDialogParent());
    }

    private void runPrepared(@NotNull DialogParent parent) {
        if (repository != null) {
            repoView.getFileTree().enqueue(createOperation(repository, parent), new TaskName(getText()));
        }
    }

    /**
     * The prepared rebase; called only for actions built for a repository, which override it.
     */
    @NotNull
    protected Operation createOperation(@NotNull RootedRepository repository, @NotNull DialogParent modalParent) {
        throw new IllegalStateException("No rebase was prepared for " + repository.getPath());
    }
}
