/*
 * Supplies the merge dialog's title and description; other texts are inherited.
 */
package norterex;

public final class MergeTexts extends MergeTextsBase {

  public static String getTitle() {
    return "Merge a revision";
  }

  public static String getDescription() {
    return "Select the revision to merge with your working directory.";
  }
}
