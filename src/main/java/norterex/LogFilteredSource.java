/*
 * Supplies the roots that a filtered log load starts from: the roots the branch roots model loads
 * for the given diff context, plus one extra commit when one was given.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

class LogFilteredSource
  extends RootsFilter
{
  final LogView3 owner;
  final BranchRootsModel rootCache;
  final CommitId extraRoot;
  
  LogFilteredSource(LogView3 logView, Set paramSet, boolean paramBoolean, Set paramSet4, BranchRootsModel paramRootsModel, CommitId paramCommitId)
  {
    super(paramSet, paramBoolean, paramSet4);
    owner = logView;
    rootCache = paramRootsModel;
    extraRoot = paramCommitId;
  }
  
  public LogLoadResult loadFiltered(DiffContext paramDiffContext)
  {
    LogLoadResult result = rootCache.loadRoots(paramDiffContext);
    if (extraRoot != null) {
      // The extra commit is appended after the loaded roots, and the loaded flags are kept
      // unchanged.
      result = new LogLoadResult(CollectionUtils.concat(new Collection[] { result.getRoots(), Collections.singleton(extraRoot) }), result.getFlags());
    }
    return result;
  }
  
  @Override
  public LogLoadResult loadFiltered(Object paramObject)
  {
    // The untyped overload only casts, so any argument that is not a DiffContext fails with a
    // ClassCastException.
    return loadFiltered((DiffContext)paramObject);
  }
}
