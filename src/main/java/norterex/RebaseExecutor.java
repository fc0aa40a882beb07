package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs "hg rebase" for one repository: either the commits up to a selected one are applied on
 * top of a source commit (HEAD by default), or the branch of the source is moved onto the
 * selected commit.
 */
public class RebaseExecutor extends RepositorySetOperation {

    @NotNull
    private final CommitId onto;
    private final boolean toSource;
    @Nullable
    private final CommitId source;

    /**
     * @param onto     the selected commit
     * @param toSource true to rebase the commits up to onto that the source lacks onto the source;
     *                 false to rebase the branch of the source onto onto
     * @param source   the source commit, null for the working directory's parent
     */
    public RebaseExecutor(@NotNull RepositoryRoot root, @NotNull CommitId onto, boolean toSource, @Nullable CommitId source) {
        super(root);
        this.onto = onto;
        this.toSource = toSource;
        this.source = source;
    }

    @Override
    protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options,
                           @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final String sourceRev = source != null ? source.getValue() : ".";
        final HgCommand cmd = new HgCommand("rebase", access.getRepository().getSession());
        if (toSource) {
            cmd.addFlag("--rev", "only(" + onto.getValue() + ", " + sourceRev + ")");
            cmd.addFlag("--dest", sourceRev);
        }
        else {
            cmd.addFlag("--base", sourceRev);
            cmd.addFlag("--dest", onto.getValue());
        }
        cmd.execute(reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.writeLine(line);
            }
        });
    }
}
