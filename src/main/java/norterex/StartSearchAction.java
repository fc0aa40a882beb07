/*
 * Starts a repository search from the directory chosen in RepositorySearchDialog. It validates the
 * path, then runs the dialog's searcher as a background task and reports the result through the
 * dialog's message. It can start only when a path is set and no search is running.
 */
package norterex;

import com.miratra.q.io.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;

class StartSearchAction extends ActionBase
{
  final RepositorySearchDialog dialog;

  StartSearchAction(RepositorySearchDialog dialog, String title)
  {
    super(title);
    this.dialog = dialog;
  }

  @Override
  protected boolean canStart()
  {
    return dialog.directoryField.getSelectedPath() != null &&
      !dialog.searcher.isRunning();
  }

  @Override
  protected void run()
  {
    DialogParent parent = dialog.getParent();

    try
    {
      final Path path = dialog.directoryField.getSelectedPath();
      if (path == null)
        return;

      // A path that is not a directory raises a ValidationException, which the catch below turns
      // into an error report, and no search starts.
      if (!Files.isDirectory(path))
      {
        throw new ValidationException(
          dialog.directoryField.getTextControl(),
          "sgRepositoriesSearchNoDirectory",
          "Please specify the directory where to search for repositories.",
          "The specified repository will be scanned recursively.");
      }

      // Clears the message from an earlier run.
      dialog.setMessage((String)null);

      BackgroundTasks.execute((progress, monitor) -> {
        // The flags are reset inside the task, just before searching, because addFoundRepository
        // sets them during the search.
        dialog.foundNewRepository = false;
        dialog.refreshNeeded = false;

        monitor.setIndeterminate(true);
        dialog.searcher.search(path, progress, monitor);

        // When at least one new repository reached the table, only the buttons are refreshed.
        // Otherwise a message naming the searched path is shown, worded by foundNewRepository.
        if (dialog.refreshNeeded)
        {
          return result -> dialog.updateState();
        }
        return result -> {
          dialog.updateState();

          StringBuilder builder = new StringBuilder();
          builder.append("No ");
          if (!dialog.foundNewRepository)
            builder.append("new ");
          builder.append("repositories have been found below '");
          builder.append(PathUtils.toDisplayString(path));
          builder.append("'.");

          dialog.setMessage(builder.toString());
        };
      }, dialog.taskRunner, "Searching Repositories", true, false, parent);
    }
    catch (final ValidationException e)
    {
      ErrorReporter.report(e, parent);
    }
  }
}
