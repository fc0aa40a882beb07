/*
 * Static entry points for stash commands. Each method ends either by opening a dialog with a Task
 * whose execute schedules the real operation on the FileTree runner, or by scheduling that
 * operation directly. Dropping first converts stash data to commit ids and asks for confirmation.
 * Renaming and applying open their own dialogs. Saving skips the dialog and schedules at once when
 * no UiContext is given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashOperations
{
  public static void dropStashes(List stashes, RootedRepository context, FileTree runner, DialogParent widgets)
  {
    // Only commit ids reach the confirmation dialog and DropStashTask, so every list element must
    // be a StashData; the order of the list is kept.
    List ids = new ArrayList();
    for (Iterator i = stashes.iterator(); i.hasNext(); )
    {
      StashData stash = (StashData) i.next();
      ids.add(stash.getCommitId());
    }
    dropStashCommits(ids, context, runner, widgets);
  }

  public static void renameStash(@NotNull final CommitId stash, @NotNull RootedRepository context,
                                 @NotNull String message, @NotNull UiContext widgets, @NotNull FileTree runner, @NotNull DialogParent caller)
  {
    RenameStashDialog dialog = new RenameStashDialog(message, widgets, caller);
    dialog.open(new RenameStashTask(dialog, runner, context, stash));
  }

  public static void dropStashCommits(final List stashes, final RootedRepository context,
                                      final FileTree runner, final DialogParent caller)
  {
    int n = stashes.size();
    // An empty list fails this assertion. The confirmation texts are built from the count: for
    // example, n = 2 is passed to both the title and the description builders.
    Assertions.assertTrue(n > 0);

    ConfirmDialog dialog = new ConfirmDialog("sgStashesDropConfirm",
            StashTexts.getDropStashesTitle(n), StashTexts.describeDropStashes(n), StashTexts.getStashLostWarning(),
            StashTexts.getDropStashesTitle(n), true, caller);

    dialog.open(new DropStashTask(runner, context, stashes));
  }


  public static void applyStash(final CommitId stash, final RootedRepository context, boolean staged,
                                Preferences properties, FileTree runner, DialogParent caller)
  {
    ApplyStashDialog dialog = new ApplyStashDialog(staged, properties, caller);
    // The caller is also given to the task, so the scheduled apply uses the same dialog parent.
    dialog.open(new ApplyStashTask(dialog, runner, context, stash, caller));
  }

  public static void saveStash(@NotNull RootedRepository context,
                               @NotNull StashSettings stash, @Nullable UiContext widgets,
                               @NotNull FileTree runner, @NotNull DialogParent caller)
  {
    // With no UiContext there is no dialog, so the stash is saved with a null message and both
    // flags false.
    if (widgets == null)
    {
      scheduleSaveStash(null, false, false, context, stash, runner);
      return;
    }

    StashAllDialog dialog = new StashAllDialog("Stash All", widgets, caller);
    dialog.open(new StashAllTask(dialog, context, stash, runner));
  }

  /**
   * @param stashes collection of DataSources
   */
  public static void saveStashes(@NotNull Collection stashes,
                                 @Nullable UiContext widgets,
                                 @NotNull FileTree runner, @NotNull DialogParent caller)
  {
    // Without widgets there is no dialog, so the files are stashed with default options.
    if (widgets == null)
    {
      scheduleSaveStashes(null, false, false, stashes, runner);
      return;
    }

    // A set of paths removes duplicates before they are shown in the dialog.
    Set list = new HashSet(stashes.size());
    for (Iterator i = stashes.iterator(); i.hasNext(); )
    {
      DataSource source = (DataSource) i.next();
      RepoPath path = source.getPath();
      list.add(path);
    }
    // The dialog gets the deduplicated paths for display, while the task gets the original
    // collection unchanged.
    SaveStashesDialog dialog = new SaveStashesDialog(list, widgets, caller);
    dialog.open(new SaveStashesTask(dialog, stashes, runner));
  }

  /**
   * Used by saveStashes when there is no UI; it builds one SaveStashCollectionTask covering all
   * sources.
   */
  private static void scheduleSaveStashes(@Nullable String message, boolean keepIndex, boolean includeUntrackedFiles,
                                          @NotNull Collection stashes, @NotNull FileTree executor)
  {
    executor.schedule(
            new SaveStashCollectionTask(stashes, keepIndex, includeUntrackedFiles, message),
            new TaskName("Save Stash"));
  }

  private static void scheduleSaveStash(@Nullable String message, boolean keepIndex, boolean includeUntrackedFiles,
                                        @NotNull RootedRepository context, @NotNull StashSettings stash,
                                        @NotNull FileTree executor)
  {
    // The settings' untracked flag and the includeUntrackedFiles argument go in as two separate
    // arguments, ahead of the message.
    executor.schedule(
            new StashSaveTask(context, keepIndex, stash.isIncludeUntrackedFiles(), includeUntrackedFiles, message),
            new TaskName("Save Stash"));
  }
}
