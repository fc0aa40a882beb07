/*
 * Supplies the fixed texts of the clone and open-repository dialogs: labels, hints and error
 * messages. Only the clone label and the title go through Messages. Every other getter returns a
 * literal English string.
 */
package norterex;

public final class CloneTexts extends TextBundle {
    public static String getCloneLabel() {
        // This formats the word as an action label, while getTitle translates the same word.
        return Messages.toActionLabel("Clone");
    }

    public static String getTitle() {
        return Messages.translate("Clone");
    }

    public static String getPathLabel() {
        return "Path";
    }

    public static String getSelectDirectoryHint() {
        return "Select the directory to which the repository should be cloned.";
    }

    public static String getRemoteRepositoryLabel() {
        return "Remote repository";
    }

    public static String getLocalRepositoryLabel() {
        return "Local repository";
    }

    public static String getRepositoryUrlLabel() {
        return "Repository URL";
    }

    public static String getLocalDirectoryLabel() {
        return "Local Directory";
    }

    public static String getSelectLocalRepoHint() {
        return "Select the local repository which should be cloned.";
    }

    public static String getUrlRequiredMessage() {
        return "Please specify the URL of the remote repository to be cloned.";
    }

    public static String getCloneNotAllowedMessage() {
        return "You can't clone this type of repository here.";
    }

    public static String getRootDirectoryMessage() {
        return "Please specify the root directory of a local repository.";
    }

    /**
     * RepoOpener shows this message when the executable checks leave no version control type to
     * offer.
     */
    public static String getMissingExecutableMessage() {
        return "No usable Git or Mercurial executable has been found. Please configure one in the Preferences.";
    }

    public static String getSvnMappingLabel() {
        return "Map SVN trunk, tags and branches to Git";
    }
}
