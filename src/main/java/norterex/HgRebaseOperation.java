package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs "hg rebase" for the choice of the rebase dialog: the base commit is moved onto the target,
 * either with its entire fork (the branch of the base that the target lacks) or starting at the
 * base commit with its descendants.
 */
public final class HgRebaseOperation extends RepositorySetOperation {

    @NotNull
    private final CommitId base;
    private final boolean entireFork;
    @NotNull
    private final CommitId target;

    public HgRebaseOperation(@NotNull RepositoryRoot root, @NotNull CommitId base, boolean entireFork, @NotNull CommitId target) {
        super(root);
        this.base = base;
        this.entireFork = entireFork;
        this.target = target;
    }

    @Override
    protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options,
                           @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final HgCommand cmd = new HgCommand("rebase", access.getRepository().getSession());
        cmd.addFlag(entireFork ? "--base" : "--source", base.getValue());
        cmd.addFlag("--dest", target.getValue());
        cmd.execute(reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.writeLine(line);
            }
        });
    }
}
