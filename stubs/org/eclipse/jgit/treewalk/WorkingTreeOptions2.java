// Stand-in for a changed JGit's WorkingTreeOptions2: the working-tree options of a repository's config, handed to the served WorkingTreeOptions.
package org.eclipse.jgit.treewalk;

import org.eclipse.jgit.lib.Config;

public final class WorkingTreeOptions2 {

    private final WorkingTreeOptions options;

    public WorkingTreeOptions2(Config config) {
        this.options = config.get(WorkingTreeOptions.KEY);
    }

    public WorkingTreeOptions getOptions() {
        return options;
    }
}
