/*
 * Fixed UI strings for the push dialogs; the action label reuses the plain "Push" label.
 */
package norterex;

public class PushLabels {
  public static String forcePushLabel() {
    return "Force push (and create a new remote head or branch, if necessary)";
  }

  public static String pushLabel() {
    return "Push";
  }

  public static String pushActionLabel() {
    return pushLabel();
  }

}
