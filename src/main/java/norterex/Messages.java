package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User-visible texts passed through the translations of {@link I18n}, and the common button and
 * dialog labels built from them.
 */
public final class Messages {

    // appended to the label of an action that asks for more input before it runs
    private static final String ACTION_SUFFIX = "...";

    private Messages() {
    }

    @NotNull
    public static String translate(@NotNull String text) {
        return I18n.format(text);
    }

    /**
     * The translated text for the key with the arguments filled in.
     */
    @NotNull
    public static String get(@NotNull String key, @Nullable Object... args) {
        return I18n.format(key, args);
    }

    /**
     * A menu or button label of an action that opens a dialog: translated and followed by "...".
     */
    @NotNull
    public static String toActionLabel(@NotNull String text) {
        return translate(text) + ACTION_SUFFIX;
    }

    /**
     * A progress text: translated and followed by "...".
     */
    @NotNull
    public static String toStatusText(@NotNull String text) {
        return translate(text) + ACTION_SUFFIX;
    }

    @NotNull
    public static String localize(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String getString(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String getMessage(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String format(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String getText(@NotNull String text) {
        return toActionLabel(text);
    }

    @NotNull
    public static String actionLabel(@NotNull String text) {
        return toActionLabel(text);
    }

    @NotNull
    public static String getTaskLabel(@NotNull String toolName) {
        return toActionLabel(toolName);
    }

    @NotNull
    public static String cancel() {
        return translate("Cancel");
    }

    @NotNull
    public static String getCancel() {
        return cancel();
    }

    @NotNull
    public static String getCancelLabel() {
        return cancel();
    }

    @NotNull
    public static String getCancelText() {
        return cancel();
    }

    @NotNull
    public static String getCloseLabel() {
        return translate("Close");
    }

    @NotNull
    public static String delete() {
        return translate("Delete");
    }

    @NotNull
    public static String getOptionsLabel() {
        return translate("Options");
    }

    @NotNull
    public static String getSaveAsUserText() {
        return translate("Save as User Settings");
    }

    @NotNull
    public static String templateLabel() {
        return translate("Template:");
    }

    // the commit dialog

    @NotNull
    public static String getTitle() {
        return translate("Commit");
    }

    @NotNull
    public static String getOkLabel() {
        return translate("Commit");
    }

    @NotNull
    public static String getAmendLabel() {
        return translate("Amend last commit");
    }

    // the merge dialog and its choices

    @NotNull
    public static String dialogTitle() {
        return translate("Merge");
    }

    @NotNull
    public static String dialogSubtitle() {
        return translate("Select the commit to merge into the current branch (HEAD).");
    }

    @NotNull
    public static String defaultLabel() {
        return translate("Merge");
    }

    @NotNull
    public static String fastForwardLabel() {
        return translate("Fast-Forward");
    }

    @NotNull
    public static String commitLabel() {
        return translate("Create Merge Commit");
    }

    @NotNull
    public static String workingTreeLabel() {
        return translate("Merge to Working Tree");
    }

    @NotNull
    public static String mergeTarget(@NotNull String targetLabel) {
        return "How do you want to merge " + targetLabel + "?";
    }
}
