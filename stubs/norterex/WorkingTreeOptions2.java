// Kept out of the signed JGit packages, where an unsigned class fails to load. Stand-in for a changed JGit's WorkingTreeOptions2: the working-tree options of a repository's config, handed to the served WorkingTreeOptions.
package norterex;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.treewalk.WorkingTreeOptions;

public final class WorkingTreeOptions2 {

    private final WorkingTreeOptions options;

    public WorkingTreeOptions2(Config config) {
        this.options = config.get(WorkingTreeOptions.KEY);
    }

    public WorkingTreeOptions getOptions() {
        return options;
    }
}
