/*
 * Shows failed commands and I/O errors in an error dialog. Both public methods take the same path:
 * showError moves the work onto the UI thread, and buildErrorDialog, which must run there, picks
 * the message and detail text.
 */
package norterex;

import com.miratra.q.io.TextOptions;

import java.io.IOException;

/**
 * Error dialogs for failed commands.
 */
public final class CommandErrors
{
  public static void showCommandError(
          OperationFailedException e, boolean expandDetails, DialogParent parent)
  {
    showError(e, expandDetails, parent);
  }

  public static void showIOError(
          IOException e, boolean expandDetails, DialogParent parent)
  {
    showError(e, expandDetails, parent);
  }

  private static void showError(
          final Exception e, final boolean expandDetails, final DialogParent parent)
  {
    // The dialog is built inside this UI-thread task because buildErrorDialog checks that it runs
    // on the UI thread.
    ResourceManager.runOnUiThread(() ->
    {
      Dialogs d = buildErrorDialog(e, "Command Failed", expandDetails, parent);
      d.show(DialogResultHandler.OK);
    });
  }

  private static Dialogs buildErrorDialog(
          final Exception e, String title, final boolean expandDetails, final DialogParent parent)
  {
    ResourceManager.checkUiThread();

    String message = e.getMessage();
    String details = e instanceof OperationFailedException ? ((OperationFailedException)e).getDetails() : null;

    String messageNonNull;
    String detailsNullable;
    // If details exist, the exception message becomes the headline. Otherwise the fixed sentence
    // is the headline and the message moves to the details, so an IOException "Access denied"
    // shows "Executing a command has failed." with "Access denied" as details.
    if (details != null)
    {
      messageNonNull = message != null ? message : "Executing a command has failed.";
      detailsNullable = details;
    }
    else
    {
      messageNonNull = "Executing a command has failed.";
      detailsNullable = message;
    }

    Dialogs dialogs = Dialogs.create("dgClientException", title, messageNonNull, detailsNullable, expandDetails, parent);
    dialogs.setOptions(new TextOptions(false, false, false), MessageType.DEFAULT);

    return dialogs;
  }
}
