/*
 * Update action texts. The label is the converted name, and the description is the same plain
 * "Update" word.
 */
package norterex;

public class UpdateTexts {
    public static String getUpdateLabel() {
        return Messages.toActionLabel(getUpdateName());
    }

    public static String getUpdateName() {
        return "Update";
    }

    public static String getUpdateDescription() {
        return "Update";
    }
}
