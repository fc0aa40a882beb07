/*
 * Fixed English texts for the add-branch dialog: its title, its name prompt and the label of the
 * name field.
 */
package norterex;

final class AddBranchStrings {

  public static String getForkTitle() { return "Fork branch from CURRENT revision"; }
  public static String getNamePrompt() { return "Enter the name of the branch or bookmark to create."; }
  public static String getBranchLabel() { return "Branch"; }

}
