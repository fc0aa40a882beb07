package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the code review of a repository window needs from the window: whether reviews are enabled,
 * how dates are shown, where its dialogs open and the repository's file tree root.
 */
public interface ReviewHost {

    /**
     * Whether a feature of the review is switched on.
     */
    interface Switch {
        boolean isEnabled();
    }

    /**
     * Where the review's dialogs open.
     */
    interface DialogHost {
        @NotNull
        DialogParent getParent();
    }

    /**
     * Whether the review features are available, e.g. by the licence.
     */
    @NotNull
    Switch getFeatures();

    /**
     * Whether the review is switched on in the repository's configuration.
     */
    @NotNull
    Switch getConfig();

    @NotNull
    FormatSettings getFormats();

    @NotNull
    DialogHost getDialogs();

    /**
     * The root of the repository's file tree.
     */
    @NotNull
    FileNode getFileRoot();
}
