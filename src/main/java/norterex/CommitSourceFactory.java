/*
 * Creates the commit message section used by the commit dialog and by squash dialogs, always as a
 * LogSelectSource. The static createSource takes the settings explicitly, while an instance keeps
 * the chooser services and view options and passes them on for each repository it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSourceFactory implements CommitMessageSectionFactory {
  private final ChooserServices settings;
  private final CommitViewOptions logSettings;

  public static CommitMessageSection createSource(@Nullable final RootedRepository entity,
                                                 @NotNull final ChooserServices commitRegistry,
                                                 @NotNull final CommitViewOptions logSettings,
                                                 @NotNull final DialogParent parent) {
    // Without a repository there is no ref to the repository root, so the section reports itself
    // unavailable and cannot select from the log.
    final RepositoryRef source = (entity != null) ? RepositoryRef.of(new DataSourceImpl(entity, RepoPath.ROOT)) : null;
    // The dialog parent serves both as the section's parent and as the owner of the log chooser it
    // opens.
    return new LogSelectSource(logSettings, parent, source, commitRegistry, parent);
  }

  public CommitSourceFactory(@NotNull final ChooserServices settings, @NotNull final CommitViewOptions logSettings) {
    this.settings = settings;
    this.logSettings = logSettings;
  }

  public CommitMessageSection createSourceFor(@Nullable final RootedRepository owner, @NotNull final DialogParent parent) {
    return createSource(owner, settings, logSettings, parent);
  }

  /**
   * The message editor of a squash dialog, for the repository of the commit its message starts
   * from; the session is not used.
   */
  @Override
  public CommitMessageSection createSession(@NotNull final EditableCommit commit, @Nullable final String session,
                                            @NotNull final DialogParent parent) {
    // Commits that are not a CommitRow yield no repository and so an unavailable section.
    return createSourceFor(commit instanceof CommitRow ? ((CommitRow) commit).getRepository() : null, parent);
  }
}
