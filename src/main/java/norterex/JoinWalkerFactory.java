/*
 * Stores the arguments of DetachedJoinTask.createWalker and calls it again on each create, so
 * every walker it makes is configured like the walker that holds the factory.
 */
package norterex;

class JoinWalkerFactory implements TreeWalkerFactory {
  final GitSvnRepository repository;
  final SvnRemote journal;
  final BranchBinding branch;
  final long startRevision;
  final PathFilter options;
  final EolSettings flags;

  JoinWalkerFactory(GitSvnRepository repository, SvnRemote journal,
                    BranchBinding branch, long startRevision,
                    PathFilter options, EolSettings flags) {
    this.repository = repository;
    this.journal = journal;
    this.branch = branch;
    this.startRevision = startRevision;
    this.options = options;
    this.flags = flags;
  }

  @Override
  public TreeWalker create() {
    return DetachedJoinTask.createWalker(repository, journal, branch,
      startRevision, options, flags);
  }
}
