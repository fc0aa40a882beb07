/*
 * Fixed title and description texts for the update-to-commit dialog, added to those inherited from
 * UpdateTexts.
 */
package norterex;

public class UpdateCommitTexts extends UpdateTexts {

    public static String getTitle() {
        return "Update to a commit";
    }

    public static String getDescription() {
        return "Select the commit to update. This allows to switch (back) the working directory to any commit.";
    }

}
