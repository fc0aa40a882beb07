/*
 * English labels for managing remote repositories and for fetching. The add, delete, rename,
 * properties, fetch-more and set-depth labels pass through Messages.toActionLabel, while the
 * copy-URL and fetch labels are plain text.
 */
package norterex;

public final class RemoteTexts {
    /** The label of the remote chooser in the push dialogs. */
    public static String getRemoteLabel() {
        return "Remote";
    }

    public static String getAddLabel() {
        return Messages.toActionLabel("Add");
    }

    public static String getAddRemoteName() {
        return "Add Remote Repository";
    }

    public static String getDeleteLabel() {
        return Messages.toActionLabel("Delete");
    }

    public static String getDeleteRemoteName() {
        return "Delete Remote Repository";
    }

    public static String getRenameLabel() {
        return Messages.toActionLabel("Rename");
    }

    public static String getRenameRemoteName() {
        return "Rename Remote Repository";
    }

    public static String getPropertiesLabel() {
        return Messages.toActionLabel("Properties");
    }

    /**
     * Plain text, unlike the action labels around it.
     */
    public static String getCopyUrlLabel() {
        return "Copy URL";
    }

    public static String getFetchLabel() {
        return "Fetch";
    }

    public static String getFetchName() {
        return "Fetch";
    }

    public static String getFetchDescription() {
        return "Fetch commits from all remote repositories.";
    }

    /**
     * Derived from getFetchMoreName, so both change together.
     */
    public static String getFetchMoreLabel() {
        return Messages.toActionLabel(getFetchMoreName());
    }

    public static String getFetchMoreName() {
        return "Fetch More";
    }

    public static String getSetDepthLabel() {
        return Messages.toActionLabel("Set Depth");
    }
}
