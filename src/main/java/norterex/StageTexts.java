/*
 * Supplies the stage command's title, description and action label, where the label is derived
 * from the title.
 */
package norterex;

/**
 * User-visible strings for the stage command.
 */
public final class StageTexts {
    public static String getStageLabel() {
        return Messages.toActionLabel(getStageTitle());
    }

    public static String getStageTitle() {
        return "Stage";
    }

    public static String getStageDescription() {
        return "Stage the selected files, i.e. save their working tree state to the Index.";
    }
}
