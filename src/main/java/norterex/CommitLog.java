package norterex;

/**
 * The file service of a Mercurial repository window: it opens the selected files with the external
 * tools configured for their names (see ChangesLoader).
 */
public interface CommitLog extends ToolLauncher {
}
