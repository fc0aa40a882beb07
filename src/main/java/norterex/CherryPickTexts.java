/*
 * Supplies the cherry-pick dialog's title and description; the window title and button text are
 * inherited.
 */
package norterex;

public final class CherryPickTexts extends CherryPickTextsBase {

  public static String getTitle() {
    return "Cherry-pick a revision";
  }

  public static String getDescription() {
    return "Select the revision to cherry-pick to your working directory.";
  }
}
