/*
 * Supplies fixed English labels, prompts and hints for the external tools dialogs through static
 * methods, each returning one string.
 */
package norterex;

/**
 * Text constants for the external tools dialogs.
 */
public final class ToolDialogTexts {
    public static String nameLabel() {
        return "Name";
    }

    public static String appliesToLabel() {
        return "Applies To";
    }

    /**
     * Builds the text from the two modifier names that KeyTexts returns, joined by a spaced plus
     * sign.
     */
    public static String acceleratorShortcut() {
        return KeyTexts.primaryModifier() + " + " + KeyTexts.secondaryModifier();
    }

    public static String acceleratorLabel() {
        return "Accelerator";
    }

    public static String externalToolsDescription() {
        return "Define external tools which will show up in the Tools menu. " +
                "Those marked with a leading * in front of the name can be used by the Open command.";
    }

    public static String commandNamePrompt() {
        return "Please enter the name for this command.";
    }

    public static String filePatternPrompt() {
        return "Please enter the file pattern defining for which files this command should be available. " +
                "Use '*' to match all files.";
    }

    public static String toolsMenuLabel() {
        return "Tools";
    }

    public static String wildcardHint() {
        return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). " +
                "Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
    }
}
