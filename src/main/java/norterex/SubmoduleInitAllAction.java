/*
 * Repository task that initializes all submodules. It prepares a fresh SubmoduleIndex, hands the
 * whole run to InitAllRunner, then reports an INIT change for the repository. When showConfirm is
 * false it returns a Result that shows an informational dialog saying the submodules are
 * configured; otherwise it returns no result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleInitAllAction extends RepositoryTask {

    private final boolean showConfirm;
    private final boolean forceInit;
    private final RepoContext selectionSource;
    private final InitAllCallback callback;

    /**
     * Returns a deferred Result that shows the dialog only when it is applied to a parent.
     */
    public static Result createConfiguredDialog(InitAllCallback callback) {
        return (parent) -> Dialogs.showInfo(
            "sgSubmoduleInitAllConfigured",
            SubmoduleTexts.getInitializeSubmoduleName(),
            SubmoduleStrings.submodulesConfiguredMessage(),
            SubmoduleStrings.pullSubmodulesHint(),
            false,
            (parent)
        );
    }

    public SubmoduleInitAllAction(RootedRepository repository, boolean showConfirm, boolean forceInit,
                                  @NotNull RepoContext selectionSource, @NotNull InitAllCallback callback) {
        super(repository);

        this.showConfirm = showConfirm;
        this.forceInit = forceInit;

        this.selectionSource = selectionSource;
        this.callback = callback;
    }

    @Override
    protected Result execute(@NotNull DataSource repoRef,
                             @NotNull RepositoryClientEnvironment environment,
                             @NotNull Output output,
                             @NotNull OperationChangeListener changeListener,
                             @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
        SubmoduleIndex workingTree = new SubmoduleIndex(environment.getRepository(), environment);
        // Preparation runs with the output's mode before the runner starts.
        workingTree.prepare(output.getMode());

        // Runs with PromptPolicy.always and passes forceInit through to the runner.
        InitAllRunner.run(
            repoRef.getRepository(),
            environment,
            null,
            true,
            PromptPolicy.always,
            forceInit,
            output,
            changeListener,
            selectionSource,
            options,
            monitor
        );

        // Reported once for the whole repository after the runner returns.
        changeListener.notifyChanged(repoRef, ChangeKind.INIT, true);

        return showConfirm ? null : createConfiguredDialog(callback);
    }
}
