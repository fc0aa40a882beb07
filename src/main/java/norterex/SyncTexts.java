/*
 * Texts for the sync action. getTitle returns "Sync" through getSyncName, while
 * getSynchronizeLabel converts "Synchronize" through Messages.toActionLabel; the two descriptions
 * cover the normal sync and the pull-then-push variant.
 */
package norterex;

public final class SyncTexts {
    public static String getSynchronizeLabel() {
        return Messages.toActionLabel(getSynchronizeName());
    }

    public static String getTitle() {
        return getSyncName();
    }

    public static String getSyncName() {
        return "Sync";
    }

    public static String getSyncDescription() {
        return "Push local commits of the current branch and pull remote changes.";
    }

    public static String getSyncFallbackDescription() {
        return "Pull possible remote changes and push local commits if the merge or rebase produced no conflict.";
    }

    public static String getSynchronizeName() {
        return "Synchronize";
    }

    public static String getSynchronizeTitle() {
        return "Synchronize";
    }
}
