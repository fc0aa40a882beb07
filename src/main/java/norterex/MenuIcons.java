/*
 * Gives the log window's menu titles and the images of menu items and tool bar buttons, all
 * through static methods. Titles come from Messages or MenuNames on each call and are not stored
 * here. Each icon method passes one fixed name to icon, which builds a path under the image folder
 * and asks the shared ResourceManager instance for the image. The class itself keeps no state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icons of the main window's menu items and tool bar buttons, and the titles of the log
 * window's menus.
 */
public final class MenuIcons {

    /**
     * No instances: every member is static.
     */
    private MenuIcons() {
    }

    // titles of the log window's menus

    @NotNull
    public static String commit() {
        // Commit and Log are translated here directly, while the other titles come ready from
        // MenuNames.
        return Messages.translate("Commit");
    }

    @NotNull
    public static String log() {
        return Messages.translate("Log");
    }

    @NotNull
    public static String tools() {
        // The Tools, Review and Window titles delegate to MenuNames, so their wording is kept
        // there.
        return MenuNames.getToolsLabel();
    }

    @NotNull
    public static String review() {
        return MenuNames.getReviewLabel();
    }

    @NotNull
    public static String window() {
        return MenuNames.getWindowLabel();
    }

    /**
     * The label of the item that activates the Output view.
     */
    @NotNull
    public static String output() {
        // Though it is an item label rather than a menu title, it sits with the titles because it
        // also comes from MenuNames.
        return MenuNames.getOutputLabel();
    }

    // icons

    public static Image addIcon() {
        // Each name is a bare file name passed to icon, which adds the folder; for example, add
        // becomes /images/gitapp/add.
        return icon("add");
    }

    public static Image assumeUnchangedIcon() {
        return icon("assume-unchanged");
    }

    public static Image blameIcon() {
        return icon("blame");
    }

    public static Image branchAddIcon() {
        return icon("branch-add");
    }

    public static Image checkoutIcon() {
        return icon("checkout");
    }

    public static Image cherryPickIcon() {
        return icon("cherry-pick");
    }

    public static Image commitIcon() {
        return icon("commit");
    }

    public static Image deleteIcon() {
        return icon("delete");
    }

    public static Image discardIcon() {
        return icon("discard");
    }

    public static Image fetchIcon() {
        // fetchIcon reads the image named pull rather than one named fetch.
        return icon("pull");
    }

    public static Image flowIcon() {
        return icon("flow");
    }

    public static Image flowFinishIcon() {
        return icon("flow-finish");
    }

    public static Image flowIntegrateIcon() {
        return icon("flow-integrate");
    }

    /**
     * The hotfix icons carry the flow- prefix, like the other flow images.
     */
    public static Image hotfixStartIcon() {
        return icon("flow-hotfix-start");
    }

    public static Image hotfixFinishIcon() {
        return icon("flow-hotfix-finish");
    }

    public static Image ignoreIcon() {
        return icon("ignore");
    }

    public static Image ignoredIcon() {
        return icon("ignored");
    }

    public static Image indexEditorIcon() {
        return icon("index-editor");
    }

    public static Image indexVsHeadIcon() {
        return icon("index-vs-head");
    }

    public static Image investigateIcon() {
        return icon("investigate");
    }

    public static Image logIcon() {
        return icon("log");
    }

    /**
     * Both perspective images share the perspective- prefix, with the perspective's name last.
     */
    public static Image mainPerspectiveIcon() {
        return icon("perspective-main");
    }

    public static Image mergeIcon() {
        return icon("merge");
    }

    public static Image pushIcon() {
        return icon("push");
    }

    public static Image rebaseIcon() {
        return icon("rebase");
    }

    public static Image recursiveIcon() {
        return icon("recursive");
    }

    public static Image refreshIcon() {
        return icon("refresh");
    }

    public static Image removeIcon() {
        return icon("remove");
    }

    public static Image renameSourceIcon() {
        return icon("rename-source");
    }

    public static Image resetIcon() {
        return icon("reset");
    }

    public static Image revertIcon() {
        return icon("revert");
    }

    public static Image reviewPerspectiveIcon() {
        return icon("perspective-review");
    }

    public static Image separateIndexIcon() {
        return icon("separate-index");
    }

    public static Image showChangesIcon() {
        return icon("show-changes");
    }

    public static Image skippedIcon() {
        return icon("skipped");
    }

    public static Image stageIcon() {
        return icon("stage");
    }

    public static Image stashApplyIcon() {
        return icon("stash-apply");
    }

    public static Image stashDropIcon() {
        return icon("stash-drop");
    }

    public static Image stashSaveIcon() {
        return icon("stash-save");
    }

    public static Image submoduleIcon() {
        return icon("submodule");
    }

    public static Image syncIcon() {
        return icon("sync");
    }

    public static Image tagIcon() {
        // The tag icon is the one named tag-add, not tag.
        return icon("tag-add");
    }

    public static Image unchangedIcon() {
        return icon("unchanged");
    }

    public static Image unstageIcon() {
        return icon("unstage");
    }

    public static Image unversionedIcon() {
        return icon("unversioned");
    }

    /**
     * Package-private, so other classes in this package can load images not listed above; the name
     * must match the file under /images/gitapp/ and no extension is added, so stash-drop reads
     * /images/gitapp/stash-drop.
     */
    static Image icon(@NotNull String name) {
        // Icons are looked up by name under the application's image path.
        return ResourceManager.getInstance().getImage("/images/gitapp/" + name);
    }
}
