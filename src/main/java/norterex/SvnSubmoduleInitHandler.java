/*
 * Forwards each submodule that SvnSubmoduleStatus reports to its owning SvnSubmoduleInit, together
 * with the progress monitor and repository paths captured at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SvnSubmoduleInitHandler implements SvnSubmoduleHandler {

    final SvnProgressMonitor monitor;
    /**
     * Git dir paths of the parent repository, used to find each submodule's work-tree directory.
     */
    final RepositoryPaths repositoryHolder;
    final SvnSubmoduleInit owner;

    SvnSubmoduleInitHandler(SvnSubmoduleInit owner, SvnProgressMonitor monitor, RepositoryPaths id) {
        this.owner = owner;
        this.monitor = monitor;
        this.repositoryHolder = id;
    }

    @Override
    public void handle(@NotNull SvnSubmoduleInfo originalSubmodule, @NotNull SvnExternalDefinition ext, RepositoryUrl parentUrl) {
        Checks.assertNotNull(originalSubmodule);
        owner.initializeSubmodule(originalSubmodule, ext, monitor, repositoryHolder, parentUrl);
    }
}
