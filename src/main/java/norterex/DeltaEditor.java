package norterex;

/**
 * Applies one log entry at a time: a revision editor over a single entry, which takes no copy
 * sources from other entries and does not skip missing paths.
 */
public class DeltaEditor extends RevisionEditor {

    public DeltaEditor(GitSvnRepository repository, SvnRemote remote, PathFilter filter, boolean ignoreProps,
                       boolean ignoreBranches, boolean ignoreTags, boolean ignoreCopies) {
        super(repository, remote, filter, false, ignoreProps, ignoreBranches, ignoreTags, ignoreCopies, false,
                remote.getRelativeUrl(), new RevisionCache(), false);
    }
}
