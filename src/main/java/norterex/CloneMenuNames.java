/*
 * Clone labels. Only getLocalizedCloneLabel translates its text, and PingCommand uses
 * getCloneLabel as the title of its failure dialog.
 */
package norterex;

public class CloneMenuNames {
    public static String getLocalizedCloneLabel() {
        return Messages.translate("Clone");
    }

    public static String getCloneSvnDescription() {
        return "Map SVN trunk, tags and branches to Git";
    }

    public static String getCloneLabel() {
        return "Clone";
    }
}
