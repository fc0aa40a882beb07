/*
 * Static text provider for the submodule dialogs and actions, extending SubmoduleTexts. Most
 * methods return fixed English literals. A few build messages from a RepoPath, and some only
 * delegate to another method so that one text serves several names. The path form differs by
 * message: getNativePath for the deinit and unregister prompts, PathFormatter.format for
 * synchronize, and the RepoPath's string form for reset.
 */
package norterex;

public class SubmoduleStrings extends SubmoduleTexts {


    /**
     * Delegates to urlLabel, so both names always return the same label.
     */
    public static String urlLabelDefault() {
        return urlLabel();
    }

    public static String setUrlDialogTitle() {
        return "Set submodule URL";
    }

    public static String urlCustomizeHint() {
        return "You can customize the submodule's clone URL used in .git/config for your local setup.";
    }

    public static String pullRepositoryTitle() {
        return "Pull submodule repository";
    }

    public static String pullAllRepositoriesTitle() {
        return "Pull submodule repositories";
    }

    public static String initAllSubmodulesTitle() {
        return "Initialize all submodules";
    }

    public static String configAddedHint() {
        return "Submodule entries will be added to .git/config. You may customize the URLs afterwards or pull immediately.";
    }

    public static String submodulesConfiguredMessage() {
        return "Submodules have been configured.";
    }

    public static String pullSubmodulesHint() {
        return "You may now pull individual submodules or on the root directory to clone the configured repositories.";
    }

    public static String registerNestedRootTitle() {
        return "Register nested root as submodule";
    }

    public static String selectUrlHint() {
        return "Select the URL for the submodule to register.";
    }

    /**
     * Quotes the native form of the path.
     */
    public static String unregisterConfirmMessage(RepoPath path) {
        return "Do you want to unregister submodule '" + path.getNativePath() + "'?";
    }

    public static String adjustFilesHint() {
        return "All relevant files will be adjusted. Afterwards you will only need to perform a commit to finish the operation. To just skip the submodule from the working tree, use Deinit.";
    }

    /**
     * Also used as the label of the URL combo on the add-submodule path page.
     */
    public static String urlLabel() {
        return "URL";
    }

    public static String syncAllSubmodulesTitle() {
        return "Synchronize all submodules";
    }

    /**
     * Formats the path with PathFormatter instead of its native form.
     */
    public static String syncSubmoduleMessage(RepoPath path) {
        return "Synchronize submodule '" + PathFormatter.format(path) + "'";
    }

    public static String updateEntriesHint() {
        return "Submodule entries will be updated in .git/config. You may customize the URLs afterwards or pull immediately.";
    }

    public static String updateEntryHint() {
        return "The submodule entry will be updated in .git/config. You may customize the URL afterwards or pull immediately.";
    }

    public static String syncLabel() {
        return "Synchronize";
    }

    /**
     * Concatenates the RepoPath object itself, so its toString decides the text shown.
     */
    public static String resetSubmoduleMessage(RepoPath submodule) {
        return "Do you want to reset submodule '" + submodule + "' to the commit registered in the repository?";
    }

    public static String resetCheckoutHint() {
        return "The corresponding commit will be checked out, so the submodule content will match the content of the registered commit.";
    }

    public static String deinitSubmoduleMessage(RepoPath path) {
        return "Do you want to deinit submodule '" + path.getNativePath() + "'?";
    }

    public static String deinitSkipHint() {
        // Embeds getUnregisterName() so the hint names the unregister action.
        return "The submodule will be skipped from the working tree. To get rid from the (remote) repository, you have to use " + getUnregisterName() + " instead.";
    }

    // The same texts under the names the synchronize action and dialog use.

    public static String getSyncConfiguredMessage() {
        // Delegates instead of repeating the literal, so this always matches
        // submodulesConfiguredMessage.
        return submodulesConfiguredMessage();
    }

    public static String getSyncConfiguredDetails() {
        return pullSubmodulesHint();
    }

    public static String getSyncButtonName() {
        return syncLabel();
    }
}
