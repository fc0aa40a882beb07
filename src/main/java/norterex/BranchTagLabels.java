/*
 * Fixed English labels for the add-branch and add-tag commands.
 */
package norterex;

public final class BranchTagLabels {

  public static String getAddBranchLabel() { return "Add Branch"; }
  public static String getAddTagLabel() { return "Add Tag"; }

}
