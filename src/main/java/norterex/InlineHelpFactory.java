/*
 * Creates inline help views and switches on the visibility preference for a fixed set of help
 * keys. enableInlineHelp sets every key to true and then notifies the help listeners once.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class InlineHelpFactory
{
  @NotNull
  public static HelpView createView(
    @NotNull Composite parent,
    @NotNull String pageId,
    String link,
    @NotNull Preferences inlineHelpPreferences,
    @NotNull ChangeNotifier helpNotifier)
  {
    return HelpView.create(parent, pageId, link, inlineHelpPreferences, helpNotifier);
  }

  public static void enableInlineHelp(@NotNull Preferences preferences, @NotNull ChangeNotifier helpNotifier)
  {
    // Blame view
    preferences.putBoolean("q.inlinehelp.blameView.visible", true);

    preferences.putBoolean("q.inlinehelp.commitFilesView.visible", true);
    preferences.putBoolean("q.inlinehelp.compareView.visible", true);

    // Line history view
    preferences.putBoolean("q.inlinehelp.lineHistoryView.visible", true);

    preferences.putBoolean("q.inlinehelp.originCandidatesView.visible", true);
    preferences.putBoolean("q.inlinehelp.originFilessView.visible", true);
    preferences.putBoolean("q.inlinehelp.originView.visible", true);

    // Navigation tab
    preferences.putBoolean("q.inlinehelp.navigationTab.visible", true);

    // This runs only after every key has been written, so listeners that react see all the new
    // values at once.
    helpNotifier.notify(null);
  }
}
