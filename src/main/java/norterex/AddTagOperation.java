package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tags a commit with Mercurial: a local tag is kept in the clone only, a global one is committed to
 * .hgtags; an existing tag is only moved when overwriting was confirmed.
 */
final class AddTagOperation extends RepositorySetOperation {

    @NotNull
    private final BookmarkRequest tag;
    @NotNull
    private final CommitId target;
    private final boolean local;
    private final boolean overwrite;

    AddTagOperation(@NotNull RootedRepository repository, @NotNull BookmarkRequest tag, @NotNull CommitId target, boolean local, boolean overwrite) {
        super(repository);
        this.tag = tag;
        this.target = target;
        this.local = local;
        this.overwrite = overwrite;
    }

    @Override
    protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession session, @NotNull Output output,
                           @NotNull OperationChangeListener changeStatus, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        logger.debug("Tag " + dataSource + " with " + tag.getDisplayName());
        session.getTagCommands().createTag(tag, target, local, overwrite, output.getMode(), options);
        changeStatus.notifyChanged(dataSource, ChangeKind.REFRESH, true);
    }
}
