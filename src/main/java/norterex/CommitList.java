package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Graph model over a fixed entry list, capped at maxCount.
 */
public class CommitList extends GraphModel
  {
    private final long maxCount;
    private final List       entries;

    public static CommitList create(@NotNull LogRepository repository) {
      // The default model starts empty, with no limit, and is refreshed once with default filters
      // so its rows exist right away.
      CommitList model = new CommitList(repository, Collections.emptyList(), Collections.emptySet(), Integer.MAX_VALUE,
                                        true, false, true);
      model.refresh(RevisionFilter.create(), ChangeFilter.create(), false);
      return model;
    }

    protected CommitList(@NotNull LogRepository repository, List entries, Set visibleEntries, int maxCount,
        boolean showPublished, boolean imported, boolean filterEnabled) {
      super(repository, visibleEntries, showPublished, imported, filterEnabled, entries.size());
      this.entries = entries;
      this.maxCount = maxCount;
    }

    /**
     * Rebuilds the rows from a copy of the entries, so the entry list itself is not touched.
     */
    public void refresh(RevisionFilter graphFilter, ChangeFilter changeFilter, boolean startTask) {
      // The cache of hosting providers by remote URL is cleared only when the refresh starts a
      // task, so the task looks the providers up again.
      if (startTask)
        ProviderCache.clearCache();

      ArrayList nodes = new ArrayList(entries);
      // Indexes are assigned before the order check, which runs on the indexed copy.
      assignIndexes(nodes, true);
      checkOrder(nodes);

      // The trailing predicate rejects every node.
      setRows(RowBuilder.build(nodes, graphFilter, changeFilter, Collections.emptySet()), node -> {
        return false;
      });
    }

    public long getMaxCount() {
      return maxCount;
    }

    /**
     * True when the entries did not reach the cap, so no more commits are left to load.
     */
    public boolean isComplete() {
      return entries.size() < maxCount;
    }
  }
