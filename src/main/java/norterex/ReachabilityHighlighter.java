/*
 * For each id from the source, highlights the graph connections between commits reachable from it.
 * Reachability is computed once over all ids. The code then walks every commit and its linked
 * cells, recording each connection whose ends pass the check as a pair and adding the far cell to
 * that id's set.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReachabilityHighlighter extends AbstractGraphHighlighter {
  private final NodeCacheHolder cacheSource;

  public ReachabilityHighlighter(NodeCacheHolder fragmentBase, @NotNull HighlightSource cfg, @NotNull ColorTheme colors, @NotNull DisplayRef font) {
    super(false, cfg, colors, font);
    this.cacheSource = fragmentBase;
  }

  @Override
  protected void computeHighlights(List commitIds, Set pairs, List cellSets, List commits) {
    ReviewContext nodeCache = this.cacheSource.getNodeCache();
    // Without a node cache, pairs and sets stay empty, so nothing is highlighted.
    if (nodeCache == null) {
      return;
    } else {
      Iterator iterator = commitIds.iterator();

      while(iterator.hasNext()) {
        CommitId id = (CommitId)iterator.next();
        // One set per id, in id order, so cellSets.get(index) lines up with commitIds.get(index);
        // a repeated id gets its own set.
        HashSet cellSet = new HashSet();
        cellSets.add(cellSet);
      }

      Reachability reachability = Reachability.computeReachability(new HashSet(commitIds), nodeCache.getGraph(), true);
      iterator = commits.iterator();

      while(iterator.hasNext()) {
        LogGraphCommit commit = (LogGraphCommit)iterator.next();
        int count = commitIds.size();

        for(int index = 0; index < count; ++index) {
          CommitId highlightedId = (CommitId)commitIds.get(index);
          CommitId commitId = commit.getCommitId();
          // A commit without an id still has its linked cells checked; only linked cells with a
          // reachable id are kept.
          if (commitId == null || reachability.isReachable(highlightedId, commitId)) {
            Iterator cellIterator = commit.getCell().getLinkedCells().iterator();

            while(cellIterator.hasNext()) {
              GraphCell cell = (GraphCell)cellIterator.next();
              commitId = ((LogGraphCommit)cell.getData()).getCommitId();
              if (commitId != null && reachability.isReachable(highlightedId, commitId)) {
                pairs.add(new NodePair(commit.getCell(), cell));
                ((Set)cellSets.get(index)).add(cell);
              }
            }
          }
        }
      }
    }
  }
}
