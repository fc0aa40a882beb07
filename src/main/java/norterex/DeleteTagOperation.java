/*
 * Deletes one tag through the session's tag commands. It passes the entry's own name and its local
 * flag, so local and regular tags take their respective paths, and uses the output's mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeleteTagOperation extends RepositorySetOperation {
  final BookmarkRequest tag;
  final TagEntry tagEntry;
  final DeleteTagAction action;

  DeleteTagOperation(DeleteTagAction action, RepositoryHandle repository, BookmarkRequest tag, TagEntry tagEntry)
  {
    super(repository);
    this.action = action;
    this.tag = tag;
    this.tagEntry = tagEntry;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
          throws OperationFailedException
  {
    access.getTagCommands().deleteTag(this.tagEntry.getName(), this.tagEntry.isLocal(), output.getMode());
  }
}
